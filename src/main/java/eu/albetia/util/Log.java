/*
 * Routes log calls to android.util.Log, but only while LOGGING_ENABLED is true. It is false here,
 * so every call is a no-op unless that flag is changed.
 */
package eu.albetia.util;

import android.database.Cursor;

public class Log {
	
	
	private static boolean LOGGING_ENABLED = false;
	
	public static void v(String tag, String logMessage)
	{
		if(LOGGING_ENABLED)
		{
			android.util.Log.v(tag, logMessage);
		}
	}
	
	public static void e(String tag, String logMessage)
	{
		if(LOGGING_ENABLED)
		{
			android.util.Log.e(tag, logMessage);
		}
	}
	
	public static void d(String tag, String logMessage)
	{
		if(LOGGING_ENABLED)
		{
			android.util.Log.d(tag, logMessage);
		}
	}
	
	public static void i(String tag, String logMessage)
	{
		if(LOGGING_ENABLED)
		{
			android.util.Log.i(tag, logMessage);
		}
	}
	
	/**
	 * Logs every column of the row the cursor is on now, so the cursor must already be on a valid
	 * row.
	 */
	public static void printCursor(Cursor c)
	{
		String[] columns = c.getColumnNames();
		
		for(String column : columns)
		{
			Log.v(Log.class.getName(), column + " : " + c.getString(c.getColumnIndex(column)));
		}
	}

}
