/*
 * Parses a friend request response that holds sections of received and sent requests, each listing
 * profiles. On each start tag, parseSpecific tracks the current section in mode as received and
 * sent tags appear. Each profile element becomes a Profile built with that mode, which then parses
 * itself. The response element's page and item counts are mapped as attributes. persist saves each
 * profile one by one, then notifies both the incoming and outgoing request URIs.
 */
package eu.albetia.pojo;

import android.content.Context;
import android.net.Uri;

import eu.albetia.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * POJO FriendRequests
 */
public class FriendRequests extends ContentValuesBasedPojo {


    /**
     * data
     */
    public static final String[] intValues = new String[]{FriendRequests.VALUE_PAGECOUNT, FriendRequests.VALUE_ITEMCOUNT};
    public static final String VALUE_RESPONSE = "response";
    public static final String VALUE_RECEIVED = "received";
    public static final String VALUE_SENT = "sent";
    public static final String VALUE_PROFILE = "profile";
    public static final String VALUE_PAGECOUNT = "pagecount";
    public static final String VALUE_ITEMCOUNT = "itemcount";
    public static final Boolean RECEIVED = false;
    /**
     * RECEIVED is false and SENT is true; this boolean is what Profile receives as its third
     * argument.
     */
    public static final Boolean SENT = true;
    /** name of the table */
    public static final String SQL_TABLE_FRIENDREQUESTS = "friendrequests";
    public final List<Profile> profiles = new ArrayList<Profile>();
    /**
     * Starts as RECEIVED, so profiles that appear before any section tag count as received.
     */
    public boolean mode = RECEIVED;

    public FriendRequests() {
        super();
        attributeMapping.put(VALUE_RESPONSE, new String[]{VALUE_PAGECOUNT, VALUE_ITEMCOUNT});

        closingTags.add(VALUE_RESPONSE);


    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getStringValues() {
        return null;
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
        // Unlike the other classes here, the name given is the table name "friendrequests", not an
        // element name.
        return SQL_TABLE_FRIENDREQUESTS;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String generateUniqueId() {
        // The unique id is a fixed constant, so every instance reports the same one.
        return "1111";
    }

    @Override
    public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {
        if (xpp.getEventType() == XmlPullParser.START_TAG) {
            if (xpp.getName().equals(VALUE_RECEIVED)) {
                this.mode = RECEIVED;
            } else if (xpp.getName().equals(VALUE_SENT)) {
                this.mode = SENT;
            } else if (xpp.getName().equals(VALUE_PROFILE)) {
                // The section is whichever received or sent tag came last before this profile.
                Profile p = new Profile(null, null, this.mode);
                p.getMessageFromXPP(xpp);

                profiles.add(p);
            }
        }
    }

    @Override
    public Uri persist(Context ctx) {
        for (Profile p : profiles) {
            // Profiles are saved one by one through their own persist, not in a bulk insert.
            p.persist(ctx);
        }
        Log.v(this.getClass().getName(), "Notifying URI: " + Uri.parse("content://eu.albetia.provider/friendlist/inrequests"));
        ctx.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/friendlist/inrequests"), null);
        Log.v(this.getClass().getName(), "Notifying URI: " + Uri.parse("content://eu.albetia.provider/friendlist/outrequests"));
        // Both request URIs are notified, whichever sections the response contained.
        ctx.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/friendlist/outrequests"), null);

        return null;
    }


}
