/*
 * Fetches the user's suggested friends with a GET on user/suggestedfriendlist and parses the XML
 * reply into a SuggestedFriendList sized by pageSize.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.SuggestedFriendList;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SuggestedFriendListParser extends AlbetiaParser {
    
    public static final String TYPE_SUGGESTEDFRIENDLIST = "user/suggestedfriendlist";
    /**
     * Hides the base class constant of the same name and value.
     */
    public static final String PARAM_PAGESIZE = "pagesize";

    
    /**
     * Passed to the SuggestedFriendList constructor in parseXml. It is public, so a caller can
     * change it before parse(). This class never adds it to the request parameters.
     */
    public int pageSize = 10;

    
    public SuggestedFriendListParser(Map<String, String> parameters, String sessionId) {
        super("http://api.clubfeed.example/" + TYPE_SUGGESTEDFRIENDLIST, parameters, sessionId, GET);
    }
    
    /**
     * Rethrows AlbetiaException unchanged; the catch adds no handling.
     */
    @Override
    public SuggestedFriendList parse() throws AlbetiaException {
        try 
        {
            String content = getContent();
            Log.v(this.getClass().getName(), "Got content");
            return parseXml(content);
        }
        catch(AlbetiaException e) {
            throw e;
        }
    }
 
    public SuggestedFriendList parseXml(String content) throws AlbetiaException
    {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput( new StringReader(content) );
            
            // A new list is built on each call, so repeated parses never share state.
            SuggestedFriendList suggestedfriendList = new SuggestedFriendList(pageSize);
            suggestedfriendList.getMessageFromXPP(xpp);
            return suggestedfriendList;
            
        } catch (XmlPullParserException e) {
            throw new AlbetiaException(e, "eu.albetia.parserexception", null);
        } catch (IOException e) {
            throw new AlbetiaException(e, "eu.albetia.ioexception", null);
        }
    }
}
