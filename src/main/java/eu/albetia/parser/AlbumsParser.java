/*
 * Fetches a user's album list and turns the XML reply into an Albums object. The constructor takes
 * the path and HTTP method for the given type and keeps the id parameter. parse gets the body
 * through the superclass's getContent and passes it to parseXml. parseXml sets up a
 * namespace-aware pull parser over the text and lets Albums read itself from it. XML and IO errors
 * become AlbetiaException with a message key, and the original error is kept as the cause.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.Albums;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is a parser used to get all different elements that are specific
 * to an Album.
 * 
 */
public class AlbumsParser extends AlbetiaParser {

	/**
	 * Type of the parser.
	 */
	public static final int TYPE_ALBUMLIST = 0;

	/**
	 * List of urls used to get the elements of the parser.
	 */
	private static final String[] TYPE_URLS = { "media/albumlist" };

	/**
	 * List of methods used to get the elements from the server.
	 */
	private static final int[] TYPE_METHODS = { GET };

	/** Id of the user whose albums are requested. */
	public static final String PARAM_ID = "id";

	public static final String PARAM_TYPE = "type";

	/** Id used to know which element to get. */
	protected final String userId;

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
	public AlbumsParser(int type, Map<String, String> parameters, String sessionId) {
		// type indexes TYPE_URLS and TYPE_METHODS in parallel, so only TYPE_ALBUMLIST (0) is
		// valid. Any other value throws ArrayIndexOutOfBoundsException while the super arguments
		// are evaluated.
		super("http://api.sportsteam.example/" + TYPE_URLS[type], parameters,
				sessionId, TYPE_METHODS[type]);
		// Null when the map has no id. The value is only used later, in parseXml.
		userId = parameters.get(PARAM_ID);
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
	public Albums parse() throws AlbetiaException {
		try {
			// An AlbetiaException from the fetch passes through unchanged, so nothing is parsed
			// after a failed request.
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
	public Albums parseXml(String result) throws AlbetiaException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(result));

			// The id must be decimal text such as "17". A missing or non-numeric id makes parseInt
			// throw NumberFormatException, which neither catch below handles.
			Albums albums = new Albums(Integer.parseInt(this.userId));

			albums.getMessageFromXPP(xpp);

			return albums;
		} catch (XmlPullParserException e) {
			// Pull-parser errors are reported under the parserexception key, keeping the cause.
			throw new AlbetiaException(e, "eu.albetia.parserexception",
					null);
		} catch (IOException e) {
			throw new AlbetiaException(e, "eu.albetia.ioexception", null);
		}
	}
}
