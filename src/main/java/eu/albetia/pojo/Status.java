/*
 * A user's status message, parsed from a status element, with the time attribute mapped from the
 * message tag. The constructor stores in cv the id of the user the status belongs to. The unique
 * id combines that user id with the time, so one user can hold several status records, one per
 * timestamp.
 */
package eu.albetia.pojo;

import eu.albetia.util.MD5;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Status extends ContentValuesBasedPojo {
    
    public static final String SQL_TABLE_STATUS = "status";
    public static final String VALUE_STATUS = "status";
    
    public static final String VALUE_TIME = "time";
    public static final String VALUE_MESSAGE = "message";
    public static final String VALUE_ONLINE = "online";
    public static final String VALUE_LASTONLINE = "last_online";
    public static final String VALUE_USERID = "userid";
   
    
    public static final String[] stringValues = new String[] {
        VALUE_MESSAGE,
        VALUE_ONLINE
    };
    
    /**
     * Timestamps are kept as long values.
     */
    public static final String[] longValues = new String[] {
        VALUE_TIME,
        VALUE_LASTONLINE
    };
    
    public static final String[] intValues = new String[] {
        VALUE_USERID
    };
    
    public Status(Integer fromUserId) {
        super();
        attributeMapping.put(VALUE_MESSAGE, new String[]{VALUE_TIME});
        closingTags.add(VALUE_STATUS);
        
        cv.put(VALUE_USERID, fromUserId);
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
        return SQL_TABLE_STATUS;
    }

    @Override
    public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {
    }

    @Override
    public String generateUniqueId() {
        // User id and time are joined as plain text with no separator: user 42 at time 1000 hashes
        // "421000".
        return MD5.md5(cv.getAsInteger(VALUE_USERID) + "" + cv.getAsLong(VALUE_TIME));
    }
}
