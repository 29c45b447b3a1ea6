/*
 * Models one album row. Its content values come from the id and type attributes of the album
 * element and from the text of child elements whose names match its declared keys, and parsing
 * stops at the album end tag. When an album_file child appears, a nested File object reads that
 * element from the same parser. Its name, thumbnail url, id and description are then copied into
 * the album under the album's own keys. The user id given at construction is stored with the
 * album.
 */
package eu.albetia.pojo;

import eu.albetia.util.Log;
import eu.albetia.util.MD5;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Album extends ContentValuesBasedPojo {
	
	public static final String VALUE_ALBUM = "album";
	
	public static final String VALUE_FILE = "album_file"; 
	
	public static final String VALUE_ID = "id";
	
	public static final String VALUE_TYPE = "type";
	
	public static final String VALUE_FILENAME = "filename";
	
	public static final String VALUE_THUMBID = "thumbid";
	
	public static final String VALUE_FILECOUNT = "filecount";
	
	public static final String VALUE_FILEDESCRIPTION = "filedescription";
	
	public static final String VALUE_UPDATED = "updated";
	
	public static final String VALUE_NAME = "name";
	
	public static final String VALUE_USERID = "userid";
	
	public static final String VALUE_THUMBURL = "thumburl";
	
	public static final String VALUE_FILEID = "fileid";
	
	public static final String VALUE_VIDEO = "1";

	public static final String VALUE_ALL = "ALL";

	public static final String VALUE_PHOTO = "0";
	
	public static final String[] stringValues = {"type", "name", "thumburl", "filedescription"};
	
	public static final String[] intValues = {"id", "userid", "thumbid", "filecount", "fileid"};
	
	public static final String[] longValues = {"updated"};
	
	public static final String SQL_TABLE = "album";
	
	public File file = null;

	public Album(Integer userId) {
		super();
		cv.put(VALUE_USERID, userId);
		this.attributeMapping.put(VALUE_ALBUM, new String[] {VALUE_ID, VALUE_TYPE});
		this.closingTags.add(VALUE_ALBUM);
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
		return longValues;
	}

	@Override
	public String getName() {
		return VALUE_ALBUM;
	}

	@Override
	public String generateUniqueId() {
		// Concatenating an empty string turns the id into text, so id 42 is hashed as the string
		// 42, and that hash becomes the row key.
		return MD5.md5(cv.getAsInteger(VALUE_ID) + "");
	}

	public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {
		// Only the album_file start tag is handled here. The nested File advances the shared
		// parser to where its own parse stops, and the album's loop resumes from there.
		if(xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals(VALUE_FILE)) {
			Log.v(this.getClass().getName(), "file in album!");
			file = new File(null, VALUE_FILE);
			file.getMessageFromXPP(xpp);
			Log.v(this.getClass().getName(), "file out album");
			// some values may be missing, so default the strings to empty
			String name = file.getCv().getAsString(VALUE_NAME);
			if(name == null) {
				name = "";
			}
			String thumburl = file.getCv().getAsString(VALUE_THUMBURL);
			if(thumburl == null) {
				thumburl = "";
			}
			// Unboxing into int requires the nested file to carry an id; a missing one throws
			// NullPointerException.
			int fotoId = file.getCv().getAsInteger(VALUE_ID);
			String description = file.getCv().getAsString("description");
			if(description == null) {
				description = "";
			}
			Log.v(this.getClass().getName(), "thumburl!" + thumburl);
			Log.v(this.getClass().getName(), "name!" + name);
			Log.v(this.getClass().getName(), "fotoId!" + fotoId);
			Log.v(this.getClass().getName(), "description" + description);
			// These four keys are written straight into the content values, bypassing the type
			// lists that setContentValue checks.
			cv.put(VALUE_FILENAME, name);
			cv.put(VALUE_THUMBURL, thumburl);
			cv.put(VALUE_FILEID, fotoId);
			cv.put(VALUE_FILEDESCRIPTION, description);
		}
		
		
	}
	
	
	
}
