/*
 * Parses a feed response into a list of FeedItem objects and saves them in one bulk insert; the
 * response itself is not stored. On each start tag, parseSpecific updates feedId when it sees a
 * feed element. For each feeditem element it creates a FeedItem with the current league, team and
 * feed ids and lets that item parse itself. persist inserts all items, then sends change notices.
 * It notifies the single item's URIs when both feedId and feedItemId are known, and the team and
 * league list URIs otherwise.
 */
package eu.albetia.pojo;

import android.content.Context;
import android.net.Uri;

import eu.albetia.util.DBUtil;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * POJO voor een feed met feed items
 */
public class FeedItems extends ContentValuesBasedPojo {


    /**
     * data
     */
    public static final String[] stringValues = new String[]{FeedItems.VALUE_FEED, FeedItems.VALUE_LANG};
    /**
     * The array names constants declared further down; they are compile-time string constants, so
     * the array already holds their values.
     */
    public static final String[] intValues = new String[]{FeedItems.VALUE_ID, FeedItems.VALUE_ITEMCOUNT};

    public static final String VALUE_FEED = "feed";
    public static final String VALUE_FEEDITEM = "feeditem";
    public static final String VALUE_ITEMCOUNT = "itemcount";
    public static final String VALUE_LANG = "lang";
    public static final String VALUE_ID = "id";


    /**
     * Filled by parseSpecific in document order and written by persist.
     */
    public final List<FeedItem> feedItems = new ArrayList<FeedItem>();

    protected String leagueId = null;

    protected String teamId = null;

    /**
     * May be replaced during parsing by the id attribute of a feed element, so persist can use a
     * parsed id instead of the constructor's.
     */
    protected String feedId = null;

    /**
     * Only used to choose and build the single-item notification URI.
     */
    protected String feedItemId = null;


    public FeedItems(String leageId, String teamId, String feedId, String feedItemId) {
        super();
        closingTags.add(VALUE_FEED);
        attributeMapping.put(VALUE_FEED, new String[]{VALUE_ID, VALUE_LANG, VALUE_ITEMCOUNT});

        this.leagueId = leageId;
        this.teamId = teamId;
        this.feedId = feedId;
        this.feedItemId = feedItemId;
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
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String generateUniqueId() {
        return null; // Not persisted in the database itself (but the FeedItems are).
    }

    @Override
    public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {
        if (xpp.getEventType() == XmlPullParser.START_TAG) {
            if (xpp.getName().equals(VALUE_FEED)) {
                // found our feed ID:
                feedId = xpp.getAttributeValue(null, VALUE_ID);
            }
            if (xpp.getName().equals(VALUE_FEEDITEM)) {
                // Items that come before any feed element get the constructor's feedId; later
                // items get the last parsed one.
                FeedItem feedItem = new FeedItem(leagueId, teamId, feedId);
                feedItem.getMessageFromXPP(xpp);
                feedItems.add(feedItem);
            }
        }
    }

    @Override
    public Uri persist(Context ctx) {
        // Every parsed item is converted to content values and sent in one bulkInsert call.
        ctx.getContentResolver().bulkInsert(Uri.parse("content://eu.albetia.provider/feeditem"), DBUtil.getCVArrayFromCVBasedPojos(feedItems));

        // Notify the right feed item:
        if (null != this.feedId && null != this.feedItemId) {
            // The same item is notified with the raw id and then with its URL-encoded form, e.g.
            // id "a b" also gives ".../feedid;a+b", so observers of either form are reached.
            ctx.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/feeditem/" + feedId + ";" + feedItemId), null);
            try {
                // UTF-8 is a charset every Java platform must support, so the empty catch is not
                // reached.
                ctx.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/feeditem/" + feedId + ";" + URLEncoder.encode(feedItemId, "UTF-8")), null);
            } catch (UnsupportedEncodingException e) {
            }
            Log.v(getClass().getName(), "Notifying change on " + Uri.parse("content://eu.albetia.provider/feeditem/" + feedId + ";" + feedItemId));
        } else {
            // notify different URIs:

            ctx.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/feeditem/teamnews/" + teamId), null);
            // Missing ids become the text "null" in these URIs, e.g. league 5 with no team gives
            // ".../feeditem/5/null".
            ctx.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/feeditem/null/" + teamId), null);
            ctx.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/feeditem/" + leagueId + "/null"), null);
        }

        // No single row URI exists for a bulk insert, so null is returned.
        return null;
    }


}
