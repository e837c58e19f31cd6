/*
 * Static helpers that read one named column from the current row of a Cursor without throwing. A
 * missing column or a failed read is logged under the AmbMedia tag, and the caller's default is
 * returned instead. The cursorHas* checks report whether a column exists and can be read as that
 * type, and the getCursor* readers return the value or the default. Subclasses such as Video call
 * them on a cursor already positioned on a row.
 */
package com.lorsarel.amb;

import android.database.Cursor;
import android.util.Log;

public class Media
{
	static final String TAG = "AmbMedia";

	/**
	 * Returns true only when the column exists and getLong on it completes; the value read is
	 * discarded, and any exception counts as false.
	 */
	protected static boolean cursorHasLong(Cursor cur, String column)
	{
		int idx = cur.getColumnIndex(column);
		
		if(idx < 0)
		{
			Log.d(TAG, "Column " + column + " wasn't found in cursor");
			return false;
		}

		boolean res = true;

		try
		{
			cur.getLong(idx);
		}
		catch(Exception e)
		{
			res = false;
			Log.d(TAG, "Failed to read long from column " + column + "(" + idx + "), Error:\n" + e);
		}

		return res;
	}

	/**
	 * The defaultValue parameter doubles as the result: only a successful read overwrites it, so a
	 * missing column or a throwing getLong returns it unchanged.
	 */
	protected static long getCursorLong(Cursor cur, String column, long defaultValue)
	{
		int idx = cur.getColumnIndex(column);
		
		if(idx < 0)
		{
			Log.d(TAG, "Column " + column + " wasn't found in cursor");
		}
		else
		{
			try
			{
				defaultValue = cur.getLong(idx);
			}
			catch(Exception e)
			{
				Log.d(TAG, "Failed to read long from column " + column + "(" + idx + "), Error:\n" + e);
			}
		}
		
		return defaultValue;
	}

	protected static long getCursorLong(Cursor cur, String column)
	{
		return getCursorLong(cur, column, 0);
	}
	
	protected static double getCursorDouble(Cursor cur, String column, double defaultValue)
	{
		int idx = cur.getColumnIndex(column);
		
		if(idx < 0)
		{
			Log.d(TAG, "Column " + column + " wasn't found in cursor");
		}
		else
		{
			try
			{
				defaultValue = cur.getDouble(idx);
			}
			catch(Exception e)
			{
				Log.d(TAG, "Failed to read double from column " + column + "(" + idx + "), Error:\n" + e);
			}
		}
		
		return defaultValue;
	}

	protected static double getCursorDouble(Cursor cur, String column)
	{
		return getCursorDouble(cur, column, 0.0);
	}

	protected static String getCursorString(Cursor cur, String column, String defaultValue)
	{
		int idx = cur.getColumnIndex(column);
		
		if(idx < 0)
		{
			Log.d(TAG, "Column " + column + " wasn't found in cursor");
		}
		else
		{
			try
			{
				defaultValue = cur.getString(idx);
			}
			catch(Exception e)
			{
				Log.d(TAG, "Failed to read string from column " + column + "(" + idx + "), Error:\n" + e);
			}
		}
		
		return defaultValue;
	}

	protected static boolean cursorHasString(Cursor cur, String column)
	{
		int idx = cur.getColumnIndex(column);

		if(idx < 0)
		{
			Log.d(TAG, "Column " + column + " wasn't found in cursor");
			return false;
		}

		boolean res = true;

		try
		{
			cur.getString(idx);
		}
		catch(Exception e)
		{
			Log.d(TAG, "Failed to read string from column " + column + "(" + idx + "), Error:\n" + e);
			res = false;
		}

		return res;
	}

	/**
	 * Defaults to the empty string, so a missing column yields "" rather than null.
	 */
	protected static String getCursorString(Cursor cur, String column)
	{
		return getCursorString(cur, column, "");
	}
	
	/**
	 * Each column's read is guarded separately, so one unreadable cell logs a read error and the
	 * loop moves on to the next column.
	 */
	protected static void showCursorContent(Cursor cur)
	{
		int columns = cur.getColumnCount();
		Log.d(TAG,"Creating media from cusor with " + columns + " column(s)");

		for(int i = 0; i < columns; ++i)
		{
			String name = cur.getColumnName(i);

			try
			{
				String string_value = cur.getString(i);
				Log.d(TAG, "  Column[" + i + "] " + name + ", stringValue: " + string_value);
			}
			catch(Exception e)
			{
				Log.d(TAG, "  Column[" + i + "] " + name + ", *** read error ***");
			}
		}
	}
}
