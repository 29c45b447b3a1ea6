/*
 * Reads an emailsettings list into EmailSetting objects, one per setting start tag, and stores
 * them in one bulk insert. It has no keys or attribute mapping of its own and reports itself as
 * not persistable, so it gets no table. Parsing ends at the emailsettings end tag.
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

public class EmailSettings extends ContentValuesBasedPojo {
 
	public static final String VALUE_EMAILSETTINGS = "emailsettings";
	
	public static final String VALUE_PAGE = "page";
	
	public static final String VALUE_ITEMCOUNT = "itemcount";
	
	public static final String VALUE_SETTING = "setting";
	
	public static final String SQL_TABLE_EMAILSETTING = "emailsetting";
	

	public final List<EmailSetting> emailSettings = new ArrayList<EmailSetting>();
	
	public EmailSettings() {
		super();
		this.closingTags.add(EmailSettings.VALUE_EMAILSETTINGS);
	}	

	
	public String[] getStringValues() {
		return null;
	}

	
	public String[] getIntValues() {
		return null;
	}

	
	public String[] getLongValues() {
		return null;
	}

	
	public String getName() {
		return null;
	}


	public String generateUniqueId() {
		return null;
	}

	public boolean isPersistable() {
		return false;
	}

	public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {
		// Logs the name of every parser event, which is null for text events.
		Log.v(getClass().getName(), "hier komt de xpp name " + xpp.getName());
		if(xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals(VALUE_SETTING)) {
			Log.v(getClass().getName(), "in de specificparse");
			EmailSetting emailSetting = new EmailSetting();
			// The nested setting reads from the shared parser up to its setting end tag before the
			// list continues.
			emailSetting.getMessageFromXPP(xpp);
			emailSettings.add(emailSetting);
		}
	}
	
	@Override
	public Uri persist(Context ctx) {
		Log.v(this.getClass().getName(), "Persisting Emailsettings");
		// All settings go in one bulkInsert of their content values rather than through each
		// setting's persist, and one change notification follows.
		ctx.getContentResolver().bulkInsert(Uri.parse("content://eu.albetia.provider/emailsetting"), DBUtil.getCVArrayFromCVBasedPojos(emailSettings));
		ctx.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/emailsetting"), null);
		Log.v(this.getClass().getName(), "Notifiying emailsetting");
		return null;
	}
	
}
