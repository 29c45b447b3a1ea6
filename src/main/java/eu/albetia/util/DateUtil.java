/*
 * Static date helpers: formatting with fixed patterns in the default locale and time zone, reading
 * unix times, and a relative age text built from string resources.
 */
package eu.albetia.util;

import android.content.Context;

import eu.albetia.tb.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * Date and time, for example "14-11-2023 22:13".
	 */
	public static String formatDate(Date d) {
		// A new SimpleDateFormat is made for each call, because that class is not thread-safe and
		// these methods are static.
		return new SimpleDateFormat("dd-MM-yyyy HH:mm").format(d);
	}

	/**
	 * Date only, for example "14-11-2023".
	 */
	public static String formatDateShort(Date d) {
		return new SimpleDateFormat("dd-MM-yyyy").format(d);
	}

	/**
	 * Reads a unix time given in seconds or in milliseconds: values below 10^11 (a date in 1973
	 * as milliseconds) are taken as seconds. Null or text that is not a number gives null.
	 */
	public static Date fromUnixString(String s) {
		if (s == null) {
			return null;
		}
		try {
			long time = Long.parseLong(s.trim());
			// Example: 1700000000 is below the bound and becomes 1700000000000 ms; 1700000000000
			// is at or above it and is kept as it is.
			if (time < 100000000000L) {
				time = time * 1000;
			}
			return new Date(time);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/**
	 * "x minutes ago" under an hour, "x hours ago" under a day, else "x days ago". A time in the
	 * future counts as 0 minutes ago; a null date gives "".
	 */
	public static String getHowLongAgo(Date d, Context ctx) {
		if (d == null) {
			return "";
		}
		// Integer division drops the remainder; e.g. 119 minutes gives 1 hour, 1439 gives 23 hours
		// and 1440 gives 1 day.
		long minutes = Math.max(0, (System.currentTimeMillis() - d.getTime()) / 60000);
		if (minutes < 60) {
			return ctx.getString(R.string.xminutesago, minutes);
		} else if (minutes < 24 * 60) {
			return ctx.getString(R.string.xhoursago, minutes / 60);
		}
		return ctx.getString(R.string.xdaysago, minutes / (24 * 60));
	}
}
