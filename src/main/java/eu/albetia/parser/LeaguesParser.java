/*
 * Requests the league list from result/leaguelist and parses the XML reply into a Leagues object.
 * The constructor reads the topleague and registerableonly parameters into final fields. parseXml
 * passes the top-league value to the Leagues constructor before the object reads itself from the
 * pull parser.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.Leagues;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LeaguesParser extends AlbetiaParser {

	public static final String PARAM_TOPLEAGUE="topleague";
	public static final String PARAM_REGISTERABLE="registerableonly";
	protected final String topLeague;
	protected final String registerable;


	/**
	 * Either field is null when its key is missing from params, which must be non-null.
	 */
	public LeaguesParser(Map<String, String> params, String sessionID)
	{
			super("http://api.albetia.eu/result/leaguelist", params,sessionID,GET);
			topLeague=params.get(PARAM_TOPLEAGUE);
			registerable=params.get(PARAM_REGISTERABLE);
	}

	@Override
	public Leagues parse() throws AlbetiaException
	{
		try
		{
			String xml=getContent();
			Log.v(this.getClass().getName(),"Got content");
			// The full response body is written to the verbose log.
			Log.v(this.getClass().getName(), xml);
			return parseXml(xml);
		}
		catch(AlbetiaException error)
		{
			throw error;
		}
	}

	/**
	 * topLeague may be null, and it is passed to Leagues as is. Parser and read failures are
	 * wrapped in AlbetiaException with the keys "eu.albetia.parserexception" and
	 * "eu.albetia.ioexception".
	 */
	public Leagues parseXml(String xml)throws AlbetiaException
	{
		try
		{
			XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp=factory.newPullParser();
			xpp.setInput(new StringReader(xml));
			Leagues response=new Leagues(topLeague);
			response.getMessageFromXPP(xpp);
			return response;

		}
		catch(XmlPullParserException error)
		{
			throw new AlbetiaException(error,"eu.albetia.parserexception",null);
		} catch (IOException error)
		{
			throw new AlbetiaException(error,"eu.albetia.ioexception",null);
		}
	}

}
