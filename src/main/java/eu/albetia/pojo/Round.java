/*
 * One round of a league, parsed from a round element. The league id passed to the constructor goes
 * into cv before parsing, and the round tag's id attribute is mapped in. id, name and date are
 * typed as int, string and long. The unique id is the MD5 of the round id; Rounds creates one
 * Round for each round child element.
 */
package eu.albetia.pojo;

import eu.albetia.util.MD5;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Round extends ContentValuesBasedPojo {
    
    public static final String SQL_TABLE_ROUND = "round";
    
    public static final String VALUE_ROUND = "round";
    public static final String VALUE_ID = "id";
    public static final String VALUE_NAME = "name";
    public static final String VALUE_DATE = "date";
    public static final String VALUE_LEAGUE = "league";

    public static final String[] stringValues = new String[] {
        VALUE_NAME
    };
    
    public static final String[] intValues = new String[] {
        VALUE_ID
    };
    
    public static final String[] longValues = new String[] {
        VALUE_DATE
    };
    
    public Round(String leagueId) {
        super();
        cv.put(VALUE_LEAGUE, leagueId);
        attributeMapping.put(VALUE_ROUND, new String[]{VALUE_ID});
        closingTags.add(VALUE_ROUND);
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
        return Round.SQL_TABLE_ROUND;
    }

    @Override
    public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {
    }
    
    @Override
    public List<String> getClosingTags() {
        return closingTags;
    }

    @Override
    public String generateUniqueId() {
        // Adding an empty string turns the integer into text, so id 7 hashes "7"; with no id in cv
        // the concatenation gives "null", and that text is hashed.
        return MD5.md5(cv.getAsInteger(VALUE_ID) + "");
    }
}
