/*
 * Fetches a team list with a GET on result/teamlist and parses it into a Teams object tagged with
 * the league id taken from the request parameters. The single type, TYPE_GETTEAMS, indexes the
 * one-entry URL and method arrays.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.Teams;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Parses the teamlist
 *
 */
public class TeamsParser extends AlbetiaParser {

    /** types available options **/
    public static final int TYPE_GETTEAMS = 0;

    /** parameterlist**/
    public static final String PARAM_ID = "id";

    private static final String[] TYPE_URLS = new String[] {
        "result/teamlist"
    };

    private static final int[] TYPE_METHODS = new int[] {
        GET
    };

    /**
     * Copied from the id parameter at construction and handed to the Teams constructor; it stays
     * null when that key is absent.
     */
    protected String leagueId;

    public TeamsParser(int type, Map<String, String> parameters, String sessionId) {
        super("http://api.clubfeed.example/" + TYPE_URLS[type], parameters, sessionId, TYPE_METHODS[type]);

        // The parameter map must be non-null here, unlike in the base class, which accepts a null
        // map.
        if(parameters.get(PARAM_ID) != null) {
            leagueId = parameters.get(PARAM_ID);
        }
    }

    @Override
    public Teams parse() throws AlbetiaException {
        try
        {
            String content = getContent();
            Log.v(this.getClass().getName(), "Got content");
            return parseXml(content);
        }
        catch(AlbetiaException e) {
            throw e;
        }
    }
 
    /**
     * Builds a fresh Teams on each call; XML errors map to parserexception and read errors to
     * ioexception.
     */
    public Teams parseXml(String content) throws AlbetiaException
    {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput( new StringReader(content) );

            Teams teams = new Teams(leagueId);
            teams.getMessageFromXPP(xpp);

            return teams;
        } catch (XmlPullParserException e) {
            throw new AlbetiaException(e, "eu.albetia.parserexception", null);
        } catch (IOException e) {
            throw new AlbetiaException(e, "eu.albetia.ioexception", null);
        }
    }
}
