/*
 * Plain response holder: five XML key names, a list of parsed Error objects, and a persist that
 * stores nothing and returns null.
 */
package eu.albetia.pojo;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class Response {
    
    public static final String VALUE_STATUS = "status";
    public static final String VALUE_LANG = "lang";
    public static final String VALUE_ERROR = "error";
    public static final String VALUE_DESCRIPTION = "description";
    public static final String VALUE_ID = "id";
        
    public final List<Error> errors = new ArrayList<Error>();

    public Uri persist(Context ctx) {
        return null;
    }
}
