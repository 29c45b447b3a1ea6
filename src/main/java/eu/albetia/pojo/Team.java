/*
 * One team, parsed from a team element whose id, avatarid, short and primary attributes are
 * mapped. The three constructors share the no-arg setup, and the two one-argument ones can
 * pre-fill cv with either the owning user id or the league. The unique id is the MD5 of the team
 * id string and is logged each time it is computed.
 */
package eu.albetia.pojo;

import eu.albetia.util.Log;
import eu.albetia.util.MD5;

public class Team extends ContentValuesBasedPojo {
    
    public static final String SQL_TABLE_TEAM = "team";
    
    public static final String VALUE_TEAMS = "teams";
    public static final String VALUE_TEAM = "team";    
    public static final String VALUE_ID = "id";
    public static final String VALUE_SHORT = "short";
    public static final String VALUE_LEAGUE = "league";
    public static final String VALUE_NAME = "name";
    public static final String VALUE_AVATARID = "avatarid";
    public static final String VALUE_PRIMARY = "primary";
    public static final String VALUE_FROMUSERID = "fromuserid";
    
    
    public static final String[] stringValues = new String[] {
        VALUE_TEAM,
        VALUE_ID,
        VALUE_SHORT,
        VALUE_LEAGUE,
        VALUE_NAME
    };
    
    public static final String[] intValues = new String[] {
        VALUE_AVATARID,
        VALUE_FROMUSERID
    };
    
    public Team() {
        super();
        attributeMapping.put(VALUE_TEAM, new String[]{VALUE_ID, VALUE_AVATARID, VALUE_SHORT, VALUE_PRIMARY});
        closingTags.add(VALUE_TEAM);
    }
    
    /**
     * A null argument leaves fromuserid out of cv entirely. A bare null literal won't compile,
     * because both the Integer and the String constructor match it, so cast it.
     */
    public Team(Integer fromProfile) {
        this();
        if (fromProfile != null) {
            cv.put(VALUE_FROMUSERID, fromProfile);
        }
    }

    /**
     * Teams uses this to tag each parsed team with its league; null leaves league unset.
     */
    public Team(String league) {
        this();
        if (league != null) {
            cv.put(VALUE_LEAGUE, league);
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
        return SQL_TABLE_TEAM;
    }
    
    
    
    @Override
    public String generateUniqueId() {
        String uniqueId = MD5.md5(cv.getAsString(VALUE_ID));
        Log.v(getClass().getName(), "ID: " + uniqueId);
        return uniqueId;
    }
}
