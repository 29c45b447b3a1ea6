/*
 * Collects message elements from a message list and bulk-inserts them into the provider's message
 * table. Each parsed Message is built with the type held here, so setType or the typed constructor
 * must come before parsing to affect the stored rows and their unique ids. After inserting,
 * persist notifies either the team message URI or the general message URI. It also notifies the
 * message's own URI when exactly one single message was loaded.
 */
package eu.albetia.pojo;

import android.content.Context;
import android.net.Uri;

import eu.albetia.parser.MessagesParser;
import eu.albetia.util.DBUtil;
import eu.albetia.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Container for multiple messages.
 */
public class Messages extends ContentValuesBasedPojo {
	
	public static final String VALUE_MESSAGELIST = "messagelist";
	public static final String VALUE_ITEMCOUNT = "itemcount";
	public static final String VALUE_MESSAGE = "message";
	
	public List<Message> messages = new ArrayList<Message>();
	
	protected String messageType = null;
	
	protected String[] intValues = {VALUE_ITEMCOUNT};
	
	public Messages() {
		closingTags.add(VALUE_MESSAGELIST);
	}
	
	/**
	 * Only the typed constructor reads the item count attribute of the message list tag.
	 */
	public Messages(final String messageType) {
		this();
		this.messageType = messageType;
		attributeMapping.put(VALUE_MESSAGELIST, new String[] {VALUE_ITEMCOUNT});
		closingTags.add(VALUE_MESSAGELIST);
	}
	
	@Override
	public String[] getStringValues() {
		return null;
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
		return null;
	}
	
	@Override
	public String generateUniqueId() {
		return null;
	}
	
	public void setType(final String messageType) {
		this.messageType = messageType;
	}

	@Override
	public Uri persist(final Context ctx) {
		ctx.getContentResolver().bulkInsert(
				Uri.parse("content://eu.albetia.provider/message"), 
				DBUtil.getCVArrayFromCVBasedPojos(messages));
		
		// Team messages notify only message/teammessage; every other type, including null,
		// notifies the general message URI.
		if(messageType != null && messageType.equals(MessagesParser.VALUE_TEAMMESSAGE)) {
			ctx.getContentResolver().notifyChange(
				Uri.parse("content://eu.albetia.provider/message/teammessage"), null);
		}
		else {
			ctx.getContentResolver().notifyChange(
					Uri.parse("content://eu.albetia.provider/message"), null);
		}
		
		
		// If single message was inserted, notify this specific listener as well...
		if(messageType != null && messageType.equals(MessagesParser.VALUE_SINGLEMESSAGE) &&
				messages.size() == 1) {
			Log.v(getClass().getName(), "Notifying " + Uri.parse("content://eu.albetia.provider/message/" + messages.get(0).getCv().getAsString(Message.VALUE_ID)));
			ctx.getContentResolver().notifyChange(
					Uri.parse("content://eu.albetia.provider/message/" + messages.get(0).getCv().getAsString(Message.VALUE_ID)), null);
			
		}
		
		return null;
	}
	
	@Override
	public void parseSpecific(final XmlPullParser xpp) throws XmlPullParserException, IOException {
		// Messages are appended in document order, and each one reads its own element from the
		// shared parser.
		if(xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals(VALUE_MESSAGE)) {
			final Message msg = new Message(this.messageType);
			msg.getMessageFromXPP(xpp);
			messages.add(msg);
		}
	}

}
