/*
 * Parses a list of games and persists them as one batch. Each game element becomes a Game built
 * with the same round id, league, team, date and method filters. persist bulk inserts all game
 * rows, stores each game's linked data, then signals exactly one list URI, chosen by which filters
 * are set.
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

public class Games extends ContentValuesBasedPojo {
	public final static String VALUE_GAMES = "games", VALUE_ITEMCOUNT = "itemcount",
			VALUE_PAGE = "page", VALUE_GAME = "game";
	
	public final static String[] intValues = { VALUE_ITEMCOUNT, VALUE_PAGE };
	public final List<Game> games = new ArrayList<Game>();
	public final String league, team, date;
	public final Integer roundId;
	/**
	 * Set only by the longer constructors. teammatch must hold integer text when it is used,
	 * because persist parses it.
	 */
	public String method, teammatch;
		
	public Games(Integer roundId, String league, String team, String date) {
		
		attributeMapping.put(VALUE_GAMES, new String[] { VALUE_ITEMCOUNT,
				VALUE_PAGE });
		closingTags.add(VALUE_GAMES);

		this.league = league;
		this.team = team;
		this.roundId = roundId;
		this.date = date;
	}	

	public Games(Integer roundId, String league, String team, String date, String method) {
		this(roundId, league, team, date);
		this.method = method;
	}
	

	public Games(Integer roundId, String league, String team, String date, String method, String teammatch) {
		this(roundId, league, team, date, method);
		this.teammatch = teammatch;
	}
	
	/**
	 * There are no string or long values and no table name; only itemcount and page are read as
	 * ints from the games element.
	 */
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
	public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException,
			IOException {
		if (xpp.getEventType() == XmlPullParser.START_TAG) {
			// teammatch is not passed to the games; it only affects which URI persist signals.
			if(xpp.getName().equals(Game.VALUE_GAME)) {
				Game g = new Game(roundId, league, team, date, method);
				g.getMessageFromXPP(xpp);
				games.add(g);
			}
		}
	}

	@Override
	public String generateUniqueId() {
		return null;
	}

	@Override
	public Uri persist(Context ctx) {
		Log.v(getClass().getName(), "Persisting games");
		ctx.getContentResolver().bulkInsert(Uri.parse("content://eu.albetia.provider/"+Game.SQL_TABLE_GAME),
				DBUtil.getCVArrayFromCVBasedPojos(games));
		// persistLinked rather than persist is called for each game, since the game rows were
		// already written by the bulk insert above.
		for(Game g : games) {
			g.persistLinked(ctx);
		}
		// Checks run in order and the first match wins: date with league gives daily/date/league,
		// league alone gives season/team/league, then teammatch, then team, else daily/date. E.g.
		// league L1 with no team or date gives season/null/L1.
		if (date != null && league != null) {
			// list per day, league
			Log.v(getClass().getName(), Uri.parse(
					"content://eu.albetia.provider/"
							+ Game.SQL_TABLE_GAME + "/" + "daily" + "/" + date
							+ "/" + league).toString());
			
			ctx.getContentResolver().notifyChange(
					Uri.parse("content://eu.albetia.provider/"
							+ Game.SQL_TABLE_GAME + "/" + "daily" + "/" + date
							+ "/" + league), null);
		} else if (league != null) {
			// list of games of whole season
			Log.v(getClass().getName(), "Notifying change on: "+Uri.parse(
					"content://eu.albetia.provider/"
							+ Game.SQL_TABLE_GAME + "/" + "season" + "/" + team
							+ "/" + league).toString());
			ctx.getContentResolver().notifyChange(
					Uri.parse("content://eu.albetia.provider/"
							+ Game.SQL_TABLE_GAME + "/" + "season" + "/" + team
							+ "/" + league), null);					
		} else if(teammatch != null) {
			// A teammatch of zero or less signals the team's teammatch URI; a positive one is
			// appended, e.g. team T5 and teammatch 3 give teammatch/T5/3.
			if(Integer.parseInt(teammatch) <= 0) {
				Log.v(getClass().getName(), "Notifying change on: "+Uri.parse(
						"content://eu.albetia.provider/"+Game.SQL_TABLE_GAME+"/teammatch/"+team).toString());
				ctx.getContentResolver().notifyChange(
						Uri.parse(
								"content://eu.albetia.provider/"+Game.SQL_TABLE_GAME+"/teammatch/"+team), null);
			} else {
				Log.v(getClass().getName(), "Notifying change on: "+Uri.parse(
						"content://eu.albetia.provider/"+Game.SQL_TABLE_GAME+"/teammatch/"+team+"/"+teammatch).toString());				
				ctx.getContentResolver().notifyChange(
						Uri.parse(
								"content://eu.albetia.provider/"+Game.SQL_TABLE_GAME+"/teammatch/"+team+"/"+teammatch), null);
			}			
		} else if(team != null) {
			// list of games of the team
			Log.v(getClass().getName(), "Notifying change on: "+Uri.parse(
					"content://eu.albetia.provider/"
							+ Game.SQL_TABLE_GAME + "/" + "team" + "/" + team).toString());
			ctx.getContentResolver().notifyChange(
                    Uri.parse("content://eu.albetia.provider/"
                                    + Game.SQL_TABLE_GAME + "/" + "team" + "/" + team), null);
		} else {
			// list of games for the whole day
			ctx.getContentResolver().notifyChange(
					Uri.parse("content://eu.albetia.provider/"
							+ Game.SQL_TABLE_GAME + "/" + "daily" + "/" + date), null);
			Log.v(getClass().getName(), Uri.parse(
					"content://eu.albetia.provider/"
							+ Game.SQL_TABLE_GAME + "/" + "daily" + "/" + date).toString());
		}		
		return null;
	}

	/**
	 * Returns false: a Games object has no row of its own, and getName and generateUniqueId also
	 * return null.
	 */
	@Override
	public boolean isPersistable() {
		return false;
	}
}
