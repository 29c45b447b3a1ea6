/*
 * Requests a league table from result/leaguetable and parses the XML reply into a LeagueTable. The
 * constructor takes the league id from the "id" parameter. parseXml creates the table with that
 * id, then lets it fill itself from a namespace-aware pull parser.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.LeagueTable;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LeagueTableParser extends AlbetiaParser {

    public static final String PARAM_ID="id";
    protected final String leagueId;

    /**
     * leagueId is null when params has no "id" key. params must be non-null.
     */
    public LeagueTableParser(Map<String, String> params, String sessionID) 
    {
            super("http://api.albetia.eu/result/leaguetable", params,sessionID,GET);
            leagueId=params.get(PARAM_ID);
    }

    @Override
	public LeagueTable parse() throws AlbetiaException 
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
	 * The table is created before the parser, so the league id is set before any XML is read.
	 * Pull-parser errors become "eu.albetia.parserexception" and read errors become
	 * "eu.albetia.ioexception", both wrapped in AlbetiaException.
	 */
	public LeagueTable parseXml(String xml)throws AlbetiaException 
	{
		try 
		{
			LeagueTable table = new LeagueTable(leagueId);
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xml));
			table.getMessageFromXPP(xpp);
			return table;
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
