/*
 * Fetches the user's e-mail settings with a GET and builds an EmailSettings object from the XML
 * reply. parse logs the body and then passes it to parseXml. parseXml reads the body with a
 * namespace-aware pull parser, and EmailSettings fills itself from that parser. Parser and read
 * errors are wrapped in AlbetiaException.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.EmailSettings;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is used to parse the XML from the server response identifying the
 * e-mail settings of the user, using the Pull method.
 */
public class EmailPreferencesParser extends AlbetiaParser {

	public static final String PARAM_VERSIONS = "version";

	/**
	 * Constructor of the class.
	 * 
	 * @param parameters
	 *            List of parameter used.
	 * @param sessionId
	 *            Session id used for the request.
	 */
	public EmailPreferencesParser(Map<String, String> parameters, String sessionId) {
		super("http://api.sportsteam.example/user/emailsettings",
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
	public EmailSettings parse() throws AlbetiaException {
		try {
			// An AlbetiaException from the request passes straight to the caller.
			String result = this.getContent();
			Log.v(this.getClass().getName(), "Got content");
			// The whole response body goes to the verbose log, after the marker line.
			Log.v(this.getClass().getName(), result);
			return this.parseXml(result);
		} catch (AlbetiaException te) {
			throw te;
		}
	}

	/**
	 * Takes the result string and calls a PullParser on it then returns an
	 * EmailSettings element.
	 * 
	 * @param result
	 *            : String with xml to parse.
	 * @return EmailSettings with the parsed xml content.
	 * @throws AlbetiaException
	 *             : if a parsing error occurs.
	 */
	public EmailSettings parseXml(String result) throws AlbetiaException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();

			xpp.setInput(new StringReader(result));

			// Created with no arguments; unlike most parsers here, it is given no request values
			// before reading.
			EmailSettings emailSettings = new EmailSettings();

			emailSettings.getMessageFromXPP(xpp);

			return emailSettings;
		} catch (XmlPullParserException e) {
			// XML errors use the parserexception key and read errors the ioexception key, with the
			// cause kept.
			throw new AlbetiaException(e, "eu.albetia.parserexception",
					null);
		} catch (IOException e) {
			throw new AlbetiaException(e, "eu.albetia.ioexception", null);
		}
	}

}
