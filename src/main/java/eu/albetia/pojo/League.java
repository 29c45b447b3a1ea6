/*
 * Holds a league read from the attributes of its league element, linked to the game it appears in
 * through gameref.
 */
package eu.albetia.pojo;

import eu.albetia.util.MD5;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 
 * Domain object for a league.
 * 
 */
public class League extends ContentValuesBasedPojo {
	public final static String VALUE_LEAGUE = "league", VALUE_ID = "id",
			VALUE_TOPID = "topid", VALUE_GAMEREF = "gameref",
			VALUE_NAME = "name", VALUE_REGISTERABLE = "registerable",
			VALUE_LEAGUERIGHT = "leagueright";
	
	public static final String SQL_TABLE_LEAGUE = "league";

	public final static String[] stringValues = { VALUE_LEAGUE, VALUE_ID,
			VALUE_TOPID, VALUE_NAME, VALUE_REGISTERABLE, VALUE_LEAGUERIGHT };
	public final static String[] intValues = { VALUE_GAMEREF };

	/**
	 * A null gameRef leaves the key out of cv. The id, topid, registerable and leagueright values
	 * are read as attributes of the league tag, which also ends parsing.
	 */
	public League(Integer gameRef) {
		attributeMapping.put(VALUE_LEAGUE, new String[] { VALUE_ID, VALUE_TOPID,
				VALUE_REGISTERABLE, VALUE_LEAGUERIGHT });
		closingTags.add(VALUE_LEAGUE);

		if (gameRef != null) {
			cv.put(VALUE_GAMEREF, gameRef);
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
		return null;
	}

	@Override
	public String getName() {
		return VALUE_LEAGUE;
	}

	/**
	 * Does nothing: the league has no nested elements to handle, only the attributes and values
	 * declared above.
	 */
	@Override
	public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException,
			IOException {
	}

	@Override
	public List<String> getClosingTags() {
		return closingTags;
	}

	@Override
	public String generateUniqueId() {
		// Joins id and gameref, e.g. id L1 in game 5 hashes L15; a missing gameref adds the text
		// null.
		String str = cv.getAsString(VALUE_ID) + cv.getAsInteger(VALUE_GAMEREF);
		return MD5.md5(str);
	}

}
