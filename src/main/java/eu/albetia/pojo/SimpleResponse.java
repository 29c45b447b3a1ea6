/*
 * A generic response to a request: a status text, an id, and any error elements. Each instance
 * takes a request id from AlbetiaParser when it is built and keeps it both in requestId and in cv,
 * so the stored row and every nested Error share it. The unique id hashes that request id, and the
 * name is simpleresponse.
 */
package eu.albetia.pojo;

import eu.albetia.parser.AlbetiaParser;
import eu.albetia.util.MD5;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SimpleResponse extends ContentValuesBasedPojo  {
    
    public static final String VALUE_RESPONSE = "response";
    
    public static final String VALUE_ITEMCOUNT = "itemcount";
        
    public static final String VALUE_STATUS = "status";
    public static final String VALUE_LANG = "lang";
    public static final String VALUE_ERROR = "error";
    public static final String VALUE_DESCRIPTION = "description";
    public static final String VALUE_REQUESTID = "requestid";
    public static final String VALUE_ID = "id";
    
    
    public static final String[] stringValues = new String[] {
        VALUE_STATUS
    };
    
    public static final String[] intValues = new String[] {
        VALUE_ID
    };
    
    /**
     * Fixed at construction and passed to each Error, so the errors can be tied back to this
     * response.
     */
    public final Integer requestId;
    
    public SimpleResponse() {
        super();
        this.requestId = AlbetiaParser.getRequestId();
        
        // Stored in cv so it is saved with the row and can be read back by generateUniqueId.
        cv.put(VALUE_REQUESTID, requestId);

        closingTags.add(VALUE_RESPONSE);
    }

    @Override
    public String[] getStringValues() {
        return stringValues;
    }


    @Override
    public String[] getIntValues() {
        return intValues;
    }
    
    @Override
    public String[] getLongValues() {
        return null;
    }
    
    @Override
    public String getName() {
        return "simpleresponse";
    }

    @Override
    public String generateUniqueId() {
        // For request id 12 this hashes the text "12"; a missing id would hash "null".
        return MD5.md5(cv.getAsInteger(VALUE_REQUESTID) + "");
    }
    
    @Override
    public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {
        // Each error start tag becomes its own Error, which parses its element and is then added
        // to errors.
        if ((xpp.getEventType() == XmlPullParser.START_TAG) && (xpp.getName().equals(VALUE_ERROR))) {
            Error error = new Error(requestId);
            error.getMessageFromXPP(xpp);
            errors.add(error);
        }
    }



}
