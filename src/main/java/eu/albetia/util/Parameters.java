/*
 * Holds the request parameter names and fixed values used to build requests. It also turns a flat
 * list of key and value arguments into a map.
 */
package eu.albetia.util;

import java.util.HashMap;
import java.util.Map;

public class Parameters {
	public static final String COMMENT = "comment";
	public static final String STATUS = "status";
	public static final String TYPE = "type";
	public static final String USERNAME = "username";
	public static final String PASSWORD = "password";
	
	public static final String MESSAGEID = "messageId";
	public static final String TARGET = "target";
	public static final String VISIBILITY = "visibility";
	
	public static final String EMAIL = "email";
	public static final String FILTER = "filter";
	public static final String SEARCH = "search";
	public static final String VIA = "via";
	public static final String ID = "id";
	public static final String PAGE = "page";
	public static final String SPECIFICHOST = "specificHost";
	public static final String FIRSTNAME = "firstName";
	public static final String LASTNAME = "lastName";
	public static final String MOBILEPHONE = "mobilePhone";
	public static final String GENDER = "gender";
	public static final String LANGUAGE = "language";
	/**
	 * The Facebook id is sent under the key "facebook".
	 */
	public static final String FACEBOOKID = "facebook";
	public static final String FACEBOOKTOKEN = "fbToken";
	public static final String AVATAR = "avatar";
	public static final String PRIMARYTEAM = "primaryTeam";
	/**
	 * Date of birth is sent as a millisecond value.
	 */
	public static final String DATEOFBIRTHMILLIS = "dateOfBirthMillis";
	public static final String FILENAME = "filename";
	public static final String MAXTYPE = "maxtype";
	public static final String PAGESIZE = "pagesize";
	public static final String MEMBERCARD = "memberCard";
	public static final String MEMBERCARDOPTIONAL = "memberCardOptional";
	public static final String NOTIFICATIONID = "notificationId";
	
	public static final String SHOWALL = "showall";
	public static final String ONLYNEW = "onlynew";
	
	public static final String SIZE = "size";
	
	public static final String GUEST = "guest";
	
	/**
	 * Fixed values sent for parameters such as TYPE, VISIBILITY, or GENDER, as opposed to
	 * parameter names.
	 */
	public static final String VALUE_COMMENTED = "COMMENTED";
	
	public static final String VALUE_SINGLEMESSAGE = "VALUESINGLEMESSAGE";
	public static final String VALUE_TEAMMESSAGE = "TEAMMESSAGE";
	
	public static final String VALUE_VISIBILITY_PRIVATE = "private";
	public static final String VALUE_VISIBILITY_FRIEND = "friend";
	public static final String VALUE_VISIBILITY_PUBLIC = "public";
	
	public static final String VALUE_SENT = "SENT";
	public static final String VALUE_RECEIVED = "RECEIVED";
	
	public static final String VALUEFEMALE = "F";
	public static final String VALUEMALE = "M";
	
	/**
	 * Arguments must alternate key, value. With an odd count, the last key reads past the end of
	 * the array and throws ArrayIndexOutOfBoundsException.
	 */
	public static final Map<String, String> generateParameters(String... strings)
	{
		HashMap<String, String> m = new HashMap<String, String>();
		
		for(int i=0;i<strings.length;i=i+2)
		{
			// Null or empty values leave their key out entirely, so generateParameters(USERNAME,
			// "ann", PASSWORD, "") gives {username=ann}. A repeated key keeps the later value.
			if(strings[i+1]!=null && strings[i+1].length()>0)
			{
			m.put(strings[i], strings[i+1]);
			}
		}
		// Prints every value, passwords included, but only when logging is enabled.
		Log.v("Paramters", m.toString());
		return m;
	}

}
