/*
 * Collects every notification element of a notifications document and writes them to the content
 * provider in one batch. parseSpecific builds and parses a Notification for each notification
 * start tag and appends it, so list order follows document order. persist then bulk-inserts the
 * values of the whole list into the notification table and signals one change on that URI.
 */
package eu.albetia.pojo;

import android.content.Context;
import android.net.Uri;

import eu.albetia.util.DBUtil;
import eu.albetia.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Notifications extends ContentValuesBasedPojo {
    public static final String VALUE_NOTIFICATION = "notification";
    public static final String VALUE_NOTIFICATIONS = "notifications";
    public static final String VALUE_ITEMCOUNT = "itemcount";
    
    /**
     * Filled only by parseSpecific and read by persist, so parsing has to happen before persist
     * for anything to be inserted.
     */
    public final List<Notification> notifications = new ArrayList<Notification>();
    
    public static final String[] stringValues = {VALUE_NOTIFICATIONS, VALUE_NOTIFICATION};
    public static final String[] intValues = {VALUE_ITEMCOUNT};
    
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

	public Notifications() {
		super();
		
		// itemcount comes from an attribute of the notifications tag. The same tag is registered
		// as this object's closing tag.
		attributeMapping.put(VALUE_NOTIFICATIONS, new String[] { VALUE_ITEMCOUNT });
		closingTags.add(VALUE_NOTIFICATIONS);
	}

	@Override
	public String getName() {
		return VALUE_NOTIFICATIONS;
	}

	@Override
	public String generateUniqueId() {
		// Returns null because only the child notifications are written as rows, not the
		// container.
		return null;
	}

	@Override
	public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException
	{
	     if (xpp.getEventType() == XmlPullParser.START_TAG) {
		     if (xpp.getName().equals(VALUE_NOTIFICATION)) {
		    	 Log.v(getClass().getName(), "Notification in!");
		    	 Notification notification = new Notification(); 
		         notification.getMessageFromXPP(xpp);
		         notifications.add(notification);
		         Log.v(getClass().getName(), "Notification out!");
		     }
	     }
	}
	
	@Override
	public Uri persist(Context context) {
		Log.v(getClass().getName(), "Notifications.persist()");
		Log.v(getClass().getName(), "Notifications size: " + notifications.size());
		Log.v(getClass().getName(), "Bulk persisting notification");
		// All notifications' values go in one bulkInsert. Notification.persist is not called here,
		// so its storing of the nested profile and album is not part of this step.
		context.getContentResolver().bulkInsert(Uri.parse("content://eu.albetia.provider/" + Notification.SQL_TABLE_NOTIFICATION), DBUtil.getCVArrayFromCVBasedPojos(notifications));
		// Observers of the notification URI are told once, after the whole batch, rather than once
		// per row.
		context.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/" + Notification.SQL_TABLE_NOTIFICATION), null);
		return null;
	}
}
