/*
 * A list of rounds for one league, parsed from a rounds element whose league, itemcount and
 * pagecount attributes are mapped into cv. During parsing, parseSpecific turns each round start
 * tag into a Round, lets it read its own element, and collects it in rounds. The unique id is the
 * MD5 of the league string, so there is one record per league.
 */
package eu.albetia.pojo;

import eu.albetia.util.MD5;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Rounds extends ContentValuesBasedPojo {
    
    public static final String SQL_TABLE_ROUNDS = "rounds";
    
    public static final String VALUE_ROUNDS = "rounds";    
    public static final String VALUE_ITEMCOUNT = "itemcount";
    public static final String VALUE_PAGECOUNT = "pagecount";
    public static final String VALUE_ROUND = "round";
    public static final String VALUE_LEAGUE = "league";
    
    
    public static final String[] stringValues = new String[] {
        VALUE_LEAGUE
    };
    
    public static final String[] intValues = new String[] {
        VALUE_ITEMCOUNT,
        VALUE_PAGECOUNT
    };
    
    /**
     * Filled by parseSpecific in document order.
     */
    public final List<Round> rounds = new ArrayList<Round>();
    
    public Rounds() {
        super();
        attributeMapping.put(VALUE_ROUNDS, new String[]{VALUE_LEAGUE, 
                VALUE_ITEMCOUNT, VALUE_PAGECOUNT});
        closingTags.add(VALUE_ROUNDS);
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
        return SQL_TABLE_ROUNDS;
    }
    
    @Override
    public String generateUniqueId() {
        return MD5.md5(cv.getAsString(VALUE_LEAGUE));
    }

    @Override
    public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {
        if ((xpp.getEventType() == XmlPullParser.START_TAG) && (xpp.getName().equals(VALUE_ROUND))) {
            // Takes the league from cv at this moment, so the rounds tag's league attribute must
            // already be stored when the first round tag arrives; otherwise getAsString yields
            // null and the Round gets no league.
            Round round = new Round(cv.getAsString(VALUE_LEAGUE));
            round.getMessageFromXPP(xpp);
            rounds.add(round);
        }
    }
    


}
