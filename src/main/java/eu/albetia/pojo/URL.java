/*
 * Holds a URL string parsed from a url element, together with its format attribute, which is typed
 * as an int. getName and generateUniqueId both return null, so it only carries parsed values.
 */
package eu.albetia.pojo;

public class URL extends ContentValuesBasedPojo {
    
    public static final String VALUE_URL = "url";
    public static final String VALUE_FORMAT = "format";
    
    public static final String[] stringValues = new String[] {
        VALUE_URL
    };
    
    public static final String[] intValues = new String[] {
        VALUE_FORMAT
    };
    
    public URL() {
        super();
        closingTags.add(VALUE_URL);
        // The format attribute is read from the url tag itself.
        attributeMapping.put(VALUE_URL, new String[]{VALUE_FORMAT});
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
