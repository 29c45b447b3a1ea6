/*
 * Represents one player row tied to a game and a team. The constructor seeds the game id and team
 * id. Parsing adds nothing of its own, because parseSpecific is empty and getAttributeMapping
 * returns null. The row's identity is a hash of team id, game id and number.
 */
package eu.albetia.pojo;

import eu.albetia.util.MD5;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Player extends ContentValuesBasedPojo {
	public static final String VALUE_NAME = "name";
	public static final String VALUE_NUMBER = "number";
	public static final String VALUE_POSITION = "position";
	public static final String VALUE_PLAYER = "player";
	/**
	 * The game id is stored under the key id, so a player's id value is the game id passed to the
	 * constructor.
	 */
	public static final String VALUE_GAMEID = "id";
	public static final String VALUE_TEAMID = "teamid";
	public static final String VALUE_TEAMNAME = "teamname";
	
    public static final String SQL_TABLE_PLAYER = "player";
    
	public static final String[] stringValues = {VALUE_NAME, VALUE_POSITION, VALUE_TEAMID, VALUE_TEAMNAME};
	public static final String[] intValues = {VALUE_NUMBER, VALUE_GAMEID};
	
	@Override
	public String[] getStringValues() {
		return stringValues;
	}

	@Override
	public String[] getIntValues() {
		return intValues;
	}
	
	public Player(int gameId, String teamId) {
		closingTags.add(VALUE_PLAYER);
		
		cv.put(VALUE_GAMEID, gameId);
		cv.put(VALUE_TEAMID, teamId);
	}

	@Override
	public String[] getLongValues() {
		return null;
	}

	@Override
	public String getName() {		
		return VALUE_PLAYER;
	}

	@Override
	public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException,
			IOException {
	}

	@Override
	public Map<String, String[]> getAttributeMapping() {
		// Returns null instead of the inherited map, so no tag attributes are mapped for players.
		return null;
	}
	
	@Override
	public String generateUniqueId() {
		// A missing part joins as "null"; for example, a player with no number gives "7;12;null".
		String temp = cv.getAsString(VALUE_TEAMID);
		Integer temp2 = cv.getAsInteger(VALUE_GAMEID);
		Integer temp3 = cv.getAsInteger(VALUE_NUMBER);
		
		// The parts are joined with ";", so teamId "7", gameId 12, number 3 gives "7;12;3".
		return MD5.md5(temp+";"+temp2+";"+temp3);
	}

	/**
	 * Neither the constructor nor the parser sets teamname; this setter is the only place it gets
	 * a value.
	 */
	public void setTeamName(String teamName) {
		cv.put(VALUE_TEAMNAME, teamName);
	}

	@Override
	public List<String> getClosingTags() {
		return closingTags;
	}
}
