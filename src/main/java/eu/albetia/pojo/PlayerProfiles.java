/*
 * Gathers every profile element of a team's profiles document and stores them together.
 * parseSpecific parses each profile start tag into a PlayerProfile and appends it in document
 * order. persist bulk-inserts all of their values into the playerprofile table, then notifies a
 * URI narrowed to the team id given to the constructor.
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

public class PlayerProfiles extends ContentValuesBasedPojo {
	public static final String VALUE_PROFILES = "profiles";
	public static final String VALUE_PROFILE = "profile";
	
	public final List<PlayerProfile> playerprofiles = new ArrayList<PlayerProfile>();
	/**
	 * Used only in the change notification. With teamId "7", rows are inserted under the
	 * playerprofile table URI, but the notified URI is that table URI with /7 appended.
	 */
	public final String teamId;
	
	public PlayerProfiles(String teamId) {
		this.teamId = teamId;
	}
	
	@Override
	public String[] getStringValues() {
		// The container has no value lists, name or unique id of its own; only its child profiles
		// become rows.
		return null;
	}

	@Override
	public String[] getIntValues() {
		return null;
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
	public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException,	IOException {
        if (xpp.getEventType() == XmlPullParser.START_TAG) 
        {
        	if (xpp.getName().equals(VALUE_PROFILE)) {
	        	PlayerProfile playerprofile = new PlayerProfile();
	        	playerprofile.getMessageFromXPP(xpp);
	        	
	        	playerprofiles.add(playerprofile);
        	}
        }
	}

	@Override
	public String generateUniqueId() {
		return null;
	}
	
	@Override
	public Uri persist(Context context) {
		// The insert targets the table URI while the notification targets the team-specific URI.
		// Observers of a team's profiles are therefore told after the whole batch is inserted.
		context.getContentResolver().bulkInsert(Uri.parse("content://eu.albetia.provider/" + PlayerProfile.SQL_TABLE_PLAYERPROFILE), DBUtil.getCVArrayFromCVBasedPojos(playerprofiles));
		Log.v(getClass().getName(), "Notifying URI "+Uri.parse("content://eu.albetia.provider/" +PlayerProfile.SQL_TABLE_PLAYERPROFILE+"/"+teamId));
		context.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/" +PlayerProfile.SQL_TABLE_PLAYERPROFILE+"/"+teamId), null);
		return null;
	}

}
