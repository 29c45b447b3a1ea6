/*
 * Stand-in for the Facebook Android SDK helper class: only the JSON parsing of an answer.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	public static JSONObject parseJson(String response) throws JSONException {
		// Only parses here; the SDK also throws FacebookError for an "error" object or a "false"
		// answer.
		return new JSONObject(response);
	}
}
