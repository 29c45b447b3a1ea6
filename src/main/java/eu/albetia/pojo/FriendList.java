/*
 * Parses one page of a friend list whose rows are Profile objects, fetched for a profile, a search
 * term or a notification. The constructor keeps these origin values and copies the non-null
 * profile and search ones into content values. It maps the item and page counts of the friendlist
 * element. parseSpecific builds a Profile with the same origin for each profile start tag. persist
 * bulk inserts the profiles, then notifies the URIs that match the origin.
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

/**
 * POJO FriendList
 */
public class FriendList extends ContentValuesBasedPojo {


    /**
     * data
     */
    public static final String[] stringValues = new String[]{FriendList.VALUE_FROMSEARCH};
    /**
     * fromprofile is stored as an integer and fromsearch as a string; fromnotification is in
     * neither list and is never put in the content values.
     */
    public static final String[] intValues = new String[]{FriendList.VALUE_ITEMCOUNT, FriendList.VALUE_PAGECOUNT, FriendList.VALUE_FROMPROFILE};
    public static final String VALUE_FRIENDLIST = "friendlist";
    public static final String VALUE_PROFILE = "profile";
    public static final String VALUE_ITEMCOUNT = "itemcount";
    public static final String VALUE_PAGECOUNT = "pagecount";
    public static final String VALUE_FROMSEARCH = "fromsearch";
    public static final String VALUE_FROMPROFILE = "fromprofile";
    public static final String VALUE_FROMNOTIFICATION = "fromnotification";

    /** name of the table */
    public static final String SQL_TABLE_FRIENDLIST = "friendlist";
    public final List<Profile> profiles = new ArrayList<Profile>();
    protected String fromSearch = null;
    protected Integer fromProfile = null;
    /**
     * Only used to build one notification URI in persist.
     */
    protected String connexionStatus = null;
    protected Integer fromNotification = null;

    public FriendList(Integer fromProfile, String fromSearch, String connexionStatus) {
        // -1 means the list did not come from a notification. persist notifies the general and
        // per-profile URIs when fromNotification is null or -1.
        this(fromProfile, fromSearch, connexionStatus, -1);
    }

    public FriendList(Integer fromProfile, String fromSearch, String connexionStatus, Integer fromNotification) {
        super();

        this.fromSearch = fromSearch;
        this.fromProfile = fromProfile;
        this.fromNotification = fromNotification;
        this.connexionStatus = connexionStatus;

        // Null origin values are left out of the content values rather than stored as null.
        if (fromProfile != null) {
            cv.put(VALUE_FROMPROFILE, fromProfile);
        }
        if (fromSearch != null) {
            cv.put(VALUE_FROMSEARCH, fromSearch);
        }
        attributeMapping.put(VALUE_FRIENDLIST, new String[]{VALUE_ITEMCOUNT, VALUE_PAGECOUNT});

        closingTags.add(VALUE_FRIENDLIST);


    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getStringValues() {
        return stringValues;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getIntValues() {
        return intValues;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getLongValues() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return VALUE_FRIENDLIST;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String generateUniqueId() {
        // Both parts are joined as text, e.g. search "abc" with no profile hashes "abcnull", and
        // no search and no profile hash "nullnull".
        return MD5.md5(fromSearch + "" + fromProfile);
    }

    @Override
    public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {
        if (xpp.getEventType() == XmlPullParser.START_TAG) {
            if (xpp.getName().equals(VALUE_PROFILE)) {
                Log.v(this.getClass().getName(), "Profile !");
                Profile p;
                // Only a real notification id uses the four-argument Profile constructor; null and
                // -1 both take the three-argument path with null as the third argument.
                if (fromNotification != null && fromNotification != -1) {
                    p = new Profile(fromProfile, fromSearch, null, fromNotification);
                } else {
                    p = new Profile(fromProfile, fromSearch, null);
                }
                // The Profile reads the rest of its element from the parser itself.
                p.getMessageFromXPP(xpp);
                profiles.add(p);
            }
        }
    }

    @Override
    public Uri persist(Context ctx) {
        // All parsed profiles go in one bulkInsert call.
        ctx.getContentResolver().bulkInsert(Uri.parse("content://eu.albetia.provider/friendlist"), DBUtil.getCVArrayFromCVBasedPojos(profiles));

        // Lists that come from a notification skip the general and per-profile notices; the search
        // notice below is sent in either case.
        if (fromNotification == null || fromNotification == -1) {
            Log.v(this.getClass().getName(), "Notifying URI " + Uri.parse("content://eu.albetia.provider/friendlist"));

            if (fromProfile != null) {
                Log.v(this.getClass().getName(), "Notifying URI " + Uri.parse("content://eu.albetia.provider/friendlist/" + fromProfile));
            }
            ctx.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/friendlist"), null);
            if (fromProfile != null) {
                ctx.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/friendlist/" + fromProfile), null);
            }

            if (fromProfile != null && connexionStatus != null) {
                // This URI needs both a profile and a status, e.g. profile 7 gives
                // ".../friendlist/7/" followed by the status.
                ctx.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/friendlist/" + fromProfile + "/" + connexionStatus), null);
            }
            Log.v(this.getClass().getName(), "de from search = " + fromSearch);

        }
        if (fromSearch != null) {
            ctx.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/friendlist/search/" + fromSearch), null);
        }
        // No single row URI exists for a bulk insert, so null is returned.
        return null;

    }


}
