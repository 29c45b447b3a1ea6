/*
 * Sends the login request to auth/login and turns the reply into a LoginResponse through the
 * superclass's generic XML path. parse casts that result to LoginResponse.
 */
package eu.albetia.parser;

import eu.albetia.exception.AlbetiaException;
import eu.albetia.pojo.ContentValuesBasedPojo;
import eu.albetia.pojo.LoginResponse;
import eu.albetia.util.Log;

import java.util.Map;

public class LoginParser extends AlbetiaParser {
	
	public LoginParser(Map<String, String> params, String sessionID) {
		super("http://api.albetia.eu/auth/login", params, sessionID, GET);
	}

	@Override
	public LoginResponse parse() throws AlbetiaException {
		try {
			String xml = getContent();
			Log.v(this.getClass().getName(), "Got content");
			return (LoginResponse) parseGenericXml(xml);
		} catch (AlbetiaException error) {
			throw error;
		}
	}

	@Override
	public ContentValuesBasedPojo instantiatePojo() {
		return new LoginResponse();
	}

}
