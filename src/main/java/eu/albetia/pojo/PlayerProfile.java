/*
 * Holds one player's profile and game statistics, parsed from a profile element. The constructor
 * registers profile as the closing tag. parseSpecific parses a nested team element into a Team and
 * copies that team's team and id values into this record as team and teamid. generateUniqueId
 * hashes the profile id. getName returns the table name playerprofile, not the tag name profile.
 */
package eu.albetia.pojo;

import eu.albetia.util.MD5;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PlayerProfile extends ContentValuesBasedPojo {
	
	public static final String SQL_TABLE_PLAYERPROFILE = "playerprofile";
	
	public static final String VALUE_PROFILE = "profile";
	
	public static final String VALUE_TEAM = "team";
	public static final String VALUE_TEAMID = "teamid";
	
	public static final String VALUE_ID = "id";
	public static final String VALUE_NAME = "name";
	public static final String VALUE_NUMBER = "number";
	public static final String VALUE_PICTURE = "picture";
	public static final String VALUE_NICKNAME = "nickname";
	public static final String VALUE_HEIGHT = "height";
	public static final String VALUE_WEIGHT = "weight";
	public static final String VALUE_BIRTHDAY = "birthday";
	public static final String VALUE_NATIONALITY = "nationality";
	public static final String VALUE_POSITION = "position";
	public static final String VALUE_HOMETOWN = "hometown";

	public static final String VALUE_AVATARID = "avatarid";
	
	// gamestats
	public static final String VALUE_GAMESPLAYED = "gamesplayed";
	public static final String VALUE_GAMESCOMPLETED = "gamescompleted";
	public static final String VALUE_TIMEPLAYEDAVERAGE = "timeplayedaverage";
	public static final String VALUE_TIMEPLAYEDTOTAL = "timeplayedtotal";
	public static final String VALUE_FULLGAMES = "fullgames";
	public static final String VALUE_TIMESSUBSTITUTED = "timessubstituted";
	public static final String VALUE_TIMESUNSUBSTITUTED = "timesunsubstituted";
	public static final String VALUE_YELLOWCARDS = "yellowcards";
	public static final String VALUE_DOUBLEYELLOWCARDS = "doubleyellowcards";
	public static final String VALUE_REDCARDS = "redcards";
	public static final String VALUE_OWNGOALS = "owngoals";
	public static final String VALUE_GOALS = "goals";
	
	/**
	 * team and teamid are not read straight from this element; parseSpecific fills them from the
	 * nested Team.
	 */
	public static final String[] stringValues = {VALUE_PICTURE, VALUE_NICKNAME, VALUE_NAME, VALUE_HEIGHT, VALUE_WEIGHT, VALUE_BIRTHDAY, VALUE_NATIONALITY, VALUE_POSITION, VALUE_HOMETOWN, VALUE_TEAM, VALUE_TEAMID};
	/**
	 * id, number and every game statistic, including the average and total time played, are listed
	 * as integer keys.
	 */
	public static final String[] intValues = {VALUE_ID, VALUE_NUMBER, VALUE_GAMESPLAYED, VALUE_GAMESCOMPLETED, VALUE_TIMEPLAYEDAVERAGE, VALUE_TIMEPLAYEDTOTAL, 
		VALUE_FULLGAMES, VALUE_TIMESSUBSTITUTED, VALUE_TIMESUNSUBSTITUTED, VALUE_YELLOWCARDS, VALUE_DOUBLEYELLOWCARDS, 
		VALUE_REDCARDS, VALUE_OWNGOALS, VALUE_GOALS};
	
	public PlayerProfile() {
		super();

		closingTags.add(VALUE_PROFILE);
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
		// Returns the inherited map. This class's constructor adds no entries to it.
		return attributeMapping;
	}

	@Override
	public String getName() {
		// The name is the table name, which differs from the profile tag that is registered as the
		// closing tag.
		return SQL_TABLE_PLAYERPROFILE;
	}

	@Override
	public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException,	IOException {
        if (xpp.getEventType() == XmlPullParser.START_TAG) 
        {
        	// The Team's values are read under the keys team and id and stored as team and teamid.
        	// A Team without those values puts null under both keys.
        	if (xpp.getName().equals(VALUE_TEAM)) {
        		Team team = new Team();
        		team.getMessageFromXPP(xpp);
        		
        		cv.put(VALUE_TEAM, team.getCv().getAsString("team"));
        		cv.put(VALUE_TEAMID, team.getCv().getAsString("id"));
        	}
        }
	}
	
	@Override
	public List<String> getClosingTags() {
		return closingTags;
	}

	@Override
	public String generateUniqueId() {
		// Id 42 hashes "42". A missing id hashes the text "null".
		return MD5.md5(""+cv.getAsInteger(VALUE_ID));
	}

}
