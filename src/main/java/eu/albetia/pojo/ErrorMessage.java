/*
 * Plain holder for one error's id, description text and language, with constants that name the
 * matching XML element and attributes.
 */
package eu.albetia.pojo;

/**
 * POJO voor een specifieke error
 */
public class ErrorMessage {

	public static final String ERROR = "error";

	public static final String DESCRIPTION = "description";

	public static final String ID = "id";

	public static final String LANGUAGE = "lang";

    public String id;
    public String description;
    public String language;

    @Override
    public String toString() {

        // A field that was never set prints as "null".
        return "id: " + id + " / description: " + description + " / language: " + language;
    }
}
