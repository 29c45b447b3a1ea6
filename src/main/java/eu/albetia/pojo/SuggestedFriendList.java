/*
 * Parses a suggestedfriendlist element into Profile objects and bulk-inserts them into the
 * suggested friend list. The itemcount attribute is mapped into cv. Each suggestedfriend start tag
 * becomes a Profile built from that tag's id, incommon and type attributes, which then parses the
 * element itself. persist sends the ContentValues of all collected profiles in one bulkInsert and
 * then notifies observers.
 */
package eu.albetia.pojo;

import android.content.Context;
import android.net.Uri;

import eu.albetia.util.DBUtil;
import eu.albetia.util.Log;
import eu.albetia.util.MD5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SuggestedFriendList extends ContentValuesBasedPojo {

    public static final String SQL_TABLE_FRIENDLIST = "friendlist";

    public static final String VALUE_SUGGESTEDFRIENDLIST = "suggestedfriendlist";
    public static final String VALUE_ITEMCOUNT = "itemcount";
    public static final String VALUE_SUGGESTEDFRIEND = "suggestedfriend";
    public static final String VALUE_PROFILE = "profile";
    public static final String VALUE_FROMSUGGESTEDFRIENDS = "fromprofile";
    public static final String PARAM_PAGESIZE = "pagesize";

    public static final String[] stringValues = new String[] {};

    public static final String[] intValues = new String[] {
        VALUE_ITEMCOUNT
    };

    public SuggestedFriend tempFriend;
    /**
     * Put into cv under fromprofile and hashed for the unique id; while it stays "true", every
     * instance yields the same id.
     */
    protected String fromSuggestedFriends = "true";
    /**
     * Filled by parseSpecific in document order and written out by persist.
     */
    public final List<Profile> profiles = new ArrayList<Profile>();
    public int pageSize = 10;

    public SuggestedFriendList(int pageSize) {
        super();
        cv.put(VALUE_FROMSUGGESTEDFRIENDS, fromSuggestedFriends);
        attributeMapping.put(VALUE_SUGGESTEDFRIENDLIST, new String[]{VALUE_ITEMCOUNT});
        closingTags.add(VALUE_SUGGESTEDFRIENDLIST);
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
        return SQL_TABLE_FRIENDLIST;
    }

    @Override
    public String generateUniqueId() {
        // With the value "true" this hashes the text "true"; the added empty string turns a null
        // field into the text "null".
        return MD5.md5(fromSuggestedFriends + "");
    }

    @Override
    public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {
        if ((xpp.getEventType() == XmlPullParser.START_TAG) && (xpp.getName().equals(VALUE_SUGGESTEDFRIEND))) {
            String inCommon = xpp.getAttributeValue(null, SuggestedFriend.VALUE_INCOMMON);
            Log.v(getClass().getName(), "tempfriend gegegevens incommon " + inCommon);
            // Attributes are read here, while the parser still sits on the suggestedfriend start
            // tag; the fourth argument is the literal "true".
            Profile p = new Profile(null, null, null, "true", xpp.getAttributeValue(null, SuggestedFriend.VALUE_ID), inCommon, xpp.getAttributeValue(null, SuggestedFriend.VALUE_TYPE));
            p.getMessageFromXPP(xpp);
            profiles.add(p);
        }
    }

    @Override
    public Uri persist(Context ctx) {
        // One ContentValues per collected profile goes to the friendlist/suggested URI in a single
        // call.
        ctx.getContentResolver().bulkInsert(Uri.parse("content://eu.albetia.provider/friendlist/suggested/"), DBUtil.getCVArrayFromCVBasedPojos(profiles));
        Log.v(getClass().getName(), "Notifying URI " + Uri.parse("content://eu.albetia.provider/friendlist/suggested/10"));
        ctx.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/friendlist/suggested/10"), null);
        // Returns null, not a row URI, since the insert is a bulk one.
        return null;
    }
}
