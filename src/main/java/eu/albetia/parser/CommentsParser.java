/*
 * Fetches the comments of a message, an album file, a feed item or an event, and parses the XML
 * reply into Comments. The type selects the path and HTTP method from two parallel arrays. It is
 * also stored with the optional id so that Comments receives both. parse gets the body through
 * getContent. parseXml runs a namespace-aware pull parser over that text and lets Comments read
 * itself.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.Comments;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is a parser used to get all different elements that are specific
 * to a Comment.
 * 
 */
public class CommentsParser extends AlbetiaParser {

	/**
	 * Type of the parser.
	 */
	public static final int TYPE_MESSAGECOMMENT = 0;

	/**
	 * Type of the parser.
	 */
	public static final int TYPE_ALBUMITEMCOMMENT = 1;

	/**
	 * Type of the parser.
	 */
	public static final int TYPE_FEEDITEMCOMMENT = 2;

	/**
	 * Type of the parser.
	 */
	public static final int TYPE_EVENTITEMCOMMENT = 3;

	/**
	 * List of urls used to get the elements of the parser.
	 */
	private static final String[] TYPE_URLS = { "message/messagecomments",
			"media/albumfilecomments", "feed/feedcomments",
			"user/eventcomments", };

	/**
	 * List of methods used to get the elements from the server.
	 */
	private static final int[] TYPE_METHODS = { GET, GET, GET, GET };

	/** Key of the page parameter. */
	public static final String PARAM_PAGE = "page";

	/** Id of a feed. */
	public static final String PARAM_FEEDID = "feedid";

	/** Key used to do something with a Comment. */
	public static final String PARAM_ID = "id";

	/** Type of the parser. */
	private int type = TYPE_MESSAGECOMMENT;

	/**
	 * Id used to get information.
	 */
	protected String id;

	/**
	 * Constructor of the class.
	 * 
	 * @param type
	 *            Used to chose which element to get from the server.
	 * @param parameters
	 *            List of parameter used.
	 * @param sessionId
	 *            Session id used for the request.
	 */
	public CommentsParser(int type, Map<String, String> parameters, String sessionId) {
		// type must be 0 to 3, because it indexes TYPE_URLS and TYPE_METHODS. Adding a type means
		// adding an entry to both arrays at the same index, otherwise the lookup throws
		// ArrayIndexOutOfBoundsException.
		super("http://api.sportsteam.example/" + TYPE_URLS[type], parameters,
				sessionId, TYPE_METHODS[type]);
		// Without an id parameter the field stays null, and Comments is given null.
		if (parameters.get(PARAM_ID) != null) {
			this.id = parameters.get(PARAM_ID);
		}
		// Kept so that parseXml can pass the same type index to Comments.
		this.type = type;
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
	public Comments parse() throws AlbetiaException {
		try {
			// A failed request ends here with the AlbetiaException from getContent, before any
			// parsing.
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
	public Comments parseXml(String result) throws AlbetiaException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(result));

			// Comments receives this request's type and id before it reads the XML.
			Comments comments = new Comments(this.type, this.id);

			comments.getMessageFromXPP(xpp);

			return comments;

		} catch (XmlPullParserException e) {
			// The cause is kept inside the AlbetiaException under the parserexception key.
			throw new AlbetiaException(e, "eu.albetia.parserexception",
					null);
		} catch (IOException e) {
			throw new AlbetiaException(e, "eu.albetia.ioexception", null);
		}
	}

}
