/*
 * Parses a team element of a game, home or away, and collects a Player for every player element
 * inside it, stamping each with the game id, this team's id and its name. The team's own values
 * stay in cv, where Game reads its name and avatar id. Persisting a FullTeam writes only its
 * players, one by one, and returns null.
 */
package eu.albetia.pojo;

import android.content.Context;
import android.net.Uri;

import eu.albetia.util.MD5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Model object for a team of a game, together with its players.
 * 
 */
public class FullTeam extends ContentValuesBasedPojo {
	public static final String SQL_TABLE_FULLTEAM = "fullteam";
	
	public static final String VALUE_GAMEID = "gameid", VALUE_ID = "id",
	VALUE_NAME = "name", VALUE_HOMETEAM = "hometeam",
	VALUE_AWAYTEAM = "awayteam", VALUE_AVATARID = "avatarid",
	VALUE_PLAYERS = "players", VALUE_PLAYER = "player";

	public final static String[] stringValues = { VALUE_ID, VALUE_NAME,
			VALUE_HOMETEAM, VALUE_AWAYTEAM };
	public final static String[] intValues = { VALUE_AVATARID, VALUE_GAMEID };

	public final List<Player> players = new ArrayList<Player>();

	/**
	 * The game id is kept in cv so players and generateUniqueId can read it. Both hometeam and
	 * awayteam map the id and avatarid attributes and end parsing, so one class serves either
	 * side.
	 */
	public FullTeam(int gameId) {
		cv.put(VALUE_GAMEID, gameId);
		attributeMapping.put(VALUE_HOMETEAM, new String [] {VALUE_ID, VALUE_AVATARID});
		attributeMapping.put(VALUE_AWAYTEAM, new String [] {VALUE_ID, VALUE_AVATARID});
		closingTags.add(VALUE_HOMETEAM);
		closingTags.add(VALUE_AWAYTEAM);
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
		return null;
	}

	@Override
	public Map<String, String[]> getAttributeMapping() {
		return attributeMapping;
	}

	@Override
	public String getName() {
		return SQL_TABLE_FULLTEAM;
	}

	@Override
	public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException,
			IOException {
		if (xpp.getEventType() == XmlPullParser.START_TAG) {
			if (xpp.getName().equals(VALUE_PLAYER)) {
				// Each player is parsed from the same parser, then given the team name held in cv
				// at the moment its tag is reached.
				Player p = new Player(cv.getAsInteger(VALUE_GAMEID), cv.getAsString(VALUE_ID));
				p.getMessageFromXPP(xpp);
				p.setTeamName(cv.getAsString(VALUE_NAME));
				players.add(p);
			}
		}

	}

	@Override
	public List<String> getClosingTags() {
		return closingTags;
	}

	@Override
	public String generateUniqueId() {
		// Hashes the id followed by the game id, e.g. id T9 in game 12 hashes T912.
		return MD5.md5(cv.getAsString(VALUE_ID)+cv.getAsString(VALUE_GAMEID));
	}
	
	@Override
	public Uri persist(Context ctx) {
		for(Player player : players) {
			player.persist(ctx);
		}		
		return null;
	}
}
