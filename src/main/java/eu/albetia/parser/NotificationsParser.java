/*
 * Requests the user's notifications from user/notification and parses the XML reply into a
 * Notifications object. The constructor passes params to the superclass without reading any key
 * itself. parse logs before and after the fetch and then hands the body to parseXml.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.Notifications;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class NotificationsParser extends AlbetiaParser {

	/**
	 * Key name for callers who build params. This class never reads it, and it only reaches the
	 * request through params.
	 */
	public static final String PARAM_SHOWALL="showall";

    public NotificationsParser(Map<String, String> params, String sessionID)
    {
            super("http://api.albetia.eu/user/notification", params,sessionID,GET);
    }

    @Override
    public Notifications parse() throws AlbetiaException
    {
            try
            {
                // The log lines around getContent show whether the fetch returned.
                Log.v(this.getClass().getName(), "Before Notifications content");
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
     * The empty Notifications is created first, then fills itself from a namespace-aware pull
     * parser. Failures are wrapped in AlbetiaException with the parser or I/O key.
     */
    public Notifications parseXml(String xml)throws AlbetiaException
    {
            try
            {
                    Notifications response=new Notifications();
                    XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    XmlPullParser xpp=factory.newPullParser();
                    xpp.setInput(new StringReader(xml));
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
