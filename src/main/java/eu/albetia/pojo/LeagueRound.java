/*
 * Parses a league round with its games and writes both. Each game element becomes a Game tied to
 * this round's id and league name. persist stores the round through the superclass, deletes rows
 * flagged noroundid, and marks the games when the round had no initial id. It then bulk inserts
 * the games and signals four round URIs.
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

/**
 * 
 * Domain object for a league round. Each round has a list of games.
 * 
 */
public class LeagueRound extends ContentValuesBasedPojo {
	public final static String VALUE_DATE = "date", VALUE_GAME = "game",
			VALUE_NEXT = "next", VALUE_PREVIOUS = "previous",
			VALUE_GAMES = "games", VALUE_ROUND = "round", VALUE_ID = "id",
			VALUE_LEAGUENAME = "leaguename", VALUE_NAME = "name",
			VALUE_NOIDSELECTOR = "noidselector";

	public static final String SQL_TABLE_LEAGUEROUND = "leagueround";

	public final static String[] stringValues = { VALUE_NAME, VALUE_LEAGUENAME};
	public final static String[] intValues = { VALUE_ID, VALUE_NEXT,
			VALUE_PREVIOUS, VALUE_NOIDSELECTOR };
	public final static String[] longValues = { VALUE_DATE };

	public final List<Game> games = new ArrayList<Game>();

	protected boolean noId = false;
	/**
	 * Used only to build the matches URI that persist signals.
	 */
	protected String leagueId = null;

	public LeagueRound(String leagueid) {
		attributeMapping.put(VALUE_ROUND, new String[] { VALUE_ID, VALUE_NEXT,
				VALUE_PREVIOUS, VALUE_LEAGUENAME });
		closingTags.add(VALUE_ROUND);

		this.leagueId = leagueid;
	}

	/**
	 * Only true writes noidselector = 1, and passing false afterwards leaves an earlier 1 in cv.
	 * The flag must be set before persist, which reads noId to mark the games.
	 */
	public void setNoInitialIdFlag(boolean val) {
		noId = val;
		if (noId) {
			cv.put(VALUE_NOIDSELECTOR, 1);
		}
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
		return SQL_TABLE_LEAGUEROUND;
	}

	@Override
	public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException,
			IOException {
		if (xpp.getEventType() == XmlPullParser.START_TAG) {
			if (xpp.getName().equals(VALUE_GAME)) {
				// Each game takes this round's id as roundidref and its league name, both read
				// from cv when the game tag is met.
				Game g = new Game(cv.getAsInteger(VALUE_ID), null, null, null);
				g.setLeagueName(cv.getAsString(VALUE_LEAGUENAME));
				g.getMessageFromXPP(xpp);
				games.add(g);
			}
		}

	}

	@Override
	public List<String> getClosingTags() {
		return closingTags;
	}

	@Override
	public String generateUniqueId() {
		// Hashes the id as text, e.g. id 7 hashes 7; a missing id hashes null.
		return MD5.md5("" + cv.getAsInteger(VALUE_ID));
	}

	@Override
	public Uri persist(Context ctx) {
		super.persist(ctx);

		Log.v(getClass().getName(), "Persisting LeagueRound (" + games.size()
				+ ")");
		Log.v(getClass().getName(), "LeagueID: " + leagueId);
		// delete the items flagged as having no round id
		ctx.getContentResolver()
				.delete(Uri.parse("content://eu.albetia.provider/"
						+ SQL_TABLE_LEAGUEROUND), Game.VALUE_NOROUNDID + "=1", null);

		// flag the games of a round without initial id
		for (Game g : games) {
			// The noroundid mark is set before the bulk insert below, so the inserted game rows
			// carry it.
			if (noId) {
				g.cv.put(Game.VALUE_NOROUNDID, 1);
			}
		}

		// Games go straight into the game table here; their teams, events and comments are not
		// persisted by this method.
		ctx.getContentResolver().bulkInsert(
				Uri.parse("content://eu.albetia.provider/" + Game.SQL_TABLE_GAME),
				DBUtil.getCVArrayFromCVBasedPojos(games));

		Log.v(getClass().getName(), "Notifying change on: "+Uri.parse(
				"content://eu.albetia.provider/"
				+ SQL_TABLE_LEAGUEROUND + "/" + "matches/"
				+ leagueId).toString());
				
		// notify listeners on the matches of the league
		ctx.getContentResolver().notifyChange(
				Uri.parse("content://eu.albetia.provider/"
						+ SQL_TABLE_LEAGUEROUND + "/" + "matches/" + leagueId),
				null);

		// Besides the league's matches URI, this method signals the round's own id URI, the bare
		// round URI and the round matches URI, e.g. leagueround/7 for round 7.
		ctx.getContentResolver().notifyChange(
				Uri.parse("content://eu.albetia.provider/"
						+ SQL_TABLE_LEAGUEROUND + "/"
						+ cv.getAsInteger(VALUE_ID)), null);
		Log.v(getClass().getName(),"Notifying URI "+Uri.parse("content://eu.albetia.provider/"
				+ SQL_TABLE_LEAGUEROUND + "/"
				+ cv.getAsInteger(VALUE_ID)));
		ctx.getContentResolver().notifyChange(
				Uri.parse("content://eu.albetia.provider/"
						+ SQL_TABLE_LEAGUEROUND), null);
		Log.v(getClass().getName(),"Notifying URI "+Uri.parse("content://eu.albetia.provider/"
				+ SQL_TABLE_LEAGUEROUND));
		ctx.getContentResolver().notifyChange(
				Uri.parse("content://eu.albetia.provider/"
						+ SQL_TABLE_LEAGUEROUND + "/matches"), null);

		return null;
	}
}
