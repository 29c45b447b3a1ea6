/*
 * Collects league elements from a league list and writes them to the content provider's league
 * table. Each parsed league is also recorded in the static leagueByIds map from id to name. That
 * map is shared by every instance and keeps its entries across parses. When no top league was
 * given, persist puts a synthetic all entry first, ahead of the parsed leagues.
 */
package eu.albetia.pojo;

import android.content.Context;
import android.net.Uri;

import eu.albetia.tb.R;
import eu.albetia.util.DBUtil;
import eu.albetia.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Leagues extends ContentValuesBasedPojo {
	
	public static final String VALUE_LEAGUELIST = "leaguelist";
	public static final String VALUE_LEAGUE = "league";
	
	public final List<League> leagues;
	
	/**
	 * Because the map is static, a later parse overwrites the names of repeated ids and never
	 * removes ids that no longer appear.
	 */
	public static final Map<String, String> leagueByIds = new HashMap<String, String>();
	
	protected final String topLeague;
	
	public Leagues(final String topLeague) {
		leagues = new ArrayList<League>();
		closingTags.add(VALUE_LEAGUELIST);
		this.topLeague = topLeague;
	}
	
	@Override
	public String[] getStringValues() {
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
	public String generateUniqueId() {
		return null;
	}
	
	@Override
	public void parseSpecific(final XmlPullParser xpp) throws XmlPullParserException, IOException {
		if(xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals(VALUE_LEAGUE)) {
			Log.v(getClass().getName(), "League in");
			final League league = new League(null);
			league.getMessageFromXPP(xpp);
			leagues.add(league);
			leagueByIds.put(league.getCv().getAsString("id"), league.getCv().getAsString("name"));
			Log.v(getClass().getName(), "League out");
		}
	}
	
	@Override
	public Uri persist(final Context ctx) {
		Log.v(getClass().getName(), "Leagues.persist()");
		
		final List<League> leaguesFinal = new ArrayList<League>();
		
		// A null or empty topLeague gets the extra entry, with id all, a localized name and an
		// empty topid, placed at index 0 before the parsed leagues.
		if(topLeague == null || topLeague.length() == 0) {
			final League todos = new League(null);
			todos.cv.put("id", "all");
			todos.cv.put("name", ctx.getResources().getString(R.string.all));
			todos.cv.put("topid", "");
			leaguesFinal.add(todos);
		}
		
		leaguesFinal.addAll(leagues);
		
		ctx.getContentResolver().bulkInsert(
				Uri.parse("content://eu.albetia.provider/league"), 
				DBUtil.getCVArrayFromCVBasedPojos(leaguesFinal));
		
		ctx.getContentResolver().notifyChange(
				Uri.parse("content://eu.albetia.provider/league"), null);
		
		return null;
	}
	
	

}
