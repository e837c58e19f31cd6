/*
 * Builds a Video value object from the current row of a media cursor, using the Media helpers so
 * that each missing or unreadable column leaves its field at the default. The content URI is
 * rebuilt from the row's id. When the data column gives nothing, path falls back to that URI's
 * path.
 */
package com.lorsarel.amb;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class Video extends Media
{
	static final String TAG = "AmbVideo";

	public Video(Cursor cur)
	{
		// Field initializers run before this body, so a null cursor leaves every string as "" and
		// every number as zero.
		if(cur == null)
			return;
		
		try
		{
			showCursorContent(cur);

			// Without a readable _ID, id stays 0 and uri stays "", which also turns off the path
			// fallback below.
			if(cursorHasLong(cur, MediaStore.Video.Media._ID))
			{
				// The -1 default applies only if this read fails after the check above succeeded.
				id = getCursorLong(cur, MediaStore.Video.Media._ID, -1);
			
				Uri u = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id);
				uri = u == null ? "" : u.toString();
			}

			path = getCursorString(cur, MediaStore.Video.VideoColumns.DATA);
			// When DATA is missing, null or empty, path falls back to the path part of the content URI.
			// For example, id 42 gives "/external/video/media/42".
			if((path == null || path.length() == 0) && uri != null && uri.length() > 0)
			{
				Uri u = Uri.parse(uri);
				path = u.getPath();
			}

			size = getCursorLong(cur, MediaStore.Video.VideoColumns.SIZE);
			displayName = getCursorString(cur, MediaStore.Video.VideoColumns.DISPLAY_NAME);
			title = getCursorString(cur, MediaStore.Video.VideoColumns.TITLE);
			album = getCursorString(cur, MediaStore.Video.VideoColumns.ALBUM);
			artist = getCursorString(cur, MediaStore.Video.VideoColumns.ARTIST);
			bucketDisplayName = getCursorString(cur, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME);
			description = getCursorString(cur, MediaStore.Video.VideoColumns.DESCRIPTION);
			category = getCursorString(cur, MediaStore.Video.VideoColumns.CATEGORY);
			tags = getCursorString(cur, MediaStore.Video.VideoColumns.TAGS);
			language = getCursorString(cur, MediaStore.Video.VideoColumns.LANGUAGE);
			resolution = getCursorString(cur, MediaStore.Video.VideoColumns.RESOLUTION);

			duration = getCursorLong(cur, MediaStore.Video.VideoColumns.DURATION);
			bookmark = getCursorLong(cur, MediaStore.Video.VideoColumns.BOOKMARK);
			// Any non-zero value means private; a missing column reads as 0 and so gives false.
			isPrivate = getCursorLong(cur, MediaStore.Video.VideoColumns.IS_PRIVATE) != 0;
			dateTaken = getCursorLong(cur, MediaStore.Video.VideoColumns.DATE_TAKEN);
			
			latitude = getCursorDouble(cur, MediaStore.Video.VideoColumns.LATITUDE);
			longitude = getCursorDouble(cur, MediaStore.Video.VideoColumns.LONGITUDE);
		} catch(Exception e)
		{
			// A failure partway through keeps the fields already read and leaves the rest at their
			// initial values.
			Log.e(TAG, "Failed to create Video from cursor, error:\n" + e.toString());
		}
	}
	
	public long		id;
	public String	uri = "";
	public String	path = "";
	public long		size;
	public String	displayName = "";
	public String	title = "";
	public String	album = "";
	public String	artist = "";
	public String	bucketDisplayName = "";
	public String	description = "";
	public String	category = "";
	public String	tags = "";
	public String	language = "";
	public String	resolution = "";
	public long		duration;
	public long		bookmark;
	public boolean	isPrivate;
	public long		dateTaken;
	public double	latitude;
	public double 	longitude;
}
