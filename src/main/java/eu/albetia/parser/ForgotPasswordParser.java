/*
 * Sends a forgot-password request and reads the XML reply into a SimpleResponse. parse gets the
 * body through getContent and passes it to parseXml. parseXml sets up a namespace-aware pull
 * parser over the text and lets SimpleResponse fill itself. Parser and read errors are wrapped in
 * AlbetiaException, and request errors pass through.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.SimpleResponse;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ForgotPasswordParser extends AlbetiaParser {

	/**
	 * Constructor of the class.
	 * 
	 * @param parameters
	 *            List of parameter used.
	 * @param sessionId
	 *            Session id used for the request.
	 */
	public ForgotPasswordParser(Map<String, String> parameters, String sessionId) {
		// Uses GET, whereas ChangePasswordParser sends its request with POST. Every field comes
		// from the parameter map.
		super("http://api.sportsteam.example/auth/forgotpw", parameters,
				sessionId, GET);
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
	public SimpleResponse parse() throws AlbetiaException {
		try {
			// A failed request ends the call here with the AlbetiaException from getContent.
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
	public SimpleResponse parseXml(String result) throws AlbetiaException {
		try {
			// A new factory and parser are made on every call, so calls share no parser state.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			// Add the XML as input
			xpp.setInput(new StringReader(result));
			// Object used to store the parsed response
			SimpleResponse response= new SimpleResponse();

			// Fill the object with the information from the XML.
			response.getMessageFromXPP(xpp);
			// Returns the concrete SimpleResponse type, not the base Response that
			// ChangePasswordParser declares.
			return response;

		} catch (XmlPullParserException e) {
			// The XML error is kept as the cause under the parserexception key.
			throw new AlbetiaException(e, "eu.albetia.parserexception",
					null);
		} catch (IOException e) {

			throw new AlbetiaException(e, "eu.albetia.ioexception", null);
		}
	}

}
