/*
 * Describes the reply to a log in request as typed content values for the loginresponse table,
 * splitting its fields into string, integer and long keys.
 */
package eu.albetia.pojo;

import eu.albetia.util.MD5;

/**
 * Log in response object.
 */
public class LoginResponse extends ContentValuesBasedPojo {
	
	public static final String VALUE_RESPONSE = "response";	
	public static final String VALUE_STATUS = "status";
	public static final String VALUE_STATUSMESSAGE = "statusmessage";
	public static final String VALUE_LEAGUEID = "leagueid";
	public static final String VALUE_AVATARID = "avatarid";
	public static final String VALUE_PROFILEID = "profileid";
	public static final String VALUE_SESSION = "session";
	
	public static final String VALUE_TEAMID = "teamid";
	public static final String VALUE_STATUSMESSAGETIME = "time";

	public static final String SQL_TABLE_LOGINRESPONSE = "loginresponse";
	
	public static final String[] stringValues = {
		VALUE_STATUS, VALUE_STATUSMESSAGE, VALUE_TEAMID, VALUE_SESSION, VALUE_LEAGUEID
	};
	
	public static final String[] intValues = {
		VALUE_PROFILEID, VALUE_AVATARID
	};
	
	public static final String[] longValues = {
		VALUE_STATUSMESSAGETIME
	};
	
	public LoginResponse() {
		// The time value is read as an attribute of the statusmessage tag and is declared among
		// the long values.
		attributeMapping.put(VALUE_STATUSMESSAGE,
				new String[] { VALUE_STATUSMESSAGETIME });
		
		closingTags.add(VALUE_RESPONSE);
	}
	
	@Override
	public String[] getStringValues() {
		return stringValues;
	}
	
	@Override
	public String[] getIntValues() {
		return intValues;
	}
	
	@Override
	public String[] getLongValues() {
		return longValues;
	}
	
	@Override
	public String getName() {
		return SQL_TABLE_LOGINRESPONSE;
	}
	
	@Override
	public String generateUniqueId() {
		// The profile id is turned into text before hashing, so profile 57 hashes the text 57, and
		// an absent id hashes the text null.
		return MD5.md5(cv.getAsInteger(VALUE_PROFILEID) + "");
	}

}
