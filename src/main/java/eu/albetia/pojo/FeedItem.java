/*
 * Models one news feed item as content values tagged with league and team ids and, with the second
 * constructor, a feed id. Both constructors map the id attribute of the feed and feeditem elements
 * and the count attribute of the comments element, and both end parsing at feeditem. No extra
 * parsing is done. The unique id is an MD5 of the item's id string.
 */
package eu.albetia.pojo;

import eu.albetia.util.MD5;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FeedItem extends ContentValuesBasedPojo {

    public static final String VALUE_FEED = "feed";
    public static final String VALUE_FEEDITEM = "feeditem";

    /**
     * data
     */
    public static final String VALUE_ID = "id";
    public static final String VALUE_TITLE = "title";
    public static final String VALUE_CONTENT = "content";
    public static final String VALUE_IMAGE = "image";
    /**
     * The stored column names differ from the constant names: team goes under "teamid", league
     * under "leagueid" and the comment count under "count".
     */
    public static final String VALUE_TEAM = "teamid";
    public static final String VALUE_LEAGUE = "leagueid";
    public static final String VALUE_LINK = "link";
    public static final String VALUE_COPYRIGHT = "copyright";
    public static final String VALUE_FEEDID = "feedid";
    public static final String VALUE_COMMENTCOUNT = "count";
    public static final String VALUE_COMMENTS = "comments";

    public static final String VALUE_TIME = "time";

    public static final String[] stringItems = new String[]{VALUE_ID, VALUE_TITLE, VALUE_CONTENT, VALUE_IMAGE, VALUE_COPYRIGHT, VALUE_LEAGUE, VALUE_TEAM, VALUE_TIME, VALUE_LINK, VALUE_FEEDID};
    /**
     * No long-typed keys; getLongValues passes this null on unchanged.
     */
    public static final String[] longItems = null;
    public static final String[] intItems = new String[]{VALUE_COMMENTCOUNT};


    /** name of the table */
    public static final String SQL_TABLE_FEEDITEM = "feeditem";

    public FeedItem(String leagueId, String teamId) {
        super();
        cv.put(VALUE_LEAGUE, leagueId);
        cv.put(VALUE_TEAM, teamId);
        // The id attributes of feed and of feeditem both land in the same "id" key.
        attributeMapping.put(VALUE_FEED, new String[]{VALUE_ID});
        attributeMapping.put(VALUE_FEEDITEM, new String[]{VALUE_ID});
        // The count attribute of comments fills the integer "count" key listed in intItems.
        attributeMapping.put(VALUE_COMMENTS, new String[]{VALUE_COMMENTCOUNT});

        closingTags.add(VALUE_FEEDITEM);
    }

    /**
     * Same as the first constructor plus feedid; FeedItems uses this one with the feed id it has
     * seen so far.
     */
    public FeedItem(String leagueId, String teamId, String feedId) {
        super();
        cv.put(VALUE_FEEDID, feedId);
        cv.put(VALUE_LEAGUE, leagueId);
        cv.put(VALUE_TEAM, teamId);
        attributeMapping.put(VALUE_FEED, new String[]{VALUE_ID});
        attributeMapping.put(VALUE_FEEDITEM, new String[]{VALUE_ID});
        attributeMapping.put(VALUE_COMMENTS, new String[]{VALUE_COMMENTCOUNT});

        closingTags.add(VALUE_FEEDITEM);
    }

    @Override
    public String[] getStringValues() {
        return stringItems;
    }

    @Override
    public String[] getIntValues() {
        return intItems;
    }

    @Override
    public String[] getLongValues() {
        return longItems;
    }


    @Override
    public String getName() {
        return VALUE_FEEDITEM;
    }

    @Override
    public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {

    }


    @Override
    public String generateUniqueId() {
        // The hash input is the id string as parsed, so two items with the same id get the same
        // unique id.
        return MD5.md5(cv.getAsString(VALUE_ID));
    }
}
