/*
 * Requests a team's player list from result/teamplayerlist and parses the XML reply into
 * PlayerProfiles. The constructor takes the team id from the "id" parameter, and parseXml gives
 * that id to PlayerProfiles before the object reads itself from the pull parser.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.PlayerProfiles;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PlayerProfilesParser extends AlbetiaParser {

	/**
	 * Single-letter position codes offered to callers as values for the "pos" parameter. They are
	 * not read in this class.
	 */
	public static final String POS_GOALKEEPER="g";
	public static final String POS_DEFENDER="d";
	public static final String POS_MIDFIELD="m";
	public static final String POS_FORWARD="f";
	public static final String POS_SUBSTITUTE="s";

	public static final String PARAM_POS="pos";
	public static final String PARAM_TEAMID="id";

	protected final String teamId;
	

	public PlayerProfilesParser(Map<String, String> params, String sessionID)
	{
			super("http://api.albetia.eu/result/teamplayerlist", params,sessionID,GET);
			// Null when params has no "id" key. params must be non-null.
			teamId=params.get(PARAM_TEAMID);
	}

	@Override
	public PlayerProfiles parse() throws AlbetiaException
	{
			try
			{
					String xml=getContent();
					Log.v(this.getClass().getName(),"Got content");
					return parseXml(xml);
			}
			catch(AlbetiaException error)
			{
					throw error;
			}
	}

	/**
	 * Pull-parser errors become AlbetiaException "eu.albetia.parserexception" and read errors
	 * become "eu.albetia.ioexception".
	 */
	public PlayerProfiles parseXml(String xml)throws AlbetiaException
	{
			try
			{
					XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp=factory.newPullParser();
					xpp.setInput(new StringReader(xml));
					PlayerProfiles response=new PlayerProfiles(teamId);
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
