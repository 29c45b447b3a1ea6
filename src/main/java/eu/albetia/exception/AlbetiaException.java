/*
 * A checked exception that keeps both the message key and the cause, so a handler can report the
 * key and still reach the underlying error.
 */
package eu.albetia.exception;

/**
 * A failure while talking to the server or reading its answer. The message is the key passed in,
 * for example "eu.albetia.ioexception"; AlbetiaIntents puts it in the error intent as it is.
 */
public class AlbetiaException extends Exception {

	/**
	 * args is not kept: every caller passes null.
	 */
	public AlbetiaException(Throwable cause, String messageKey, Object[] args) {
		super(messageKey, cause);
	}
}
