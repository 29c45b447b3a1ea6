/*
 * Holds one notification record parsed from XML and stores it through the content provider. The
 * constructor lists id and type as attributes of the notification tag. parseSpecific handles the
 * nested friendlist, from_profile, album, statuschange and avatarchange start tags. Each nested
 * element is parsed by its own pojo or read directly, and selected fields are then copied into
 * this record's values, with "" or 0 in place of missing ones. persist stores the nested profile
 * and album before the record itself. The integer type codes line up with the string resources in
 * notificationDescription.
 */
package eu.albetia.pojo;

import android.content.Context;
import android.net.Uri;

import eu.albetia.tb.R;
import eu.albetia.util.Log;
import eu.albetia.util.MD5;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Notification extends ContentValuesBasedPojo {
    public static final String VALUE_EVENTID = "eventId";
    public static final String VALUE_CONTENT = "content";
    public static final String VALUE_ID = "id";
    public static final String VALUE_FROMAVATARID = "fromavatarid";
    public static final String VALUE_TYPE = "type";
    public static final String VALUE_READ = "read";
    public static final String SQL_TABLE_NOTIFICATION = "notification";  
    public static final String VALUE_NOTIFICATION = "notification";
    public static final String VALUE_FILEDESCRIPTION = "filedescription";    
    public static final String VALUE_THUMBURL = "thumburl";
    public static final String VALUE_FILENAME = "filename";
    public static final String VALUE_FILEID = "fileid";
    public static final String VALUE_ALBUMNAME = "albumname";
    public static final String VALUE_FROMNICK = "fromnick";
    public static final String VALUE_FROMPROFILEID = "fromprofileid";
    public static final String VALUE_FEED_TYPE = "feed_type";
    public static final String VALUE_TARGETID = "targetid";
    public static final String VALUE_FEEDID = "feedid";
    public static final String VALUE_PROFILE = "from_profile";
    public static final String VALUE_NUMBEROFNEWFRIENDS = "numberofnewfriends";
    public static final String VALUE_CREATED = "created";
    
    /**
     * The avatar url key is written with its class name because its constant is declared further
     * down. Java allows a forward reference in a static initializer only in that qualified form.
     */
    public static final String[] stringValues = {VALUE_TARGETID, VALUE_CONTENT, VALUE_FROMNICK, VALUE_FEED_TYPE, VALUE_ALBUMNAME, VALUE_FILENAME, VALUE_THUMBURL, Notification.VALUE_AVATARURL, VALUE_FILEDESCRIPTION, VALUE_READ};
    /**
     * fromprofileid, fromavatarid, fileid, eventId and numberofnewfriends are filled by
     * parseSpecific from nested elements, not taken from this element's own children.
     */
    public static final String[] intValues = {VALUE_ID, VALUE_TYPE, VALUE_FROMPROFILEID, VALUE_FROMAVATARID, VALUE_FILEID, VALUE_FEEDID, VALUE_EVENTID, VALUE_NUMBEROFNEWFRIENDS};
    public static final String[] longValues = {VALUE_CREATED};
    
    public static final String VALUE_FRIENDLIST = "friendlist";
    public static final String VALUE_AVATARCHANGE = "avatarchange";
    public static final String VALUE_ALBUM = "album";
    public static final String VALUE_FILE = "album_file"; 
    public static final String VALUE_AVATARID = "avatarid";
    public static final String VALUE_AVATARURL = "url";
    public static final String VALUE_NICK = "nick";
    public static final String VALUE_STATUSCHANGE = "statuschange";

    /**
     * Each nested pojo is set only when its child tag is seen and stays null otherwise. persist
     * checks profile and album for null before storing them.
     */
    public Profile profile = null;
    public Album album = null;
	/**
	 * Only the itemcount of this list is copied into the record, as numberofnewfriends. persist
	 * never stores the list itself.
	 */
	public FriendList friendList = null;
    
    /**
     * Type codes 1 to 15. Code t pairs with notificationDescription[t - 1], so FRIEND_REQUEST (4)
     * pairs with notification_friendrequest at index 3.
     */
    public static final int TEAM_MESSAGE = 1;
    public static final int FRIEND_MESSAGE = 2;
    public static final int FEED_COMMENT = 3;
    public static final int FRIEND_REQUEST = 4;
    public static final int FILE_UPLOAD = 5;
    public static final int FRIEND_REQUEST_ACCEPT = 6;
    public static final int PROFILE_STATUS_CHANGE = 7;
    public static final int FRIEND_MESSAGE_COMMENT = 8;
    public static final int TEAM_MESSAGE_COMMENT = 9;
    public static final int FRIEND_AVATAR_CHANGE = 10;
    public static final int FRIEND_ALBUM_FILE_UPLOAD = 11;
    public static final int ALBUM_ITEM_COMMENT = 12;
    public static final int FRIEND_RECEIVED_NEW_FRIEND = 13;
    public static final int TEAM_ALBUM_UPLOAD = 14;
    public static final int FRIEND_RECEIVED_CLUSTERED = 15;
    
    /**
     * Holds 15 string resources in the same order as the type codes, so the entry for type t sits
     * at index t - 1. A type of 0, or one above 15, has no entry.
     */
    public static final int[] notificationDescription = {R.string.notification_teammessage, 
    	R.string.notification_friendmessage, R.string.notification_feedcomment, R.string.notification_friendrequest,
    	R.string.notification_fileupload, R.string.notification_friendrequestaccepted, R.string.notification_statuschange,
    	R.string.notification_messagecomment, R.string.notification_teammessagecomment, R.string.notification_avatarchange, 
    	R.string.notification_albumupload, R.string.notification_albumitemcomment, R.string.notification_friendreceivedanewfriend,
    	R.string.notification_teamimageupload, R.string.notification_friendreceivedclustered
    	};
    
    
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

	public Notification() {
		super();

		closingTags.add(VALUE_NOTIFICATION);
		// id and type are the attributes of the notification tag. The friendlist branch and
		// generateUniqueId both read id back from the values.
		attributeMapping.put(VALUE_NOTIFICATION, new String[] {VALUE_ID, VALUE_TYPE});
	}

	@Override
	public String getName() {
		return VALUE_NOTIFICATION;
	}

	@Override
	public String generateUniqueId() {
		// Hashes the id as decimal text, so id 42 hashes "42". A missing id makes the
		// concatenation yield the text "null", and that text is what gets hashed.
		return MD5.md5(""+cv.getAsInteger(VALUE_ID));
	}

	@Override
	public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
	     // Only start tags are acted on. The branches below are separate ifs that each compare the
	     // current tag name.
	     if (xpp.getEventType() == XmlPullParser.START_TAG) 
	     {
	    	 if (xpp.getName().equals(VALUE_FRIENDLIST)) {
	    		 Log.v(getClass().getName(), "friendlist in!");
				 // The friend list gets this notification's id as text. If id is not in the values
				 // yet, that text is "null".
				 friendList = new FriendList(null, ""+getCv().getAsInteger(VALUE_ID), null);

				 friendList.getMessageFromXPP(xpp);
				 Log.v(getClass().getName(), "friendlist out!");

				 Integer aantalVrienden = friendList.getCv().getAsInteger("itemcount");
				 Log.v(getClass().getName(), "aantal vrienden "+ aantalVrienden);

				 // A list with no itemcount is counted as 0. A list reporting 3 items sets
				 // numberofnewfriends to 3.
				 if (aantalVrienden==null) {
					 aantalVrienden=0;
				 }

				 cv.put(VALUE_NUMBEROFNEWFRIENDS, aantalVrienden);
	    	 }

	    	 if (xpp.getName().equals(VALUE_PROFILE)) {
	    		 Log.v(getClass().getName(), "Profile in!");
	    		 profile = new Profile(null, null, null);
		         profile.getMessageFromXPP(xpp);
		         Log.v(getClass().getName(), "Profile out!");
		         
		         // The sender's nick, avatarid and id are copied as fromnick, fromavatarid and
		         // fromprofileid. Missing values become "" or 0, so all three keys are set
		         // whenever a from_profile tag is parsed.
		         String nick = profile.getCv().getAsString(VALUE_NICK);
		         if (nick == null) nick = "";
		         
		         Integer fromAvatarId = profile.getCv().getAsInteger(VALUE_AVATARID);
		         if (fromAvatarId == null) fromAvatarId = 0;
		         
		         Integer fromProfileId = profile.getCv().getAsInteger(VALUE_ID);
		         if (fromProfileId == null) fromProfileId = 0;
		         
		         cv.put(VALUE_FROMNICK, nick);
		         cv.put(VALUE_FROMAVATARID, fromAvatarId);
		         cv.put(VALUE_FROMPROFILEID, fromProfileId);
	    	 }
	    	 if (xpp.getName().equals(VALUE_ALBUM)) {
	    		 Log.v(getClass().getName(), "album in!");
	    		 album = new Album(null);
		         album.getMessageFromXPP(xpp);
		         Log.v(getClass().getName(), "album out!");
		         
		         // Album fields are renamed on copy, so name becomes albumname while filename,
		         // thumburl, fileid and filedescription keep their keys. Missing strings become ""
		         // and a missing fileid becomes 0.
		         String name = album.getCv().getAsString("name");
		         if (name == null) name = "";
		         String filename = album.getCv().getAsString("filename");
		         if (filename == null) filename = "";
		         String thumburl = album.getCv().getAsString("thumburl");
		         if (thumburl == null) thumburl = "";
		         Integer fotoid = album.getCv().getAsInteger("fileid");
		         if (fotoid == null) fotoid = 0;
		         String description = album.getCv().getAsString("filedescription");
		         if (description == null) description = "";
		         Log.v(getClass().getName(), "VALUE_FILEID!"+fotoid);
		         
		         cv.put(VALUE_ALBUMNAME, name);
		         cv.put(VALUE_FILENAME, filename);
		         cv.put(VALUE_THUMBURL, thumburl);
		         cv.put(VALUE_FILEID, fotoid);
		         cv.put(VALUE_FILEDESCRIPTION, description);
	    	 }
	    	 
	    	 if (xpp.getName().equals(VALUE_STATUSCHANGE) || xpp.getName().equals(VALUE_AVATARCHANGE)) {
	    		Log.v(getClass().getName(), "VALUE_STATUSCHANGEID!"+xpp.getAttributeValue(null, VALUE_ID));
	    		// Status changes and avatar changes both store the tag's id attribute as eventId.
	    		// XmlPullParser returns null for an absent attribute, so in that case eventId is
	    		// put as null.
	    		cv.put(VALUE_EVENTID, xpp.getAttributeValue(null, VALUE_ID));
	    	 }
	    	 
	     }
	}
	
	@Override
	public Uri persist(Context context) {
		// The nested profile and album are stored first, then this record through the base method.
		// The friend list is not stored; only its count survives in numberofnewfriends.
		if (profile!=null) profile.persist(context);
		if (album!=null) album.persist(context);
		return super.persist(context);
	}
}
