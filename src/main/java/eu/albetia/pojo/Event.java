/*
 * Parses one match event, such as a goal, a card, a substitution or half time, into content
 * values. The constructor seeds id and sequence and maps six attributes of the event element to
 * keys. It then marks event as the closing tag. parseSpecific adds nothing, so only the mapped
 * attributes and the keys in stringValues and intValues are filled. The unique id is an MD5 of the
 * id followed by the sequence.
 */
package eu.albetia.pojo;

import eu.albetia.util.MD5;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * POJO Event
 */
public class Event extends ContentValuesBasedPojo {

    public static final String EVENTTYPE_GAMESTARTED = "gamestarted";
    public static final String EVENTTYPE_GOAL = "goal";
    public static final String EVENTTYPE_YELLOWCARD = "yellowcard";
    public static final String EVENTTYPE_REDCARD = "redcard";
    public static final String EVENTTYPE_SUBSTITUTE_IN = "substitute_in";
    public static final String EVENTTYPE_SUBSTITUTE_OUT = "substitute_out";
    public static final String EVENTTYPE_GAMEENDED = "gameended";
    public static final String EVENTTYPE_HALFTIME = "halftime";

    /**
     * data
     */
    public static final String VALUE_EVENT = "event";
    public static final String VALUE_TEAM = "team";
    public static final String VALUE_TYPE = "type";
    public static final String VALUE_TIME = "time";
    public static final String VALUE_TEXT = "text";
    public static final String VALUE_PLAYER = "player";
    public static final String VALUE_ID = "id";
    public static final String VALUE_SEQUENCE = "sequence";
    public static final String VALUE_AVATARID = "avatarid";

    public static final String[] stringValues = new String[]{VALUE_TEAM, VALUE_TYPE, VALUE_TEXT, VALUE_PLAYER};
    /**
     * time, id, sequence and avatarid are stored as integers; avatarid is not in the attribute
     * list of the event element.
     */
    public static final String[] intValues = new String[]{VALUE_TIME, VALUE_ID, VALUE_SEQUENCE, VALUE_AVATARID};


    /** name of the table */
    public static final String SQL_TABLE_EVENT = "event";

    public Event(int id, int sequence) {
        super();
        // id and sequence are set before parsing; id also appears in the attribute list of the
        // event element.
        cv.put(VALUE_ID, id);
        cv.put(VALUE_SEQUENCE, sequence);
        attributeMapping.put(VALUE_EVENT, new String[]{VALUE_TEAM, VALUE_TEXT, VALUE_TIME, VALUE_TYPE, VALUE_PLAYER, VALUE_ID});

        closingTags.add(VALUE_EVENT);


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
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, String[]> getAttributeMapping() {
        // Returns the per-instance map filled in the constructor, so each Event carries its own
        // mapping.
        return this.attributeMapping;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return VALUE_EVENT;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void parseSpecific(XmlPullParser xpp) throws XmlPullParserException, IOException {

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<String> getClosingTags() {
        // Holds only "event", added in the constructor.
        return closingTags;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String generateUniqueId() {
        // The two integers are joined with no separator before hashing, e.g. id 12 and sequence 3
        // hash the string "123".
        return MD5.md5(cv.getAsInteger(VALUE_ID) + "" + cv.getAsInteger(VALUE_SEQUENCE));
    }

}
