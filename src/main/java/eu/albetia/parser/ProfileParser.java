/*
 * Requests a user profile from user/profile and parses the XML reply into a Profile. The
 * constructor hands params to the superclass and logs the endpoint and the parameters. parse
 * fetches the body through getContent and passes it to parseXml.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.Profile;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProfileParser extends AlbetiaParser {

	public static final String PARAM_ID="id";

    public ProfileParser(Map<String, String> params, String sessionID)
    {
    		super("http://api.albetia.eu/user/profile", params,sessionID,GET);
            // Logs the fixed URL and every parameter at verbose level. params must be non-null for
            // toString.
            Log.v(this.getClass().getName(),"http://api.albetia.eu/user/profile");
            Log.v(this.getClass().getName(),params.toString());
    }

    @Override
	public Profile parse() throws AlbetiaException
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

    public Profile parseXml(String xml)throws AlbetiaException
    {
            try
            {
                    XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XmlPullParser xpp=factory.newPullParser();
                    xpp.setInput(new StringReader(xml));
                    // All three constructor arguments are null, so everything in the result comes
                    // from the XML. Pull-parser errors become "eu.albetia.parserexception" and
                    // read errors become "eu.albetia.ioexception".
                    Profile response=new Profile(null, null, null);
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
