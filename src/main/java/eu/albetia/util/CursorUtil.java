/*
 * Pulls string values for a named column out of a Cursor, either from every row into an array or
 * from the current row as a single string, optionally split into parts.
 */
package eu.albetia.util;

import android.database.Cursor;

public class CursorUtil {
	
	/**
	 * Reads from the first row to the last and leaves the cursor past the end, still open. Returns
	 * null for a null or closed cursor and an empty array when there are no rows.
	 */
	public static String[] getStringArrayFromCursor(Cursor c, String field)
	{
		if(c!=null && !c.isClosed())
		{
		 String[] items = new String[c.getCount()];
		 c.moveToFirst();
		 for(int i=0;i<c.getCount();i++)
		 {
			Log.v(CursorUtil.class.getName(), "Item " + c.getString(c.getColumnIndex(field)));
			
			items[i] = c.getString(c.getColumnIndex(field));
			c.moveToNext();
		 }
		return items;
		}
		return null;
	}
	
	/**
	 * Same as the method above, but closes the cursor after reading.
	 */
	public static  String[] getStringArrayFromCursorAndClose(Cursor c, String field)
	{
		if(c!=null && !c.isClosed())
		{
		 String[] items = new String[c.getCount()];
		 c.moveToFirst();
		 for(int i=0;i<c.getCount();i++)
		 {
			Log.v(CursorUtil.class.getName(), "Item " + c.getString(c.getColumnIndex(field)));
			
			items[i] = c.getString(c.getColumnIndex(field));
			c.moveToNext();
		 }
		 c.close();
		 return items;
		}
		return null;
		
	}
	
	/**
	 * Changes the given array in place and returns that same array.
	 */
	public static String[] replaceNullStrings(String[] haystack, String replaceText)
	{
		if(haystack!=null)
		{
		// just safety to make it work in all cases
		for(int i=0;i<haystack.length;i++)
		{
			if(haystack[i]== null)
			{
				haystack[i] = replaceText;
			}
		}
		return haystack;
		}
	    else
		{
		 return null;
		}
		
		
	}
	
	/**
	 * Reads the row the cursor is on now, without moving it. Returns null when there are no rows
	 * or the column is missing.
	 */
	public static String getStringFromCursor(Cursor c, String field)
	{
		if(c!=null && !c.isClosed() && c.getCount()!=0)
		{
			if(c.getColumnIndex(field)!=-1)
			{
			return c.getString(c.getColumnIndex(field));
			}
		}
		return null;
	}
	
	public static  String[] getExplodedStringFromCursor( Cursor c, String field, String separator)
	{
		String response = getStringFromCursor(c,field);
		
		if(response!=null && response.trim().length()!=0)
		{
		// split treats the separator as a regex; for example "a,b" with "," gives ["a","b"]. A
		// blank value gives null, not an empty array.
		return response.split(separator);
		}
		return null;
	}

}
