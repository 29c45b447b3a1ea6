/*
 * Fetches a friend list or a user-search result and parses the XML reply into a FriendList. The
 * caller passes the path itself, normally TYPE_FRIENDLIST or TYPE_USERSEARCH. The constructor
 * converts the id and notificationId to Integer and keeps the filter and search text. parseXml
 * passes all four values to FriendList before it reads the namespace-aware pull parser.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.FriendList;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is used to parse the XML from the server response identifying a
 * list of friends, other players and groups.
 */
public class FriendListParser extends AlbetiaParser {

	/**
	 * Key of the id parameter.
	 */
	public static final String PARAM_ID = "id";

	public static final String PARAM_FILTER = "filter";

	public static final String PARAM_PAGE = "page";

	public static final String PARAM_PAGESIZE = "pagesize";

	public static final String PARAM_SEARCH = "search";

	/**
	 * These two constants are path suffixes added to the base address, not parameter keys.
	 */
	public static final String TYPE_FRIENDLIST = "user/friendlist";
	
	public static final String TYPE_USERSEARCH = "user/search";

	public static final String PARAM_NOTIFICATIONID = "notificationId";

	
	/**
	 * Holds the value of the filter parameter, or null when it is absent.
	 */
	protected String connexionStatus = null;

	protected String query = null;

	/**
	 * Integer rather than int, so that an absent parameter stays null.
	 */
	public Integer id;
	public Integer notificationid;
	

	/**
	 * Constructor of the class.
	 * 
	 * @param type
	 *            Path of the request, e.g. TYPE_FRIENDLIST or TYPE_USERSEARCH.
	 * @param parameters
	 *            List of parameter used.
	 * @param sessionId
	 *            Session id used for the request.
	 */
	public FriendListParser(String type, Map<String, String> parameters,
			String sessionId) {
		// type is appended to the base address as it is, so any path is accepted, not only the two
		// constants.
		super("http://api.sportsteam.example/" + type, parameters, sessionId,
				GET);
		
		String id = parameters.get(PARAM_ID);
		// Converted in the constructor, so a non-numeric id throws NumberFormatException before
		// any request is made.
		this.id = (id == null) ? null :Integer.parseInt(id);
		
		this.connexionStatus = parameters.get(PARAM_FILTER);
		this.query = parameters.get(PARAM_SEARCH);
		
		String notificationId = parameters.get(PARAM_NOTIFICATIONID);
		// Same rule as for the id: absent gives null, and text that is not a number throws.
		this.notificationid = (notificationId == null) ? null :Integer.parseInt(notificationId);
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
	public FriendList parse() throws AlbetiaException {
		try {
			// The AlbetiaException from getContent reaches the caller unchanged.
			String result = this.getContent();
			Log.v(this.getClass().getName(), "Got content");
			return this.parseXml(result);
		} catch (AlbetiaException te) {
			throw te;
		}
	}

	/**
	 * Takes the result string and calls a PullParser on it then returns a list
	 * of Friends, and their status.
	 * 
	 * @param result
	 *            : String with xml to parse.
	 * @return FriendList with the parsed xml content.
	 * @throws AlbetiaException
	 *             : if a parsing error occurs.
	 */
	public FriendList parseXml(String result) throws AlbetiaException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(result));

			// The argument order is id, search text, filter, notification id, which is not the
			// order in which the constructor sets them.
			FriendList friendList = new FriendList(this.id, this.query,
					this.connexionStatus, this.notificationid);

			friendList.getMessageFromXPP(xpp);

			return friendList;
		} catch (XmlPullParserException e) {
			// XML errors use the parserexception key and read errors use ioexception.
			throw new AlbetiaException(e, "eu.albetia.parserexception",
					null);
		} catch (IOException e) {
			throw new AlbetiaException(e, "eu.albetia.ioexception", null);
		}
	}

}
