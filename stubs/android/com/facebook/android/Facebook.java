/*
 * Stand-in for the Facebook Android SDK sign-in. Nothing goes over the network: authorize()
 * signs in at once as the account written in a properties file (keys id, email, first_name,
 * last_name, name, gender, and the access_token Facebook gave the app), read from the path in the
 * system property "facebook.account", default "stubs/facebook.properties". Without that file
 * authorize() cancels. request() answers that account (without the token) as JSON, as the "me"
 * request would.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.Properties;

public class Facebook {

	public interface DialogListener {

		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private Properties account = null;

	/**
	 * The app id is ignored here, whereas the SDK constructor rejects a null app id with an
	 * IllegalArgumentException.
	 */
	public Facebook(String appId) {
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		Properties properties = new Properties();
		try (InputStream in = new FileInputStream(System.getProperty("facebook.account", "stubs/facebook.properties"))) {
			properties.load(in);
		} catch (IOException e) {
			listener.onCancel();
			return;
		}
		account = properties;
		listener.onComplete(new Bundle());
	}

	/**
	 * Empty here, whereas the SDK's version finishes a single-sign-on login from the activity
	 * result.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		if (account == null) {
			throw new IOException("not signed in");
		}
		Properties me = new Properties();
		me.putAll(account);
		me.remove("access_token");
		return new JSONObject(me).toString();
	}

	public String getAccessToken() {
		return account == null ? null : account.getProperty("access_token");
	}
}
