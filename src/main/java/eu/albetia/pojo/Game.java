/*
 * Builds a game from its XML element: attributes and simple values go into cv, while nested
 * hometeam, awayteam, league, round, event and comment elements are parsed into child objects
 * whose key values are copied back into cv. Events depend on teams parsed before them, because
 * getAvatarId matches an event's team against both teams' ids. persist stores the game through the
 * superclass, then persistLinked bulk inserts the players of both teams, the events and the
 * comments. It then broadcasts the comment count and signals content changes under the game's id.
 */
package eu.albetia.pojo;

import android.content.Context;
import android.content.Intent;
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
 * Domain object to represent a single game.
 * 
 * 
 */
public class Game extends ContentValuesBasedPojo {
	public static final String TEAM_MATCH_LIST = "teammatchlist",
			LEAGUE_MATCH_LIST = "leaguematchlist";

	public static final String VALUE_LEAGUENAME = "leaguename",
			VALUE_TEAM = "team", VALUE_METHOD = "method",
			VALUE_TEAMNAME = "teamname", VALUE_ITEMCOUNT = "itemcount";

	public static final String VALUE_GAME = "game", VALUE_ID = "id",
			VALUE_HOMETEAM = "hometeam", VALUE_AWAYTEAM = "awayteam",
			VALUE_AVATARID = "avatarid", VALUE_LEAGUE = "league",
			VALUE_DATE = "date", VALUE_HOMEGOAL = "homegoal",
			VALUE_AWAYGOAL = "awaygoal", VALUE_STATUS = "status",
			VALUE_STARTTIME = "starttime",
			/**
			 * This is the id reference in the round object<br>
			 */
			VALUE_ROUNDIDREF = "roundidref",
			VALUE_ROUNDID = "roundid",
			/**
			 * noroundid flags a game that belongs to a round without an
			 * initial id<br>
			 */
			VALUE_NOROUNDID = "noroundid", VALUE_ROUND = "round",
			VALUE_COMMENTS = "comments", VALUE_COMMENTCOUNT = "count",
			VALUE_COMMENT = "comment", VALUE_EVENT = "event",
			VALUE_EVENTS = "events",
			VALUE_AWAYAVATARID = "awayavatarid",
			VALUE_HOMEAVATARID = "homeavatarid";

	public static final String SQL_TABLE_GAME = "game";

	public final static String[] stringValues = { VALUE_HOMETEAM,
			VALUE_AWAYTEAM, VALUE_LEAGUE, VALUE_DATE, VALUE_LEAGUENAME,
			VALUE_TEAM, VALUE_METHOD, VALUE_TEAMNAME };
	public final static String[] intValues = { VALUE_AVATARID, VALUE_ID,
			VALUE_HOMEGOAL, VALUE_AWAYGOAL, VALUE_STATUS, VALUE_ROUNDIDREF,
			VALUE_ITEMCOUNT, VALUE_NOROUNDID, VALUE_COMMENTCOUNT, VALUE_HOMEAVATARID, VALUE_AWAYAVATARID, VALUE_ROUND };
	public final static String[] longValues = { VALUE_STARTTIME };
	protected boolean noId = false;
	/**
	 * Counts the events parsed so far; each Event gets the current value and the counter then
	 * grows, so the first event is 0 and the second 1.
	 */
	public int eventSequence = 0;

	public final List<Event> events = new ArrayList<Event>();
	public FullTeam homeTeam = null;
	public FullTeam awayTeam = null;
	public League league = null;
	public Round round = null;
	public final List<Comment> comments = new ArrayList<Comment>();

	/**
	 * Each filter value is stored only when given, so null or empty strings leave the key absent
	 * from cv. The game element's id attribute becomes the game id that every child object
	 * receives.
	 */
	public Game(Integer roundIdRef, String league, String team, String date) {
		attributeMapping.put(VALUE_GAME, new String[] { VALUE_ID });
		attributeMapping.put(VALUE_HOMETEAM, new String[] { VALUE_AVATARID });
		attributeMapping.put(VALUE_AWAYTEAM, new String[] { VALUE_AVATARID });
		attributeMapping.put(VALUE_COMMENTS,
				new String[] { VALUE_ITEMCOUNT, VALUE_COMMENTCOUNT });
		closingTags.add(VALUE_GAME);

		if (roundIdRef != null) {
			cv.put(VALUE_ROUNDIDREF, roundIdRef);
		}
		if (team != null && team.length() > 0) {
			cv.put(VALUE_TEAM, team);
		}
		if (league != null && league.length() > 0) {
			cv.put(VALUE_LEAGUE, league);
		}
		if (date != null && date.length() > 0) {
			cv.put(VALUE_DATE, date);
		}
	}

	public Game(Integer roundIdRef, String league, String team, String date,
			String method) {
		this(roundIdRef, league, team, date);
		cv.put(VALUE_METHOD, method);
	}

	public void setLeagueName(String leaguename) {
		cv.put(VALUE_LEAGUENAME, leaguename);
	}

	public void setTeamName(String teamname) {
		cv.put(VALUE_TEAMNAME, teamname);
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
		return VALUE_GAME;
	}

	@Override
	public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException,
			IOException {
		if (xpp.getEventType() == XmlPullParser.START_TAG) {
			// A home team's display name joins its name with any hometeam value in its cv, e.g.
			// name Ajax and no other value gives Ajax. The team's avatar id becomes homeavatarid.
			if (xpp.getName().equals(VALUE_HOMETEAM)) {
				FullTeam t = new FullTeam(cv.getAsInteger(VALUE_ID));
				t.getMessageFromXPP(xpp);
				homeTeam = t;

				String value = homeTeam.getCv().getAsString(FullTeam.VALUE_NAME);
				if (value == null) {
					value = "";
				}

				String other = homeTeam.getCv().getAsString(VALUE_HOMETEAM);
				if (other == null) {
					other = "";
				}

				// getAsInteger yields null when avatarid is missing, and unboxing that null
				// throws, so the catch leaves 0.
				int avatarid = 0;
				try {
					avatarid = homeTeam.getCv().getAsInteger(VALUE_AVATARID);
				} catch (Exception e) {
					// no avatar id, keep 0
				}

				cv.put(VALUE_HOMEAVATARID, avatarid);
				cv.put(VALUE_HOMETEAM, value + other);
			} else if (xpp.getName().equals(VALUE_AWAYTEAM)) {
				FullTeam t = new FullTeam(cv.getAsInteger(VALUE_ID));
				t.getMessageFromXPP(xpp);
				awayTeam = t;

				String other = awayTeam.getCv().getAsString(VALUE_AWAYTEAM);
				if (other == null) {
					other = "";
				}

				String value = awayTeam.getCv().getAsString(FullTeam.VALUE_NAME);
				if (value == null) {
					value = "";
				}

				// The away side joins the two parts in the other order, the awayteam value first
				// and the name second.
				cv.put(VALUE_AWAYTEAM, other + value);
				int avatarid = 0;
				try {
					avatarid = awayTeam.getCv().getAsInteger(VALUE_AVATARID);
				} catch (Exception e) {
					// no avatar id, keep 0
				}
				cv.put(VALUE_AWAYAVATARID, avatarid);
			} else if (xpp.getName().equals(VALUE_LEAGUE)) {
				League l = new League(cv.getAsInteger(VALUE_ID));
				l.getMessageFromXPP(xpp);
				league = l;
				// The game keeps only the league's id, replacing any league filter the constructor
				// stored.
				cv.put(VALUE_LEAGUE, league.getCv().getAsString(VALUE_ID));
			} else if (xpp.getName().equals(VALUE_ROUND)) {
				// The round is built with the league value in cv at this point: either the
				// constructor's filter or the id from a league element parsed earlier.
				Round r = new Round(cv.getAsString(VALUE_LEAGUE));
				r.getMessageFromXPP(xpp);
				round = r;
				Log.v(getClass().getName(), "id van de roudn = "
						+ r.getCv().getAsInteger(VALUE_ID));
				cv.put(VALUE_ROUND, r.getCv().getAsInteger(VALUE_ID));
			} else if (xpp.getName().equals(VALUE_EVENT)) {
				// Takes the next sequence number, then after parsing looks up the avatar of the
				// event's team. The avatar is written only when getAvatarId returns non-null, so a
				// null team gives 0 and an unmatched team leaves the event unchanged.
				Event e = new Event(cv.getAsInteger(VALUE_ID),
						eventSequence++);
				e.getMessageFromXPP(xpp);
				Integer avatarid = getAvatarId(e.cv.getAsString(VALUE_TEAM));
				if(avatarid != null) {
					e.cv.put(VALUE_AVATARID, avatarid);
				}
				events.add(e);
			} else if (xpp.getName().equals(VALUE_COMMENT)) {
				Log.v(getClass().getName(), "Comment in!");
				Comment c = new Comment(cv.getAsInteger(VALUE_ID), null, null,
						null, null);
				c.getMessageFromXPP(xpp);
				comments.add(c);
				Log.v(getClass().getName(), "Comment out!");
			}
		}
	}

	/**
	 * Returns 0 for a null team id, the matching team's avatarid (null if that team has none), or
	 * null when neither team's id matches. homeTeam is read directly, so it must have been parsed
	 * first; awayTeam must be too, unless the home team matches.
	 */
	public Integer getAvatarId(String teamId) {
		if(teamId == null) return 0;
		
		Integer avatarId = null;

		if(teamId.equals(homeTeam.cv.getAsString(VALUE_ID))) {
			avatarId = homeTeam.cv.getAsInteger(FullTeam.VALUE_AVATARID);
		} else if(teamId.equals(awayTeam.cv.getAsString(VALUE_ID))) {
			avatarId = awayTeam.cv.getAsInteger(FullTeam.VALUE_AVATARID);
		}
		
		return avatarId;
	}
	
	@Override
	public List<String> getClosingTags() {
		return closingTags;
	}

	@Override
	public String generateUniqueId() {
		// Joins the numeric id and the method, e.g. id 42 with method null hashes "42null", so the
		// same game fetched with different methods gets different ids.
		String str = cv.getAsInteger(VALUE_ID) + cv.getAsString(VALUE_METHOD);
		return MD5.md5(str);
	}

	@Override
	public Uri persist(Context ctx) {
		// Stores the game row, then its linked data, then signals the provider's game URI for this
		// id, e.g. game/42.
		super.persist(ctx);
		persistLinked(ctx);
		ctx.getContentResolver().notifyChange(
				Uri.parse("content://eu.albetia.provider/"
						+ SQL_TABLE_GAME + "/" + cv.getAsInteger(VALUE_ID)),
				null);

		return null;
	}

	@Override
	public Uri persistLinked(Context ctx) {
		Log.v(getClass().getName(), "Persisting linked");
		// Players of both teams go into one list so they are written with a single bulk insert;
		// either team may be absent.
		List<Player> playerList = new ArrayList<Player>();
		if(homeTeam != null) {
			playerList.addAll(homeTeam.players);
		}

		if(awayTeam != null) {
			playerList.addAll(awayTeam.players);
		}
	
		if(playerList.size()>0) {
			ctx.getContentResolver().bulkInsert(
					Uri.parse("content://eu.albetia.provider/player"),
					DBUtil.getCVArrayFromCVBasedPojos(playerList));
			// Listeners on this game's players are told only when players were written.
			ctx.getContentResolver().notifyChange(
					Uri.parse("content://eu.albetia.provider/player/"
							+ cv.getAsInteger(VALUE_ID)), null);
		}

		if (events.size() > 0) {		
			Log.v(getClass().getName(), "Persisting events");
			ctx.getContentResolver().bulkInsert(
					Uri.parse("content://eu.albetia.provider/event"),
					DBUtil.getCVArrayFromCVBasedPojos(events));
		
		}

		if (comments.size() > 0) {		
			ctx.getContentResolver().bulkInsert(
					Uri.parse("content://eu.albetia.provider/comment"),
					DBUtil.getCVArrayFromCVBasedPojos(comments));
		}
		
		// notify number of comments
		Intent intent = new Intent("eu.albetia.comment");
		// The count is broadcast even when no comments were parsed; itemcount comes from the
		// comments element's attributes and may be absent.
		intent.putExtra("eu.albetia.extra.itemcount", cv.getAsInteger(VALUE_ITEMCOUNT));
	    ctx.sendBroadcast(intent);
	    Log.v(getClass().getName(), "Comment count : "+cv.getAsInteger(VALUE_ITEMCOUNT));
    	
		if (comments.size() > 0) {		
			Log.v(getClass().getName(), "Saving comments and notifying!"+Uri.parse("content://eu.albetia.provider/comment/"
							+ VALUE_GAME + "/"
							+ cv.getAsInteger(VALUE_ID)));
			// The comment URI for this game is signalled only when comments were inserted.
			ctx.getContentResolver().notifyChange(
					Uri.parse("content://eu.albetia.provider/comment/"
							+ VALUE_GAME + "/"
							+ cv.getAsInteger(VALUE_ID)), null);
		} else {
			Log.v(getClass().getName(), "No comments");
		}
		
		ctx.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/"
				+SQL_TABLE_GAME+"/" + cv.getAsInteger(VALUE_ID)), null);						
				
		// The game URI is signalled here as well as in persist, so callers that run only
		// persistLinked, such as Games, still signal it.
		return super.persistLinked(ctx);
	}

}
