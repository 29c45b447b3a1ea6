/*
 * Fetches the file list of one album and parses the XML reply into a Files object. The constructor
 * keeps the id parameter as the album id. parse gets the body through getContent. parseXml
 * converts the id to an int and lets Files read itself from a namespace-aware pull parser.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.Files;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * This class is a parser used to get all different elements that are specific
 * to a file.
 * 
 * One file may be a picture or videos.
 */
public class FilesParser extends AlbetiaParser {

	/** key used to select an Album. */
	public static final String PARAM_ID = "id";

	/** This is the Album Id. */
	protected final String albumId;

	/**
	 * Constructor of the class.
	 * 
	 * @param parameters
	 *            List of parameter used.
	 * @param sessionId
	 *            Session id used for the request.
	 */
	public FilesParser(Map<String, String> parameters, String sessionId) {
		// Always a GET to the album file list path; this parser has no type choice.
		super("http://api.sportsteam.example/media/albumfilelist",
				parameters, sessionId, GET);
		// Read from the map once here, so later changes to the map do not affect this parser.
		this.albumId = parameters.get(PARAM_ID);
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
	public Files parse() throws AlbetiaException {
		try {
			// A failed request ends the call with the AlbetiaException from getContent.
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
	public Files parseXml(String result) throws AlbetiaException {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(new StringReader(result));

			// albumId must be decimal text such as "5". If it is null or non-numeric, parseInt
			// throws NumberFormatException, which neither catch below turns into an
			// AlbetiaException.
			Files files = new Files(Integer.parseInt(this.albumId));

			files.getMessageFromXPP(xpp);

			return files;
		} catch (XmlPullParserException e) {
			// Only XML and IO errors are converted here, each under its own message key.
			throw new AlbetiaException(e, "eu.albetia.parserexception",
					null);
		} catch (IOException e) {
			throw new AlbetiaException(e, "eu.albetia.ioexception", null);
		}
	}

}
