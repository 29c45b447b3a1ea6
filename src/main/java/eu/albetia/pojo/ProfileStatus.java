/*
 * Holds a profile's status counters parsed from XML and keeps them as one record of the
 * profilestatus table. The constructor registers the expire attribute under the subscription tag
 * and adds status to closingTags. The string and int key arrays tell the base class which keys are
 * text and which are numbers. persist saves through the base class and then notifies observers of
 * the profilestatus content URI.
 */
package eu.albetia.pojo;

import android.content.Context;
import android.net.Uri;

import eu.albetia.util.Log;

public class ProfileStatus extends ContentValuesBasedPojo {
    
    public static final String SQL_TABLE_PROFILESTATUS = "profilestatus";    
    
    public static final String VALUE_SUBSCRIPTION = "subscription";
    public static final String VALUE_EXPIRE = "expire";
    public static final String VALUE_NEWMESSAGE = "newmessage";
    public static final String VALUE_NEWNOTIFICATION = "newnotification";
    public static final String VALUE_ONLINEFRIEND = "onlinefriend";
    public static final String VALUE_TOTALFRIEND = "totalfriend";
    public static final String VALUE_FRIENDINVITE = "friendinvite";
    public static final String VALUE_STATUS = "status";
    public static final String VALUE_LIVEGAME = "livegame";
    
    /**
     * Keys kept as text; expire sits here with subscription, so it is kept as a string, not a
     * number.
     */
    public static final String[] stringValues = new String[] {
        VALUE_SUBSCRIPTION,
        VALUE_EXPIRE
    };
    
    /**
     * Counter keys, each kept as an integer.
     */
    public static final String[] intValues = new String[] {
        VALUE_NEWMESSAGE,
        VALUE_NEWNOTIFICATION,
        VALUE_ONLINEFRIEND,
        VALUE_TOTALFRIEND,
        VALUE_FRIENDINVITE,
        VALUE_LIVEGAME
    };
    
    public ProfileStatus() {
        attributeMapping.put(VALUE_SUBSCRIPTION, new String[]{VALUE_EXPIRE});
        closingTags.add(VALUE_STATUS);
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
        return null;
    }

    @Override
    public String getName() {
        return SQL_TABLE_PROFILESTATUS;
    }

    @Override
    public String generateUniqueId() {
        // A constant means every ProfileStatus yields the same unique id, 1111, so all instances
        // identify one record.
        return "1111";
    }

    @Override
    public Uri persist(Context ctx) {
        Uri returnUri = super.persist(ctx);
        Log.v(getClass().getName(), 
                "Notifying change on : " + Uri.parse("content://eu.albetia.provider/4"));
         // Sent only after super.persist has returned, so observers of the profilestatus URI
         // re-query after the write step.
         ctx.getContentResolver().notifyChange(
                 Uri.parse("content://eu.albetia.provider/profilestatus"), null);
        return returnUri;
    }
    
    

}
