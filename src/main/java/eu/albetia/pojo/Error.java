/*
 * Holds one server error as content values so the shared content-values parsing base can fill it
 * from XML. The constructor stores the reference number, says which attribute belongs to which
 * element, and names the tag that ends the object. The getters tell the base which keys are
 * strings and which are ints. There is no table key, so generateUniqueId gives null. A static
 * table maps server error ids to string resources.
 */
package eu.albetia.pojo;

import eu.albetia.tb.R;

import java.util.HashMap;
import java.util.Map;

/**
 * POJO voor een errormessage
 */
public class Error extends ContentValuesBasedPojo {


    /**
     * data
     */
    public static final String[] stringValues = {"id", "description", "lang"};
    /**
     * ref is the only integer key; it is set by the constructor and not read from XML.
     */
    public static final String[] intValues = {"ref"};

    public static final String VALUE_ERROR = "error";

    public static final String VALUE_ID = "id";
    public static final String VALUE_REF = "ref";
    public static final String VALUE_DESCRIPTION = "description";
    public static final String VALUE_LANG = "lang";


    /** name of the table */
    public static final String SQL_TABLE_ERROR = "error";

    /** maps server error ids to string resources */
    public static final Map<String, Integer> errorMessageMapping = new HashMap<String, Integer>();

    static {
        // Two different server ids share one string resource, so several ids can give the same
        // text on screen.
        errorMessageMapping.put("login.email.notExists", R.string.login_email_notExists);
        errorMessageMapping.put("forgotpassword.email.notExists", R.string.login_email_notExists);
        errorMessageMapping.put("forgotpassword.email.empty", R.string.noemailfilledin);
        errorMessageMapping.put("auth.session.invalid", R.string.sessionlost);
    }

    
    public Error(Integer ref) {
        super();
        cv.put(VALUE_REF, ref);
        // The id attribute of the error element and the lang attribute of the description element
        // fill the keys of the same names in stringValues.
        attributeMapping.put(VALUE_ERROR, new String[]{VALUE_ID});
        attributeMapping.put(VALUE_DESCRIPTION, new String[]{VALUE_LANG});
        // Parsing of this object stops at the closing error tag.
        closingTags.add(VALUE_ERROR);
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
        // No long-typed keys; this returns null rather than an empty array, so callers of
        // getLongValues have to allow for null.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return VALUE_ERROR;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String generateUniqueId() {
        // Errors get no derived key.
        return null;
    }



}
