/*
 * One suggested friend as given by a suggestedfriend element: its id, type and incommon attributes
 * are mapped, and all three are kept as strings. It names no table and no unique id, so it only
 * carries parsed values.
 */
package eu.albetia.pojo;

public class SuggestedFriend extends ContentValuesBasedPojo {
    
    public static final String VALUE_SUGGESTEDFRIEND = "suggestedfriend";
    
    public static final String VALUE_ID = "id";
    public static final String VALUE_TYPE = "type";
    public static final String VALUE_INCOMMON = "incommon";
       

    public static final String[] stringValues = new String[] {
        VALUE_ID,
        VALUE_TYPE,
        VALUE_INCOMMON
    };
    
    /**
     * No integer keys; the field is a null array, not an empty one.
     */
    public static final String[] intValues = null;

    
    public SuggestedFriend() {
        super();
        closingTags.add(VALUE_SUGGESTEDFRIEND);
        attributeMapping.put(VALUE_SUGGESTEDFRIEND, new String[]{VALUE_ID, VALUE_TYPE, VALUE_INCOMMON});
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
        // should not be stored in the table
        return null;
    }

    @Override
    public String generateUniqueId() {
        // should not be stored in the table
        return null;
    }
}
