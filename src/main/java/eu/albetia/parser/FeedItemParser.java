/*
 * Fetches team news, league news or a single news item and turns the XML reply into FeedItems. The
 * type index picks the path and method. The constructor copies the league, team, feed id and item
 * id from the parameters, and each of them may be null. parseXml gives the four values to
 * FeedItems and then lets it read a namespace-aware pull parser over the fetched text.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.FeedItems;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is a parser used to get all different elements that are specific
 * to a Feed Item, News.
 */
public class FeedItemParser extends AlbetiaParser {

	/**
	 * Type of the parser.
	 */
	public static final int TYPE_TEAMNEWS = 0;

	/**
	 * Type of the parser.
	 */
	public static final int TYPE_LEAGUENEWS = 1;

	/**
	 * Type of the parser.
	 */
	public static final int TYPE_FEEDITEM = 2;

	/**
	 * List of urls used to get the elements of the parser.
	 */
	private static final String[] TYPE_URLS = { "feed/teamnews",
			"feed/leaguenews", "feed/newsitem" };

	/**
	 * List of methods used to get the elements from the server.
	 */
	private static final int[] TYPE_METHODS = { GET, GET, GET };

	public static final String PARAM_LEAGUE = "league";

	public static final String PARAM_TEAM = "team";

	public static final String PARAM_LANG = "lang";
	
	public static final String PARAM_FEEDID = "feedid";

	public static final String PARAM_PAGE = "page";

	/**
	 * The item id uses the key "id"; it is separate from PARAM_FEEDID, which uses "feedid".
	 */
	public static final String PARAM_FEEDITEMID = "id";

	/**
	 * Id of a League.
	 */
	protected String leagueId;

	/**
	 * Id of a Team.
	 */
	protected String teamId;

	/**
	 * Id of a Feed News.
	 */
	protected String feedId;

	/**
	 * Id of an Item.
	 */
	protected String feedItemId;

	/**
	 * Constructor of the class.
	 * 
	 * @param type
	 *            Used to know which element to get from the server.
	 * @param parameters
	 *            List of parameter used.
	 * @param sessionId
	 *            Session id used for the request.
	 */
	public FeedItemParser(int type, Map<String, String> parameters, String sessionId) {
		// type must be 0 to 2 (TYPE_TEAMNEWS, TYPE_LEAGUENEWS or TYPE_FEEDITEM), because it
		// indexes both arrays. A new type needs a path and a method at the same index.
		super("http://api.sportsteam.example/" + TYPE_URLS[type], parameters,
				sessionId, TYPE_METHODS[type]);
		// Plain lookups from the map: an absent key leaves its field null, and FeedItems then
		// receives null for it.
		this.leagueId = parameters.get(PARAM_LEAGUE);
		this.teamId = parameters.get(PARAM_TEAM);
		this.feedId = parameters.get(PARAM_FEEDID);
		this.feedItemId = parameters.get(PARAM_FEEDITEMID);
	}

	/**
	 * Get the model object by contacting a remote HTTP (GET) service.
	 * 
	 * @return a POJO representation of the response document
	 * @throws AlbetiaException
	 *             HTTP related error cases (mostly, response status other than
	 *             200). Messages of the exception will provide details on the
	 *             type of failure.
	 */
	public FeedItems parse() throws AlbetiaException {
		try {
			// getContent does the request, and its AlbetiaException is passed on unchanged.
			String result = this.getContent();
			Log.v(this.getClass().getName(), "Got content");
			return this.parseXml(result);
		} catch (AlbetiaException te) {
			throw te;
		}
	}

	/**
	 * Get the information sent by the server from an XML message and store
	 * them in an object, then return it.
	 * 
	 * @param result
	 *            XML content to get the information from.
	 * @return Object which contains all the different information got from
	 *         the server.
	 * @throws AlbetiaException
	 *             If an error happens.
	 */
	public FeedItems parseXml(String result) throws AlbetiaException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			// The fetched text is the only input, and the reader is used once per call.
			xpp.setInput(new StringReader(result));
			// Object used to store the parsed feed items
			FeedItems feedItems = new FeedItems(this.leagueId, this.teamId,
					this.feedId, this.feedItemId);
			// Fill the object with the information from the XML
			feedItems.getMessageFromXPP(xpp);
			// The four ids are handed over in the order league, team, feed, item, which FeedItems'
			// constructor must match.
			return feedItems;
		} catch (XmlPullParserException e) {
			// Pull-parser errors are wrapped under the parserexception key, and read errors under
			// ioexception.
			throw new AlbetiaException(e, "eu.albetia.parserexception",
					null);
		} catch (IOException e) {
			throw new AlbetiaException(e, "eu.albetia.ioexception", null);
		}
	}

}
