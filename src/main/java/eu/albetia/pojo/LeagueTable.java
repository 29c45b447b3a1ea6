/*
 * Parses a league standings element into one LeagueTableRow per row child and stores those rows
 * through the app's content provider. The constructor registers id and name as attributes read
 * from the leaguetable tag. Each parsed row is created with the league id given at construction,
 * so the same id travels into every stored row. Parsing through getMessageFromXPP must happen
 * before persist, because persist writes only the rows list and never the table's own values.
 */
package eu.albetia.pojo;

import android.content.Context;
import android.net.Uri;

import eu.albetia.util.DBUtil;
import eu.albetia.util.Log;
import eu.albetia.util.MD5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LeagueTable extends ContentValuesBasedPojo {
	
	public static final String[] stringValues = new String[] {
		LeagueTable.VALUE_NAME, LeagueTable.VALUE_ID
	};
	
	public static final String VALUE_ID = "id";
	public static final String VALUE_NAME = "name";
	public static final String VALUE_LEAGUETABLE = "leaguetable";
	public static final String VALUE_ROW = "row";
	
	public static final String SQL_TABLE_LEAGUETABLE = "leaguetable";
	
	public final List<LeagueTableRow> rows = new ArrayList<LeagueTableRow>();
	
	protected final String leagueId;
	
	/**
	 * leagueId is not read from the XML; the caller supplies it so that the rows and the change
	 * notification can be keyed to it.
	 */
	public LeagueTable(final String leagueId) {
		attributeMapping.put(VALUE_LEAGUETABLE, 
				new String[] { VALUE_ID, VALUE_NAME });
		
		closingTags.add(VALUE_ROW);
		this.leagueId = leagueId;
		
	}
	
	@Override
	public String[] getStringValues() {
		return stringValues;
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
	public Map<String, String[]> getAttributeMapping() {
		return attributeMapping;
	}
	
	@Override
	public String getName() {
		return VALUE_LEAGUETABLE;
	}
	
	@Override
	public void parseSpecific(final XmlPullParser xpp) throws XmlPullParserException, IOException {
		// Only row start tags are handled here; the row reads its own content from the same parser
		// and is then appended in document order.
		if(xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals(VALUE_ROW)) {
			Log.v(getClass().getName(), "Row in");
			final LeagueTableRow row = new LeagueTableRow(leagueId);
			row.getMessageFromXPP(xpp);
			rows.add(row);
			Log.v(getClass().getName(), "Row out");
		}
			
	}
	
	@Override
	public List<String> getClosingTags() {
		return closingTags;
	}
	
	@Override
	public String generateUniqueId() {
		return MD5.md5(cv.getAsInteger(VALUE_ID) + "");
	}

	@Override
	public Uri persist(final Context ctx) {
		Log.v(getClass().getName(), "Persisting rows");
		ctx.getContentResolver().bulkInsert(
				Uri.parse("content://eu.albetia.provider/" + 
						LeagueTableRow.SQL_TABLE_LEAGUETABLEROW), 
				DBUtil.getCVArrayFromCVBasedPojos(rows));
		
		// Observers are notified on a URI ending in the league id, so for league 7 it is
		// leaguetablerow/7 and only views of that league refresh.
		ctx.getContentResolver().notifyChange(
				Uri.parse("content://eu.albetia.provider/" + 
						LeagueTableRow.SQL_TABLE_LEAGUETABLEROW + "/" + 
						leagueId), null);
		
		return null;
	}
	
	

}
