/*
 * Text checks built on Android's Patterns; because matches() needs the whole string to fit,
 * leading or trailing spaces fail.
 */
package eu.albetia.util;

import android.util.Patterns;

public class StringUtil {

	/**
	 * True when the whole string is one e-mail address; false for null and "".
	 */
	public static boolean isEmailValid(String s) {
		return s != null && Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}
}
