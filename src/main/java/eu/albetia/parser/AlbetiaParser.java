/*
 * Base for API requests that fetch a server response over HTTP and turn it into a result object. A
 * subclass passes the endpoint URL, parameter map, session id and request mode to the constructor;
 * its parse() then calls getContent() to build and run the request, and feeds the returned body to
 * an XML pull parser. getContent() picks the request shape from the mode: a query string for GET,
 * a form body for POST, a multipart body with an optional stream attachment for POST_MULTIPART, or
 * a plain GET on getUrl() for CUSTOM. doPreAction and doPostAction are empty hooks a caller can
 * run around the request, and getRequestId hands out numbers from a shared static counter.
 */
package eu.albetia.parser;

import android.content.Context;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.ContentValuesBasedPojo;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.impl.cookie.BrowserCompatSpec;
import org.apache.http.impl.cookie.CookieSpecBase;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public abstract class AlbetiaParser {

    /** Parameterlist */
    public static final String PARAM_PAGE = "page";
    public static final String PARAM_PAGESIZE = "pagesize";
    
    /**
     * Request modes are stored in method and compared in getContent(), one branch per value.
     */
    public static final int GET = 0;
    public static final int POST = 1;
    public static final int CUSTOM = 2;
    public static final int POST_MULTIPART = 3;

    protected String url;
    protected String sessionId;
    /**
     * Optional body part used only by POST_MULTIPART; getContent() closes it after a successful
     * request.
     */
    protected InputStream attachment;
    protected String attachmentName;
    protected Map<String, String> parameters;
    protected int method;
    
    /**
     * Shared by all parsers; getRequestId() increments it before returning, so the first id handed
     * out is 1.
     */
    public static int REQUEST_ID = 0;

    public AlbetiaParser(String url, Map<String, String> parameters, String sessionId, int method) {
        this.url = url;
        this.sessionId = sessionId;
        this.parameters = parameters;
        this.method = method;
    }
    
    public AlbetiaParser(String url, Map<String, String> parameters, String sessionId, int method, InputStream attachment, String attachmentName) {
        this(url, parameters, sessionId, method);
        this.attachment = attachment;
        this.attachmentName = attachmentName;
    }
    
    /**
     * Each subclass narrows the return type to its own result object, usually by calling
     * getContent() and then parsing the XML body.
     */
    public abstract <T> T parse() throws AlbetiaException;

    public String getContent() throws AlbetiaException {
        String url = null;
        HttpRequestBase httpMethod = null;
        if (method == GET) {
            url = this.url;
            // The query string starts with '?' even when there is no session, so with sessionId
            // null and one parameter a=b it becomes url?&a=b.
            String queryString = url + "?";
            if (sessionId != null) {
                queryString += "session=" + sessionId;
            }
            
            String key, value;
            if (parameters != null && parameters.size() > 0) {
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    key = entry.getKey();
                    value = parameters.get(key);
                    
                    // Only the value is percent-encoded through Uri.encode; the key is appended as
                    // given.
                    queryString += "&" + key + "=" + android.net.Uri.encode(value);
                }
                // The session value is masked before logging, and this line is reached only when
                // at least one parameter exists.
                Log.v(getClass().getName(), queryString.replace("session=" + sessionId, "session=***"));
            }
            
            
            // Newlines are stripped and the ends trimmed before the string is handed to HttpGet as
            // a URI.
            queryString = queryString.replace("\n", "").trim();
            httpMethod = new HttpGet(queryString);
        } else if (method == POST) {
            // The session-bearing string built here only feeds the masked log line below; the
            // request is sent to this.url, and the session travels in the cookie header added
            // later.
            url = this.url;
            if (sessionId != null) {
                url += "?session=" + sessionId;
            }
            
            HttpPost httpPost = new HttpPost(this.url);
            String key, value;
            List<NameValuePair> parametersList = new ArrayList<NameValuePair>();
            
            if (parameters != null && parameters.size() != 0) {
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    key = entry.getKey();
                    value = parameters.get(key);
                    
                    parametersList.add(new BasicNameValuePair(key, value));
                }
    
                try {
                    // Parameters go into a UTF-8 form-encoded body; with a null or empty map no
                    // entity is set.
                    httpPost.setEntity(new UrlEncodedFormEntity(parametersList, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    // Should not occur?
                    e.printStackTrace();
                }
            }

            Log.v(getClass().getName(), url.replace("session=" + sessionId, "session=***"));
            
            httpMethod = httpPost;
        } else if (method == POST_MULTIPART) {
            url = this.url;
            if (sessionId != null) {
                url += "?session=" + sessionId;
            }
            
            HttpPost httpPost = new HttpPost(this.url);
            String key, value;
            
            MultipartEntity mpEntity = new MultipartEntity();
            
            if(this.attachment != null)
            {
                // The attachment is sent under attachmentName with the fixed file name file.jpg.
                mpEntity.addPart(this.attachmentName, new InputStreamBody(this.attachment, "file.jpg"));
            }
            
            try {
                // Unlike the other modes, multipart also puts the session id into the body as a
                // part named session.
                mpEntity.addPart("session" , new StringBody(sessionId));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            
            if (parameters != null && parameters.size() != 0) {
                for (Map.Entry<String, String> entry : parameters.entrySet()) {
                    key = entry.getKey();
                    value = parameters.get(key);
                    
                    try {
                        mpEntity.addPart(key, new StringBody(value));
                    } catch (UnsupportedEncodingException e) {
                        // Should not occur?
                        e.printStackTrace();
                    }
                }
            }

            httpPost.setEntity(mpEntity);
            
            httpMethod = httpPost;
        } else if (method == CUSTOM) {
            // CUSTOM defers to getUrl(), so a subclass can override it to supply the full address.
            url = this.getUrl();
            httpMethod = new HttpGet(url);
        }
            
        Log.v(this.getClass().getName(), "Getting content..." + this.getUrl());
        HttpClient client = new DefaultHttpClient();
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        CookieSpecBase cookiespecbase = new BrowserCompatSpec();
        List<Cookie> cookies = new ArrayList<Cookie>();
        // Every mode gets a tb_login cookie holding the session id; BrowserCompatSpec formats the
        // single cookie into one Cookie header, which is element 0.
        cookies.add( new BasicClientCookie( "tb_login", this.sessionId ) );
        List<Header> cookieHeader = cookiespecbase.formatCookies( cookies );
        httpMethod.setHeader( cookieHeader.get( 0 ) );
        String content = null;
        try {
            Log.v(getClass().getName(), "Executing request");
            // BasicResponseHandler returns the body as a string and throws HttpResponseException,
            // a ClientProtocolException, for status codes of 300 and above; that case lands in the
            // protocolexception branch.
            content = client.execute(httpMethod, responseHandler);
            Log.v(getClass().getName(), content);
            Log.v(getClass().getName(), "Done executing request");
            
            if(this.method == POST_MULTIPART && this.attachment != null) {
                // Closed here because the multipart entity has consumed the stream by the time
                // execute returns.
                this.attachment.close();
            }
            
            return content;
        } 
        catch (ClientProtocolException e) {
            Log.v(getClass().getName(), "Response: "+content);
            throw new AlbetiaException(e, "eu.albetia.protocolexception", null);
        } 
        catch (IOException e) {
            // IOException and any other exception are both reported under the same ioexception
            // key.
            throw new AlbetiaException(e, "eu.albetia.ioexception", null);
        } 
        catch (Exception e) {
            throw new AlbetiaException(e, "eu.albetia.ioexception", null);
        }
    }
    
    public String getUrl() {
        
        return url;
    }
    
    /**
     * Returns null here; a subclass that calls parseGenericXml overrides this to supply the object
     * the XML fills.
     */
    public ContentValuesBasedPojo instantiatePojo() {
        return null;
    }
    
    /**
     * Shared parse path: wraps content in a namespace-aware pull parser and lets the object from
     * instantiatePojo read itself from it. Parser errors map to the parserexception key and read
     * errors to ioexception.
     */
    public ContentValuesBasedPojo parseGenericXml(String content) throws AlbetiaException
    {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);

            XmlPullParser xpp = factory.newPullParser();

            xpp.setInput( new StringReader(content) );
            
            ContentValuesBasedPojo response = this.instantiatePojo();
            response.getMessageFromXPP(xpp);
            return response;
            
        } catch (XmlPullParserException e) {
            throw new AlbetiaException(e, "eu.albetia.parserexception", null);
        } catch (IOException e) {
            throw new AlbetiaException(e, "eu.albetia.ioexception", null);
        }
    }
    
    public static int getRequestId() {
        // Pre-increment: with REQUEST_ID at 0 the call returns 1 and leaves the counter at 1.
        return ++REQUEST_ID;
    }
    
    /**
     * Empty hook for work before the request, such as showing progress; UploadParser overrides it.
     */
    public void doPreAction(Context ctx) {
        
    }
    
    /**
     * Empty hook for work after the request, told whether the request succeeded.
     */
    public void doPostAction(Context ctx, boolean succes) {
        
    }
}
