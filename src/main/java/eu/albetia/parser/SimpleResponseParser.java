/*
 * Runs one of a fixed set of simple account, friend, message, album and feed actions against the
 * API and reads the reply into a SimpleResponse. The integer type given to the constructor indexes
 * two parallel arrays: TYPE_URLS gives the endpoint path and TYPE_METHODS the request mode, and
 * both go to the base constructor. parse() then fetches the body through the inherited
 * getContent() and hands it to parseXml(). The PARAM constants are the key names callers use in
 * the parameter map.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.SimpleResponse;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SimpleResponseParser extends AlbetiaParser {
    
    /** parameterlist**/
    public static final String PARAM_NAME = "name";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_STATUS = "status";
    public static final String PARAM_AVATAR = "avatar";
    public static final String PARAM_MEMBERCARD = "memberCard";
    public static final String PARAM_MEMBERCARDOPTIONAL = "memberCardOptional";
    public static final String PARAM_TARGET = "target";
    public static final String PARAM_MESSAGE = "message";
    public static final String PARAM_CONTENT = "content";
    public static final String PARAM_COMMENT = "comment";
    public static final String PARAM_MESSAGEID = "messageId";
    public static final String PARAM_ALBUMID = "albumId";
    public static final String PARAM_FEEDID = "feedId";
    public static final String PARAM_THUMBID = "thumbId";
    public static final String PARAM_VISIBILITY = "visibility";
    public static final String PARAM_ALBUMITEMID = "albumItemId";
    public static final String PARAM_MEDIA = "media";
    public static final String PARAM_FACEBOOKID = "facebook";
    public static final String PARAM_FACEBOOKTOKEN = "facebookToken";
    public static final String PARAM_GUEST = "guest";
    public static final String PARAM_TOFRIEND = "toFriend";
    public static final String PARAM_FIRSTNAME = "firstName";
    public static final String PARAM_LASTNAME = "lastName";
    public static final String PARAM_MOBILEPHONE = "mobilePhone";
    public static final String PARAM_EMAIL = "email";
    public static final String PARAM_FEEDITEMID = "feedItemId";
    public static final String PARAM_FEEDITEMTYPE = "feedItemType";
    public static final String PARAM_CELL = "cell";
    public static final String PARAM_NOTIFICATIONID= "notificationId";
    /**
     * The game id is sent under the generic key id.
     */
    public static final String PARAM_GAMEID = "id";
    public static final String PARAM_LEAGUESETTINGS_LEAGUEID = "leagueId";
    /**
     * Shares the value enable with PARAM_EMAILSETTINGS_ENABLE, so both names put the same key into
     * the map.
     */
    public static final String PARAM_LEAGUESETTINGS_ENABLE = "enable";
    public static final String PARAM_EMAILSETTINGS_ENABLE = "enable";
    public static final String PARAM_GENDER = "gender";
    public static final String PARAM_BIRTHDATE = "dateOfBirthMillis";
    public static final String PARAM_SPECIFICHOST = "specificHost";

    /**
     * Each TYPE value is an index into TYPE_URLS and TYPE_METHODS, so values must stay within 0 to
     * 28 and in step with both arrays.
     */
    public static final int TYPE_LOGOUT = 0;
    public static final int TYPE_SETSTATUS = 1;
    public static final int TYPE_ADDFRIEND = 2;
    public static final int TYPE_REMOVEFRIEND = 3;
    public static final int TYPE_CLOSENOTIFICATION = 4;
    public static final int TYPE_CLOSEALLNOTIFICATIONS = 5;
    public static final int TYPE_UPLOADAVATAR = 6;
    public static final int TYPE_UPDATEPROFILE = 7;
    public static final int TYPE_COMMENTMESSAGE = 8;
    public static final int TYPE_COMMENTGAME = 9;
    public static final int TYPE_INVITEFRIEND = 10;
    public static final int TYPE_DELETEALBUM = 11;
    public static final int TYPE_UPLOADMEDIA = 12;
    public static final int TYPE_DELETEALBUMFILE = 13;
    public static final int TYPE_COMMENTALBUMITEM = 14;
    public static final int TYPE_SETALBUMTHUMB = 15;
    public static final int TYPE_UPDATEALBUM = 16;
    public static final int TYPE_UPDATEALBUMITEM = 17;
    public static final int TYPE_SENDMESSAGE = 18;
    public static final int TYPE_COMMENTFEEDITEM = 19;
    public static final int TYPE_COMMENTEVENTITEM = 20;
    public static final int TYPE_DELETEMESSAGE = 21;
    public static final int TYPE_CREATEALBUM = 22;
    public static final int TYPE_RESENDMAIL = 23;
    
    public static final int TYPE_UPDATELEAGUEPREFERENCES = 24;
    public static final int TYPE_INVITEFRIENDVIASMS = 25;
    
    public static final int TYPE_UPDATEEMAILPREFERENCES = 26;
	public static final int TYPE_EMAILEXISTS = 27;
	public static final int TYPE_TURNSUGGESTIONDOWN = 28;
    

    /**
     * Endpoint paths in TYPE order, appended to the API base; for example TYPE_UPLOADAVATAR, which
     * is 6, maps to user/updateavatar. Entries 16 and 17 share the path media/updatealbum, so an
     * album update and an album item update hit the same endpoint with different modes.
     */
    private static final String[] TYPE_URLS = new String[] {
        "auth/logout",
        "user/setstatus",
        "user/addfriend",
        "user/removefriend",
        "user/closenotification",
        "user/closeallnotifications",
        "user/updateavatar",
        "user/profileupdate",
        "message/commentmessage",
        "result/commentmatch",
        "user/invitefriend",
        "media/deletealbum",
        "media/uploadalbumfile",
        "media/deletealbumfile",
        "media/commentalbumitem",
        "media/setalbumthumb",
        "media/updatealbum",
        "media/updatealbum",
        "message/sendmessage",
        "feed/commentfeed",
        "user/commentevent",
        "message/deletemessage",
        "media/createalbum",
        "auth/resendregistermail",
        "user/updateleaguesettings",
        "user/invitefriendviasms",
        "user/updateemailsettings",
        "auth/emailexists",
        "user/turnsuggestedfrienddown"
    };
    
    /**
     * Request mode for each TYPE, in the same order as TYPE_URLS. For example, index 6 is
     * POST_MULTIPART so the avatar travels as an attachment, while index 16 is GET and index 17 is
     * POST. Both arrays hold 29 entries.
     */
    private static final int[] TYPE_METHODS = new int[] {
        GET,
        POST,
        GET,
        GET,
        GET,
        GET,
        POST_MULTIPART,
        POST,
        POST,
        POST,
        POST,
        POST,
        POST_MULTIPART,
        GET,
        POST,
        GET,
        GET,
        POST,
        POST_MULTIPART,
        POST,
        POST,
        GET,
        POST,
        GET,
        GET,
        GET,
        GET,
        GET,
        GET
    };
    
    public SimpleResponseParser(int type, Map<String, String> parameters, String sessionId) {
        // A type outside the array bounds throws ArrayIndexOutOfBoundsException before any request
        // is built.
        super("http://api.clubfeed.example/" + TYPE_URLS[type], parameters, sessionId, TYPE_METHODS[type]);
        Log.v(getClass().getName(), "http://api.clubfeed.example/" + TYPE_URLS[type]);
        if(parameters != null) {
            // The map is logged as it is; parameter values are not masked here.
            Log.v(getClass().getName(), parameters.toString());
        }
    }
    
    /**
     * Used for the multipart types; the stream and part name go to the base class, which sends
     * them only when the mode is POST_MULTIPART.
     */
    public SimpleResponseParser(int type, Map<String, String> parameters, String sessionId, InputStream attachment, String attachmentName) {
        super("http://api.clubfeed.example/" + TYPE_URLS[type], parameters, sessionId, TYPE_METHODS[type], attachment, attachmentName);
    }
    
    /**
     * Fetches the body and parses it. The catch rethrows AlbetiaException unchanged, so failures
     * from getContent() or parseXml() reach the caller as thrown.
     */
    @Override
    public SimpleResponse parse() throws AlbetiaException {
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
 
    /**
     * Follows the same steps as the base parseGenericXml but builds a SimpleResponse directly;
     * malformed XML becomes a parserexception and read errors an ioexception.
     */
    public SimpleResponse parseXml(String content) throws AlbetiaException
    {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput( new StringReader(content) );
            
            SimpleResponse response = new SimpleResponse();
            response.getMessageFromXPP(xpp);
            return response;
            
        } catch (XmlPullParserException e) {
            throw new AlbetiaException(e, "eu.albetia.parserexception", null);
        } catch (IOException e) {
            throw new AlbetiaException(e, "eu.albetia.ioexception", null);
        }
    }
}
