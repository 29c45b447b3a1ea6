/*
 * Models one media file of an album as content values, keyed to the album id given to the
 * constructor. Each constructor maps the id, type, next and prev attributes of an element and
 * makes that element the closing tag. The first uses the file element; the second uses a
 * caller-given element name. setContentValue stores album_file_name under name. parseSpecific
 * handles url and comments child elements before handing every event to the base class. The unique
 * id is an MD5 of the id string.
 */
package eu.albetia.pojo;

import eu.albetia.util.Log;
import eu.albetia.util.MD5;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * POJO File
 */
public class File extends ContentValuesBasedPojo {


    /**
     * data
     */
    public static final String[] stringValues = new String[]{File.VALUE_TYPE, File.VALUE_NAME, File.VALUE_DESCRIPTION, File.VALUE_URL, File.VALUE_URL1, File.VALUE_URL2, File.VALUE_URL3, File.VALUE_URL4, File.VALUE_URL5, File.VALUE_URL6, File.VALUE_THUMBURL};
    /**
     * prev and next hold neighbouring file ids, and commentcount is filled from the comments
     * element.
     */
    public static final String[] intValues = new String[]{File.VALUE_ID, File.VALUE_NEXT, File.VALUE_PREVIOUS, File.VALUE_THUMB, File.VALUE_SIZE, File.VALUE_ALBUMID, File.VALUE_COMMENTCOUNT};
    /**
     * created is the only long-typed key.
     */
    public static final String[] longValues = new String[]{File.VALUE_CREATED};
    public static final String VALUE_FILE = "file";
    public static final String VALUE_ALBUMFILE = "album_file";
    public static final String VALUE_ALBUMID = "albumid";
    public static final String VALUE_NAME = "name";
    public static final String VALUE_CREATED = "created";
    public static final String VALUE_ID = "id";
    public static final String VALUE_TYPE = "type";
    public static final String VALUE_SIZE = "size";
    public static final String VALUE_PREVIOUS = "prev";
    public static final String VALUE_NEXT = "next";
    public static final String VALUE_THUMB = "thumb";
    public static final String VALUE_URL = "url";
    public static final String VALUE_THUMBURL = "thumburl";
    public static final String VALUE_URL1 = "url1";
    public static final String VALUE_URL2 = "url2";
    public static final String VALUE_URL3 = "url3";
    public static final String VALUE_URL4 = "url4";
    public static final String VALUE_URL5 = "url5";
    public static final String VALUE_URL6 = "url6";
    public static final String VALUE_DESCRIPTION = "description";
    public static final String VALUE_NAME_NOTIF = "album_file_name";
    public static final String VALUE_FORMAT = "format";
    public static final String VALUE_COMMENTCOUNT = "commentcount";
    /** name of the table */
    public static final String SQL_TABLE = "file";

    public File(Integer albumId) {
        super();
        attributeMapping.put(VALUE_FILE, new String[]{VALUE_ID, VALUE_TYPE, VALUE_NEXT, VALUE_PREVIOUS});

        closingTags.add(VALUE_FILE);

        cv.put(VALUE_ALBUMID, albumId);

    }

    /**
     * Lets the same attribute mapping and closing rule apply to an element whose name is not file.
     */
    public File(Integer albumId, String soort) {
        super();
        attributeMapping.put(soort, new String[]{VALUE_ID, VALUE_TYPE, VALUE_NEXT, VALUE_PREVIOUS});

        closingTags.add(soort);

        cv.put(VALUE_ALBUMID, albumId);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getStringValues() {
        return stringValues;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getIntValues() {
        return intValues;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getLongValues() {
        return longValues;
    }

    @Override
    public boolean setContentValue(String tagName, String value) {
        boolean rslt = false;

        // the file name in a notification is stored as the regular name
        if (tagName.equals(VALUE_NAME_NOTIF)) {

            Log.v("aha opgevangen", value);
            // The base result is passed back unchanged for the renamed key as well.
            rslt = super.setContentValue(VALUE_NAME, value);
        } else {
            rslt = super.setContentValue(tagName, value);
        }

        return rslt;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return VALUE_FILE;
    }


    @Override
    public String generateUniqueId() {
        return MD5.md5(cv.getAsString(VALUE_ID));
    }

    @Override
    public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {
        if (xpp.getEventType() == XmlPullParser.START_TAG) {

            if (xpp.getName().equals(VALUE_URL)) {
                // Each url element is parsed by a fresh URL object; its content values carry both
                // the format number and the address.
                URL url = new URL();
                url.getMessageFromXPP(xpp);
                Integer frmt = url.getCv().getAsInteger(VALUE_FORMAT);
                if (frmt != null) {
                    // The format number is appended to the key, e.g. format 3 stores the address
                    // under "url3", matching the url1 to url6 entries in stringValues.
                    cv.put(VALUE_URL + frmt, url.getCv().getAsString(VALUE_URL));
                } else {
                    // A url element without a format fills the plain url key.
                    cv.put(VALUE_URL, url.getCv().getAsString(VALUE_URL));
                }
            }

            if (xpp.getName().equals("comments")) {
                String tot = xpp.getAttributeValue(null, "count");
                Log.v(this.getClass().getName(), "Aantal comments == " + tot);
                // parseInt throws NumberFormatException when the count attribute is missing (null)
                // or not a number, which stops parsing of this file.
                cv.put(VALUE_COMMENTCOUNT, Integer.parseInt(tot));
            }

        }
        // The base handling runs for every event, including url and comments tags already handled
        // above.
        super.parseSpecific(xpp);
    }
}
