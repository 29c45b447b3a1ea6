/*
 * Requests a profile status from user/profilestatus and parses the XML reply into a ProfileStatus.
 * The constructor passes params on unchanged.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.ProfileStatus;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProfileStatusParser extends AlbetiaParser {

	/**
	 * Key names for callers who build params. They are not read here and reach the request only
	 * through params.
	 */
	public static final String PARAM_ID="id";
	public static final String PARAM_GUEST="guest";

    public ProfileStatusParser(Map<String, String> params, String sessionID)
    {
            super("http://api.albetia.eu/user/profilestatus", params,sessionID,GET);
    }

    @Override
	public ProfileStatus parse() throws AlbetiaException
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
	 * An empty ProfileStatus fills itself from a namespace-aware pull parser. Failures are wrapped
	 * in AlbetiaException with the parser or I/O key.
	 */
	public ProfileStatus parseXml(String xml)throws AlbetiaException
	{
		try
		{
			XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xpp=factory.newPullParser();
			xpp.setInput(new StringReader(xml));
			ProfileStatus response=new ProfileStatus();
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
