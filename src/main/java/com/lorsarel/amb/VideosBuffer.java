/*
 * Copies a cursor's rows into a fixed array of Video objects sized by getCount, reading onward
 * from the cursor's current position.
 */
package com.lorsarel.amb;

import android.database.Cursor;

public class VideosBuffer
{
	public int	getCount()
	{
		return _videos.length;
	}
	
	public Video get(int i)
	{
		return _videos[i];
	}
	
	public VideosBuffer(Cursor cur)
	{
		int count = cur.getCount();
		_videos = new Video[count];
		
		for(int i = 0; i < count && cur.moveToNext(); ++i)
		{
			_videos[i] = new Video(cur);
		}
	}

	private Video[]	_videos;
}
