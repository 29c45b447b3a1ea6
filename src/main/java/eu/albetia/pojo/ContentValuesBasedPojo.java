/*
 * Base for objects that read one XML element into Android ContentValues and store it through the
 * eu.albetia.provider content provider. Subclasses declare which keys are ints, longs and text,
 * which attributes each element carries and which end tag finishes parsing. getMessageFromXPP
 * walks the shared parser, filling values from attributes at start tags and from text at end tags,
 * and hands every event to parseSpecific for nested objects. The same key lists drive the table
 * schema, and persist adds a hashed row key and a timestamp before inserting.
 */
package eu.albetia.pojo;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import eu.albetia.parser.AlbetiaParser;
import eu.albetia.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ContentValuesBasedPojo extends Response {

	public static final String VALUE_TIMESTAMP = "_timestamp";

	/**
	 * Maps an element name to the attribute names read from its start tag.
	 */
	public final Map<String, String[]> attributeMapping = new HashMap<String, String[]>();
	
	/**
	 * Optional per-element target keys, matched by position with the attribute names in
	 * attributeMapping.
	 */
	public final Map<String, String[]> attributeRemapping = new HashMap<String, String[]>();
	
	public final List<String> closingTags = new ArrayList<String>();
	
	protected final ContentValues cv = new ContentValues();
	
	public Map<String, String[]> getAttributeMapping() { 
		return this.attributeMapping;
	}
	
	public Map<String, String[]> getAttributeRemapping() { 
		return this.attributeRemapping;
	}
	
	/**
	 * String keys take the value as is, even null. Int and long keys skip null, blank and x values
	 * and return false. For example, id with 12 stores 12, while 1.5 logs and returns false. A key
	 * listed as text is stored as text even if another list also holds it.
	 */
	public boolean setContentValue(String key, String value) {
		boolean result;
		try {
			if (isStringValue(key)) {
				cv.put(key, value);
				result = true;
			} else if (isIntValue(key) && value != null && !value.equals("x") && value.trim().length() > 0) {
				cv.put(key, Integer.parseInt(value));
				result = true;
			} else if (isLongValue(key) && value != null && !value.equals("x") && value.trim().length() > 0) {
				cv.put(key, Long.parseLong(value));
				result = true;
			} else {
				result = false;
			}
		} catch(NumberFormatException e) {
			Log.v(getClass().getName(), "Key: " + key);
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public boolean setContentValuesFromAttributes(XmlPullParser xpp) {
		
		if(this.getAttributeMapping() == null) {
			return false;
		}
		
		String[] data = getAttributeMapping().get(xpp.getName());
		String[] attrRemap = getAttributeRemapping().get(xpp.getName());
		if(data != null) {
			for(int i = 0; i < data.length; i++) {
				if(attrRemap != null && attrRemap.length != 0) {
					// The remap array must be at least as long as the attribute array, because the
					// value of data[i] is stored under attrRemap[i].
					setContentValue(attrRemap[i], xpp.getAttributeValue(null, data[i]));
				} else {
					setContentValue(data[i], xpp.getAttributeValue(null, data[i]));
				}
			}
			return true;
		} else {
			return false;
		}
		

	}
	
	public abstract String[] getStringValues();
		
	public boolean isStringValue(String key) {
		if(this.getStringValues() != null) {
			for (String string : this.getStringValues()) {
				if (key.equals(string)) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}
			
	public abstract String[] getIntValues();
	
	public boolean isIntValue(String key) {
		if(this.getIntValues() != null) {
			for (String string : this.getIntValues()) {
				if (key.equals(string)) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}	
		
	public abstract String[] getLongValues();
	
	public boolean isLongValue(String key) {
		if(this.getLongValues() != null) {
			for (String string : this.getLongValues()) {
				if (key.equals(string)) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}
		
	public ContentValues getCv() {
		return cv;
	}
	
	public String getCreateSQLStatement() {
		return getCreateSQLStatement(null);
	}
	
	public String getCreateSQLStatement(String table) {
		if((this.getStringValues() == null && this.getIntValues() == null && this.getLongValues() == null) || !this.isPersistable()) {
			return null;
		} else {
			StringBuilder builder = new StringBuilder();
			if(table == null) {
				builder.append("create table " + this.getName() + "(");
			} else {
				builder.append("create table " + table + "(");
			}
			// For EmailSetting this builds create table emailsetting(_id string primary
			// key,_timestamp long,id text,setting text). Columns run ints, then longs, then text,
			// with a comma before every column but the first.
			builder.append("_id string primary key,");
			builder.append("_timestamp long,");
			int argCounter = 0;
			if(this.getIntValues() != null) {
				for(String key:this.getIntValues()) {
					if(argCounter != 0) {
						builder.append(",");
					}
					builder.append(key + " integer");
					argCounter++;
				}
			}
			if(this.getLongValues() != null) {
				for(String key:this.getLongValues()) {
					if(argCounter != 0) {
						builder.append(",");
					}
					builder.append(key + " long");
					argCounter++;
				}
			}
			if(this.getStringValues() != null) {
				for(String key:this.getStringValues()) {
					if(argCounter != 0) {
						builder.append(",");
					}
					builder.append(key + " text");
					argCounter++;
				}
			}
			builder.append(")");
			return builder.toString();
		}
	}
	
	public abstract String getName();

	public abstract String generateUniqueId();
	
	public void getMessageFromXPP(XmlPullParser xpp) throws XmlPullParserException, IOException {
		String text = null;
        int eventType = xpp.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            // Error elements are kept out of this branch so the last branch can read them into a
            // separate Error, unless this object is itself an Error.
            if(xpp.getEventType() == XmlPullParser.START_TAG && !(xpp.getName().equals("error") && !(this instanceof Error))) {
            	setContentValuesFromAttributes(xpp);
            }  else if(xpp.getEventType() == XmlPullParser.TEXT) {
             	text = xpp.getText();
            } else if(xpp.getEventType() == XmlPullParser.END_TAG) {
            	// The element name is the key, so <nick>bob</nick> sets nick to bob. Text resets
            	// after each end tag so it does not carry over to the next element.
            	setContentValue(xpp.getName(), text);
            	text = null;
            	if(this.getClosingTags().contains(xpp.getName())) {
            		// Returning here leaves the parser on the closing end tag, so an enclosing
            		// loop's next() continues after this element; parseSpecific is not called for
            		// this tag.
            		return;
            	}
            } else if (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals("error") && !(this instanceof Error)) {
            	Error error = new Error(AlbetiaParser.getRequestId());
            	error.getMessageFromXPP(xpp);
            	errors.add(error);
            }   
        	// Every event, including those just handled, reaches parseSpecific, where subclasses
        	// start nested objects on the same parser.
        	parseSpecific(xpp);            
            eventType = xpp.next();        
        }
	}
	
	public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {
	}
	
	public List<String> getClosingTags() {
		return closingTags;
	}
	
	public Uri persist(Context ctx) {
		super.persist(ctx);
		// The row key and timestamp must be set before the insert. The provider path uses the same
		// name that is the default table name.
		setUniqueMaker();
		ContentResolver cr = ctx.getContentResolver();
		Uri uri = Uri.parse("content://eu.albetia.provider/" + this.getName());
        return cr.insert(uri, cv);
	}
	
	public Uri persistLinked(Context ctx) {
		return null;
	}
	
	public void setUniqueMaker() {
		cv.put("_id", generateUniqueId());
		cv.put(VALUE_TIMESTAMP, Calendar.getInstance().getTime().getTime());
		Log.v(getClass().getName(), "--" + cv.toString());
	}
	
	public boolean isPersistable() {
		return true;
	}


}
