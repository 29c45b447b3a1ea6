/*
 * Stores one e-mail setting as two text values: the id attribute of a setting element and that
 * element's text, with parsing ending at the setting end tag. For example, <setting
 * id="news">on</setting> gives id news and setting on, and the row key hashes the text newson.
 */
package eu.albetia.pojo;

import eu.albetia.util.MD5;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EmailSetting extends ContentValuesBasedPojo {
 
	public static final String VALUE_EMAILSETTINGS = "emailsettings";
	
	public static final String VALUE_ID = "id";
	
	public static final String VALUE_SETTING = "setting";
	
	public static final String SQL_TABLE_EMAILSETTING = "emailsetting";
	
	
	/**
	 * Both keys are text, so the generated table gets id text and setting text columns.
	 */
	public static final String[] stringValues = {VALUE_ID, VALUE_SETTING};
	
	public static final String[] intValues = {};
	
	public static final String[] longValues = {};

	public EmailSetting() {
		super();
		this.attributeMapping.put(EmailSetting.VALUE_SETTING, new String[] {EmailSetting.VALUE_ID});
		this.closingTags.add(EmailSetting.VALUE_SETTING);
	}	
	public EmailSetting(String id, String setting) {
		super();
		this.attributeMapping.put(EmailSetting.VALUE_SETTING, new String[] {EmailSetting.VALUE_ID});
		this.closingTags.add(EmailSetting.VALUE_SETTING);
		
	}	

	public String[] getStringValues() {

		return stringValues;
	}
	
	public String[] getIntValues() {
		return intValues;
	}

	
	/**
	 * Returns null rather than the empty longValues array. Both mean no long columns for the
	 * schema and no long keys for the type checks.
	 */
	public String[] getLongValues() {
		return null;
	}
	
	public Map<String, String[]> getAttributeMapping() {

		return attributeMapping;
	}
	
	
	public String getName() {
		return SQL_TABLE_EMAILSETTING;
	}

	public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {
	}
	
	public List<String> getClosingTags() {
		return closingTags;
	}

	public String generateUniqueId() {
		return MD5.md5(cv.getAsString("id") + cv.getAsString("setting"));
	}
}
