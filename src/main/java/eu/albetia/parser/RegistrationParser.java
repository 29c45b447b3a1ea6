/*
 * Sends a registration request to auth/register and parses the XML reply into a SimpleResponse. It
 * is the only parser in this package built with POST rather than GET.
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

public class RegistrationParser extends AlbetiaParser {
	
	public RegistrationParser(Map<String, String> params, String sessionID) {
		super("http://api.albetia.eu/auth/register", params, sessionID, POST);
	}

	@Override
	public SimpleResponse parse() throws AlbetiaException {
		try {
			String xml = getContent();
			Log.v(this.getClass().getName(), "Got content");
			// Fetch errors from getContent pass through unchanged.
			return parseXml(xml);
		} catch (AlbetiaException error) {
			throw error;
		}
	}

	/**
	 * The SimpleResponse starts empty and fills itself from the pull parser. Pull-parser failures
	 * become AlbetiaException "eu.albetia.parserexception" and read failures become
	 * "eu.albetia.ioexception".
	 */
	public SimpleResponse parseXml(String xml) throws AlbetiaException {
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
				xpp.setInput(new StringReader(xml));
				SimpleResponse response = new SimpleResponse();
				response.getMessageFromXPP(xpp);
				return response;
			} catch (XmlPullParserException error) {
				throw new AlbetiaException(error,
						"eu.albetia.parserexception", null);
			}
			catch (IOException error) {
				throw new AlbetiaException(error,
						"eu.albetia.ioexception", null);
			}
	}

}
