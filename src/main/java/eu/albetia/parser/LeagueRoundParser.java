/*
 * Requests a single league round from result/leagueround and parses the reply into a LeagueRound.
 * The constructor records the league id and round id given in params. parseXml builds the
 * LeagueRound with the league id, marks it when no round id was asked for, and only then lets it
 * read itself from the pull parser. parse ties the fetch and the parse together.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.LeagueRound;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LeagueRoundParser extends AlbetiaParser {
	
	public static final String PARAM_LEAGUE_ID = "id";
	public static final String PARAM_ROUND_ID = "round";

	protected String leagueId = null;
	protected String roundId = null;
	
    /**
     * When a key is absent, its field stays null. A null league id is still passed on to the
     * LeagueRound constructor.
     */
    public LeagueRoundParser(Map<String, String> params, String sessionID) 
    {
            super("http://api.albetia.eu/result/leagueround", params,sessionID,GET);
            String _leagueId = params.get(PARAM_LEAGUE_ID);
            if (_leagueId != null) {
            	leagueId = _leagueId;
            }
            String _roundId = params.get(PARAM_ROUND_ID);
            if (_roundId != null) {
            	roundId = _roundId;
            }
    }

    @Override
    public LeagueRound parse() throws AlbetiaException 
    {
            try 
            {
                    String xml = getContent();
                    Log.v(this.getClass().getName(),"Got content");
                    return parseXml(xml);
            } 
            catch(AlbetiaException error)
            {
            	throw error;
            }
    }

	/**
	 * Pull-parser failures become AlbetiaException "eu.albetia.parserexception" and read failures
	 * become "eu.albetia.ioexception".
	 */
	public LeagueRound parseXml(String xml) throws AlbetiaException {
			try 
			{                    
                    LeagueRound round = new LeagueRound(leagueId);
                    // no round requested: flag the round as having no initial id
                    if (roundId == null) {
                    	round.setNoInitialIdFlag(true);
                    }
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XmlPullParser xpp = factory.newPullParser();
                    xpp.setInput(new StringReader(xml));
                    // The flag is set before reading, so it is already in place while the round
                    // parses. For example, params {"id":"7"} gives LeagueRound("7") with the flag
                    // on, and {"id":"7","round":"3"} leaves it off.
                    round.getMessageFromXPP(xpp);
                    return round;
			}
			catch(XmlPullParserException error) 
			{
			    throw new AlbetiaException(error,"eu.albetia.parserexception",null);
			} 
			catch (IOException error)
			{
			    throw new AlbetiaException(error,"eu.albetia.ioexception",null);
			}
	}    
}
