/*
 * Holds one comment row. Its id comes from the comment start tag, its nick, content, avatar, time
 * and reference fields come from child element text, and parsing stops at the comment end tag. The
 * reference constructor ties the comment to a game, feed, message, album item or event by
 * presetting that key. Nested hometeam, awayteam and league elements are read into separate
 * objects from the same parser, while a profile element contributes only its id attribute.
 */
package eu.albetia.pojo;

import eu.albetia.util.MD5;

import java.io.IOException;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Comment extends ContentValuesBasedPojo {
 
	public static final String VALUE_ID = "id";
	
	public static final String VALUE_AVATARID = "avatarid";
	
	public static final String VALUE_NICK = "nick";
	
	public static final String VALUE_GAMEREF = "gameref";
	
	public static final String VALUE_FEEDREF = "feedref";
	
	public static final String VALUE_EVENTREF = "eventref";
	
	public static final String VALUE_MESSAGEREF = "message";
	
	public static final String VALUE_ALBUMITEMREF = "album";
	
	public static final String VALUE_PROFILE = "profile";
	
	public static final String VALUE_LEAGUE = "league";
	
	public static final String VALUE_TIME = "time";
	
	public static final String VALUE_CONTENT = "content";
	
	public static final String VALUE_COMMENT = "comment";
	
	public static final String SQL_TABLE_COMMENT = "comment";
	
	
	
	public FullTeam hometeam;
	
	public FullTeam awayteam;
	
	public League league;
	
	
	public Comment() {
		super();
		this.attributeMapping.put(Comment.VALUE_COMMENT, new String[] {Comment.VALUE_ID});
		this.closingTags.add(Comment.VALUE_COMMENT);
	}	
	
	/**
	 * Only non-null references are stored, so a comment built by the list parser carries at most
	 * one reference key. The feedId is kept as given, as text.
	 */
	public Comment(Integer gameId, String feedId, Integer messageId, Integer albumItemId, Integer eventId) {
		this();
		if(gameId != null) {
			cv.put(VALUE_GAMEREF, gameId);
		}
		if(feedId != null) {
			cv.put(VALUE_FEEDREF, feedId);
		}
		if(eventId != null) {
			cv.put(VALUE_EVENTREF, eventId);
		}
		if(messageId != null) {
			cv.put(VALUE_MESSAGEREF, messageId);
		}
		if(albumItemId != null) {
			cv.put(VALUE_ALBUMITEMREF, albumItemId);
		}
	}

	public String[] getStringValues() {

		return new String[] {VALUE_ID, VALUE_NICK, VALUE_CONTENT};
	}

	public Map<String, String[]> getAttributeMapping() {

		return attributeMapping;
	}
	
	
	public String[] getIntValues() {
		return new String[] {VALUE_AVATARID, VALUE_GAMEREF, VALUE_FEEDREF, VALUE_EVENTREF, VALUE_MESSAGEREF, VALUE_ALBUMITEMREF, VALUE_PROFILE};
	}

	
	public String[] getLongValues() {
		return new String[] {VALUE_TIME};
	}

	
	public String getName() {
		return VALUE_COMMENT;
	}

	public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {
		if(xpp.getEventType() == XmlPullParser.START_TAG) {
			if(xpp.getName().equals("awayteam")) {
				// The team and league objects receive this comment's id, which was read from the
				// comment start tag before any child element.
				awayteam = new FullTeam(cv.getAsInteger(VALUE_ID));
	    		awayteam.getMessageFromXPP(xpp);
	    	} else if(xpp.getName().equals("hometeam")) {
	    		hometeam = new FullTeam(cv.getAsInteger(VALUE_ID));
	    		hometeam.getMessageFromXPP(xpp);
	    	} else if(xpp.getName().equals(VALUE_LEAGUE)) {
	    		league = new League(cv.getAsInteger(VALUE_ID));
				league.getMessageFromXPP(xpp);
	    	} else if(xpp.getName().equals(VALUE_PROFILE)) {
				// A profile element without an id attribute makes parseInt throw
				// NumberFormatException.
				String profileId = xpp.getAttributeValue(null, "id");
	    		cv.put(VALUE_PROFILE, Integer.parseInt(profileId));
	    	} 
		}		
	}
	
	

	public String generateUniqueId() {
		// The key joins time and nick: time 1000 and nick bob hash the text 1000bob. Two comments
		// by one nick with the same time therefore share one row key.
		return MD5.md5(cv.getAsLong(VALUE_TIME) + cv.getAsString(VALUE_NICK));
	}	

}
