/*
 * Downloads a user's avatar as a raw byte stream instead of parsing XML. It passes CUSTOM to the
 * superclass and builds its own request address from the size, id and optional filename.
 * getImageStream then runs a plain HTTP GET with a new DefaultHttpClient and returns the response
 * body.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AvatarParser extends AlbetiaParser {
	
	public static final String PARAM_ID = "id";
	
	public static final String PARAM_FILENAME = "filename";
	
	public static final String PARAM_SIZE = "size";

	public AvatarParser(Map<String, String> parameters, String sessionId) {
		super("http://api.sportsteam.example/user/avatar", parameters, sessionId, CUSTOM);
	}

	public InputStream parse() throws AlbetiaException {
		return decodeImage();
	}
	
	protected InputStream decodeImage() throws AlbetiaException {
		return getImageStream();
	}
	
	public String getUrl() {
		// Example: size "small", id "42" and filename "a.png" give base/small/42/a.png; without a
		// filename the address ends at /42. A missing size or id is written as the text "null".
		String url = "http://api.sportsteam.example/user/avatar" + "/" + this.parameters.get(PARAM_SIZE) + "/" + this.parameters.get(PARAM_ID);
		if (this.parameters.get(PARAM_FILENAME) != null)
			url += "/" + this.parameters.get(PARAM_FILENAME);
		Log.v(this.getClass().getName(), url);
		return url;
	}
	
	public InputStream getImageStream() throws AlbetiaException {
		HttpClient httpclient = new DefaultHttpClient();
	    HttpGet httpget = new HttpGet(this.getUrl());
	    try{
	    	HttpResponse hr=httpclient.execute(httpget);
	    	HttpEntity he = hr.getEntity();
	        // The caller gets the open body stream and is responsible for reading and closing it.
	        return he.getContent();
	        
	    } 
        catch (ClientProtocolException e) {
        	// Protocol errors and IO errors are wrapped under separate message keys.
        	throw new AlbetiaException(e, "eu.albetia.clientprotocolexception", null);
        }
        catch (IOException e) {
        	throw new AlbetiaException(e, "eu.albetia.ioexception", null);
        }
	}

}
