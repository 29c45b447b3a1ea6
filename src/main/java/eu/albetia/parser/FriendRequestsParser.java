/*
 * Fetches the user's list of friend requests with a GET and parses the XML reply into
 * FriendRequests. parse gets the text through getContent and passes it to parseXml. parseXml
 * builds a namespace-aware pull parser and lets an empty FriendRequests fill itself from it. XML
 * and read errors come back as AlbetiaException with the cause kept.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.FriendRequests;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class allows to get the list of friend requests of the user.
 */
public class FriendRequestsParser extends AlbetiaParser {

	public boolean isReceived = true;

	/**
	 * The page key is only a name for the caller's map; this class never reads it.
	 */
	public static final String PARAM_PAGE = "page";

	/**
	 * Constructor of the class.
	 * 
	 * @param parameters
	 *            List of parameter used.
	 * @param sessionId
	 *            Session id used for the request.
	 */
	public FriendRequestsParser(Map<String, String> parameters, String sessionId) {
		// A fixed path with GET, so the parameter map alone changes what is requested.
		super("http://api.sportsteam.example/user/friendrequestlist",
				parameters, sessionId, GET);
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
	public FriendRequests parse() throws AlbetiaException {
		try {
			// A failed request stops here with the AlbetiaException from getContent, so no parsing
			// is tried.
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
	public FriendRequests parseXml(String result) throws AlbetiaException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(result));

			// Object used to store the parsed friend requests.
			FriendRequests friendRequests = new FriendRequests();

			// Add the information into the object.
			friendRequests.getMessageFromXPP(xpp);

			// FriendRequests is built with no request values, so everything it holds comes from
			// the reply.
			return friendRequests;
		} catch (XmlPullParserException e) {
			throw new AlbetiaException(e, "eu.albetia.parserexception",
					null);
		} catch (IOException e) {
			// Read errors are wrapped under the ioexception key, as in the other parsers.
			throw new AlbetiaException(e, "eu.albetia.ioexception", null);
		}
	}

}
