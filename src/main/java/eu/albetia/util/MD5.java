/*
 * Computes the MD5 digest of a string's UTF-8 bytes and writes it as 32 lowercase hex digits.
 */
package eu.albetia.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes. A null is hashed as the text "null", the same as the
	 * literal "null" some pojos pass.
	 */
	public static String md5(String s) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(String.valueOf(s).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : hash) {
				// b & 0xff turns the signed byte into a value from 0 to 255, so a negative byte
				// still prints as two digits; e.g. -1 gives "ff".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform has MD5.
			throw new IllegalStateException(e);
		}
	}
}
