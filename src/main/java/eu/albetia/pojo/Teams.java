/*
 * Collects the team elements inside a teams element for one league and writes them through the
 * content resolver. It has no keys, table or unique id of its own. parseSpecific makes a Team
 * tagged with the league for each team start tag and then defers to the base class. persist
 * bulk-inserts the ContentValues of every team and notifies the same URI.
 */
package eu.albetia.pojo;

import android.content.Context;
import android.net.Uri;

import eu.albetia.util.DBUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Teams extends ContentValuesBasedPojo {
 
    
    public static final String VALUE_TEAMS = "teams";
    public static final String VALUE_TEAM = "team";

    public final List<Team> teams = new ArrayList<Team>();
    protected String leagueId = null;
    
    public Teams(String leagueId) {
        super();
        closingTags.add(VALUE_TEAMS);
        this.leagueId = leagueId;
    }
    
    @Override
    public String[] getStringValues() {
        return null;
    }

    @Override
    public String[] getIntValues() {
        return null;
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
    public String generateUniqueId() {
        return null;
    }

    
    @Override 
    public Uri persist(Context ctx) {
        Uri uri = super.persist(ctx);
        // The league id is appended as text, so a null leagueId yields the path team/null.
        ctx.getContentResolver().bulkInsert(Uri.parse("content://eu.albetia.provider/team/" + leagueId), DBUtil.getCVArrayFromCVBasedPojos(teams));
        ctx.getContentResolver().notifyChange(Uri.parse("content://eu.albetia.provider/team/" + leagueId), null);
        return uri;
    }

    @Override
    public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {
        if ((xpp.getEventType() == XmlPullParser.START_TAG) && (xpp.getName().equals(Team.VALUE_TEAM))) {
            Team team = new Team(leagueId);
            team.getMessageFromXPP(xpp);
            teams.add(team);
        }
        // Runs for every event, not just for team tags, so the base class handling still applies.
        super.parseSpecific(xpp);
    }
}
