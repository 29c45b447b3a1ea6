/*
 * Fetches one of six match-result XML replies from the api.albetia.eu service and turns it into a
 * Games object. A single type index picks both the endpoint path and the request method. The
 * constructor copies the date, league, team, method and teammatch parameters into fields, and
 * parseXml later hands them to Games, so the result carries the query it answered. Call parse
 * after construction to fetch and parse in one step, or call parseXml on XML that is already in
 * hand.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.Games;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GameParser extends AlbetiaParser {

	public static final int TYPE_GAMECOMMENT = 1;
	public static final int TYPE_GAMEEVENT = 2;
	public static final int TYPE_TEAMMATCHLIST = 3;
	public static final int TYPE_LEAGUEMATCHLIST = 4;
	public static final int TYPE_MATCHPLAYERLIST = 5;
	public static final int TYPE_LIVE = 0;
	// endpoint paths, indexed by the TYPE_ constants
	private static final String[] TYPE_URLS = { "result/dailymatchlist",
			"result/matchcomments", "result/match", "result/matchlist",
			"result/leaguematchlist", "result/matchplayerlist" };
	/**
	 * Read with the same index as TYPE_URLS, so both arrays must keep six entries in the order of
	 * the TYPE_ constants.
	 */
	private static final int[] TYPE_METHODS = new int[6];

	public static final String PARAM_METHOD = "method";
	public static final String PARAM_DATE = "date";
	public static final String PARAM_LEAGUE = "league";
	public static final String PARAM_TEAM = "team";
	public static final String PARAM_TEAMMATCH = "teammatch";
	public static final String PARAM_ID = "id";
	public static final String PARAM_PAGE = "page";
	public static final String PARAM_PAGESIZE = "pagesize";
	
	protected String date = null;
	protected String league = null;
	protected String team = null;
	protected String method = null;
	protected String teammatch = null;

	/**
	 * type must be 0 to 5, or the array lookup throws before the superclass is built. params must
	 * be non-null, and any key missing from it leaves its field null.
	 */
	public GameParser(int type, Map<String, String> params, String sessionID) {
		super("http://api.albetia.eu/" + TYPE_URLS[type], params,
				sessionID, TYPE_METHODS[type]);
		date = params.get(PARAM_DATE);
		league = params.get(PARAM_LEAGUE);
		team = params.get(PARAM_TEAM);
		method = params.get(PARAM_METHOD);
		teammatch = params.get(PARAM_TEAMMATCH);
	}

	@Override
	public Games parse() throws AlbetiaException {
		try {
			String xml = getContent();
			Log.v(this.getClass().getName(), "Got content");
			return parseXml(xml);
		} catch (AlbetiaException error) {
			throw error;
		}
	}

	/**
	 * If the pull parser fails, including when the factory is created, the error becomes an
	 * AlbetiaException keyed "eu.albetia.parserexception". A read failure becomes one keyed
	 * "eu.albetia.ioexception". Games is built with null as its first argument, followed by the
	 * five values taken from params.
	 */
	public Games parseXml(String xml) throws AlbetiaException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(xml));
			Games games = new Games(null, league, team, date, method, teammatch);
			games.getMessageFromXPP(xpp);
			return games;
		} catch (XmlPullParserException error) {
			throw new AlbetiaException(error,
					"eu.albetia.parserexception", null);
		} catch (IOException error) {
			throw new AlbetiaException(error,
					"eu.albetia.ioexception", null);
		}
	}
}
