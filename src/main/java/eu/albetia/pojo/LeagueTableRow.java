/*
 * Holds one standings row as content values for the leaguetablerow table, with the owning league
 * id put in before any parsing so every stored row carries it. Position, game counts, goals,
 * points and avatar are listed as integer values, and id, name and league id as strings. The row
 * has no nested elements it handles, so parseSpecific does nothing.
 */
package eu.albetia.pojo;

import eu.albetia.util.MD5;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LeagueTableRow extends ContentValuesBasedPojo {
	
	public static final String VALUE_ID = "id";
	public static final String VALUE_POS = "pos";
	public static final String VALUE_NAME = "name";
	
	public static final String VALUE_LEAGUEID = "leagueid";
	public static final String VALUE_TEAMID = "teamid";
	public static final String VALUE_GAMESPLAYED = "gamesplayed";
	public static final String VALUE_WIN = "win";
	public static final String VALUE_LOST = "lost";
	public static final String VALUE_DRAW = "draw";
	public static final String VALUE_GF = "gf"; // goals for
	public static final String VALUE_GA = "ga"; // goals against
	public static final String VALUE_POINTS = "points";
	public static final String VALUE_AVATARID = "avatarid";
	
	public static final String SQL_TABLE_LEAGUETABLEROW = "leaguetablerow";
	
	public static final String VALUE_TEAM = "team";
	public static final String VALUE_ROW = "row";
	
	public static final String[] stringValues = new String[] {
		VALUE_ID, VALUE_NAME, VALUE_LEAGUEID
	};
	
	public static final String[] intValues = new String[] {
		VALUE_POS, VALUE_AVATARID, VALUE_GAMESPLAYED, VALUE_WIN, VALUE_DRAW, VALUE_LOST, 
		VALUE_GF, VALUE_GA, VALUE_POINTS
	};
	
	public LeagueTableRow(final String leagueId) {
		// Stored before parsing, because the league id comes from the caller and not from the row
		// element.
		cv.put(VALUE_LEAGUEID, leagueId);
		closingTags.add(VALUE_ROW);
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
		return null;
	}
	
	@Override
	public String getName() {
		return SQL_TABLE_LEAGUETABLEROW;
	}
	
	@Override
	public void parseSpecific(final XmlPullParser xpp) throws XmlPullParserException, IOException {
		
	}
	
	@Override
	public List<String> getClosingTags() {
		return closingTags;
	} 
	
	@Override
	public String generateUniqueId() {
		// Id and league id are joined as text before hashing, so the same team id in two leagues
		// gives different keys; for example, id 12 in league 3 hashes the text 123.
		return MD5.md5(cv.getAsString(VALUE_ID) + cv.getAsString(VALUE_LEAGUEID));
	}

}
