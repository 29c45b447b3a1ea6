/*
 * Parses one message element into content values for the message table, filling sender, recipient
 * and video fields from nested elements. Each sender or recipients child is parsed as a Profile,
 * and its id, nick and avatar are copied into this message's columns. Url children are parsed as
 * URL objects, and their format decides which video column receives the address. The message type
 * given at construction becomes part of the stored row and of the unique id, so the same id can be
 * stored once per type.
 */
package eu.albetia.pojo;

import eu.albetia.parser.MessagesParser;
import eu.albetia.util.Log;
import eu.albetia.util.MD5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Single message.
 */
public class Message extends ContentValuesBasedPojo {
	
	public static final String VALUE_MESSAGE = "message";
	public static final String VALUE_ID = "id";
	public static final String VALUE_SENDERID = "senderid";
	public static final String VALUE_SENDER = "sender";
	public static final String VALUE_TITLE = "title";
	public static final String VALUE_CONTENT = "content";
	public static final String VALUE_SENDERNICK = "sendernick";
	public static final String VALUE_SENDERAVATAR = "senderavatarid";
	public static final String VALUE_TIME = "time";
	public static final String VALUE_COMMENTS = "comments";
	public static final String VALUE_COMMENTCOUNT = "count";
	public static final String VALUE_MESSAGETYPE = "messagetype";
	
	public static final String VALUE_IMAGE = "image";
	public static final String VALUE_RECIPIENTS = "recipients";
	public static final String VALUE_RECIPIENTIDS = "recipientids";
	public static final String VALUE_RECIPIENTNICK = "recipientnick";
	
	public static final String VALUE_RECIPIENTID = "recepientid";
	public static final String VALUE_RECIPIENTAVATAR = "recepientavatarid";
	public static final String VALUE_STATUS = "status";
	public static final String VALUE_VIDEO = "videourl";
	public static final String VALUE_VIDEOPREVIEW = "videopreview";
	
	public static final String VALUE_AVATAR = "avatarid";
	
	public static final String VALUE_URL = "url";
	
	public static final String SQL_TABLE_MESSAGE = "message";
	
	/**
	 * Parsed profiles are kept in document order. The sender columns hold only the last sender,
	 * because each new sender child overwrites them.
	 */
	public final List<Profile> senders = new ArrayList<Profile>();
	public final List<Profile> recipients = new ArrayList<Profile>();
	/**
	 * getClosingTags returns this list, which is declared in this class rather than inherited; the
	 * constructor adds the message tag to it.
	 */
	public final List<String> closingTags = new ArrayList<String>();
	
	public final String[] stringValues = new String[] {VALUE_MESSAGE, VALUE_TITLE, 
			VALUE_CONTENT, VALUE_IMAGE, VALUE_STATUS, VALUE_RECIPIENTID, VALUE_RECIPIENTIDS,
			VALUE_MESSAGETYPE, VALUE_SENDERNICK, VALUE_RECIPIENTNICK, VALUE_VIDEO, 
			VALUE_VIDEOPREVIEW};
	
	public final String[] longValues = new String[] {VALUE_TIME};
	
	public final String[] intValues = new String[] {VALUE_ID, VALUE_SENDERID, VALUE_SENDERAVATAR, 
			VALUE_COMMENTCOUNT, VALUE_RECIPIENTAVATAR};
	
	public final String idValue = VALUE_ID;
	
	public Message() {
		this(null);
	}
	
	public Message(final String messageType) {
		// A single-message type leaves messagetype unset, a null type becomes the received type,
		// and any other value is stored as given.
		if(messageType != null && messageType.equals(MessagesParser.VALUE_SINGLEMESSAGE)) {
			
		}
		else if(messageType == null) {
			cv.put(VALUE_MESSAGETYPE, MessagesParser.VALUE_RECEIVED);
		}
		else {
			cv.put(VALUE_MESSAGETYPE, messageType);
		}
		
		// The message tag's id attribute and the comments tag's count attribute are read into the
		// id and count columns.
		attributeMapping.put(VALUE_MESSAGE, new String[] {VALUE_ID});
		attributeMapping.put(VALUE_COMMENTS, new String[] {VALUE_COMMENTCOUNT});
		closingTags.add(VALUE_MESSAGE);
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
	public Map<String, String[]> getAttributeMapping() {
		return attributeMapping;
	}
	
	@Override
	public String getName() {
		return Message.SQL_TABLE_MESSAGE;
	}
	
	@Override
	public void parseSpecific(final XmlPullParser xpp) throws XmlPullParserException, IOException {
		if(xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals(VALUE_SENDER)) {
			final Profile p = new Profile(null, null, null);
			p.getMessageFromXPP(xpp);
			senders.add(p);
			
			cv.put(VALUE_SENDERID, p.getCv().getAsInteger(VALUE_ID));
			cv.put(VALUE_SENDERNICK, p.getCv().getAsString("nick"));
			cv.put(VALUE_SENDERAVATAR, p.getCv().getAsInteger(VALUE_AVATAR));
			
			Log.v(getClass().getName(), "SENDER ID = " + p.getCv().getAsInteger(VALUE_ID));
			Log.v(getClass().getName(), "SENDER AVATAR = " + p.getCv().getAsInteger(VALUE_AVATAR));
			Log.v(getClass().getName(), "SENDER NICK = " + p.getCv().getAsString(VALUE_SENDERNICK));
		}
		else if(xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals(VALUE_RECIPIENTS)) {
			final Profile p = new Profile(null, null, null);
			// A recipients child is parsed only when its count attribute is a positive number;
			// otherwise the empty profile is only logged.
			if(!xpp.getAttributeValue(null, VALUE_COMMENTCOUNT).equals("") 
					&& Integer.parseInt(xpp.getAttributeValue(null, VALUE_COMMENTCOUNT)) > 0) {
				p.getMessageFromXPP(xpp);
				recipients.add(p);
				
				// Recipient ids are joined with semicolons: a first id 7 gives 7, and a second id
				// 9 gives 7;9. The single-recipient columns hold only the latest recipient.
				cv.put(VALUE_RECIPIENTIDS, (cv.getAsString(VALUE_RECIPIENTIDS) == null ? "" : cv.getAsString(VALUE_RECIPIENTIDS) + ";") + p.getCv().getAsInteger(VALUE_ID));
				cv.put(VALUE_RECIPIENTID, p.getCv().getAsInteger(VALUE_ID));
				cv.put(VALUE_RECIPIENTNICK, p.getCv().getAsString("nick"));
				cv.put(VALUE_RECIPIENTAVATAR, p.getCv().getAsInteger(VALUE_AVATAR));
				
			}
			Log.v(getClass().getName(), "RECEPIENT AVATAR = " + p.getCv().getAsInteger(VALUE_AVATAR));
		}
		else if(xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals(VALUE_URL)) {
			// The URL object reads the element's url and format values from the same parser.
			final URL url = new URL();
			url.getMessageFromXPP(xpp);
			
			final String mediaUrl = url.cv.getAsString(VALUE_URL);
			final Integer format = url.cv.getAsInteger("format");
			Log.v(getClass().getName(), "URL: " + format + " : " + mediaUrl);
			
			// Format 3 is the video itself, format 5 its preview image
			if(format != null && format == 3) {
				cv.put(VALUE_VIDEO, mediaUrl);
				Log.v(getClass().getName(), "Video: " + cv.getAsString(VALUE_VIDEO));
			}
			if(format != null && format == 5) {
				cv.put(VALUE_VIDEOPREVIEW, mediaUrl);
				Log.v(getClass().getName(), "Video preview: " + cv.getAsString(VALUE_VIDEOPREVIEW));
			}
			
		}
	}
	
	@Override
	public List<String> getClosingTags() {
		return closingTags;
	}
	
	@Override
	public String generateUniqueId() {
		// The integer id and the type are joined as text before hashing, so id 42 with type T
		// hashes 42T; a single message has no type and hashes 42null.
		return MD5.md5(cv.getAsInteger(VALUE_ID) + cv.getAsString(VALUE_MESSAGETYPE));
	}

}
