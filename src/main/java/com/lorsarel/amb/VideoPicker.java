/*
 * Activity that lets the user choose one video, reports the outcome through
 * Adapter.instance.onVideoPicked, then finishes. It tries the system ACTION_PICK picker first,
 * then ACTION_GET_CONTENT. Only if neither resolves does it show its own list of video titles. The
 * _needToNotify flag reports null when that own list is closed without a choice, and every other
 * report clears it first so that nothing is reported twice.
 */
package com.lorsarel.amb;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class VideoPicker extends MediaPicker
{
	static final String TAG = "AmbVideoPicker";
	/**
	 * Request code passed to both external intents; onActivityResult ignores results that carry
	 * any other code.
	 */
	static final int PickVideoRequest = 9003;

	private boolean	_needToNotify = false;

	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		
		if(tryIntent(Intent.ACTION_PICK, "video/*", MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, PickVideoRequest))
		{
			Log.d(TAG, "Using ACTION_PICK intent");
		}
		else if(tryIntent(Intent.ACTION_GET_CONTENT, "video/*", null, Intent.CATEGORY_OPENABLE, PickVideoRequest))
		{
			Log.d(TAG, "Using ACTION_GET_CONTENT intent");
		}
		else
		{
			Log.d(TAG, "Falling back to own picker");
			_needToNotify = true;
			
			Cursor cursor = getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					Adapter.VideoColumns,
					null,
					null,
					null);
			
			if(cursor == null)
			{
				_needToNotify = false;
				// The cast fixes the argument type as Video for the null report.
				Adapter.instance.onVideoPicked((Video)null);
				finish();
				return;
			}

			startManagingCursor(cursor);

			ListAdapter adapter = new SimpleCursorAdapter(
					this, android.R.layout.simple_list_item_1, cursor,
					new String[] { MediaStore.Video.Media.TITLE }, 
					new int[] { android.R.id.text1 });

			setListAdapter(adapter);
		}
	}
	
	public void onDestroy()
	{
		Log.d(TAG, "onDestroy");
		super.onDestroy();
		
		if(_needToNotify)
		{
			_needToNotify = false;
			Adapter.instance.onVideoPicked((Video)null);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Log.d(TAG, "onListItemClick");
		super.onListItemClick(l, v, position, id);
		
		Cursor cur = (Cursor) l.getItemAtPosition(position);
		_needToNotify = false;
		Adapter.instance.onVideoPicked(new Video(cur));
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(TAG, "onActivityResult " + requestCode + " -> " + resultCode + " / " + (data == null ? "<null>" : data.toString()));
		
		if(requestCode == PickVideoRequest)
		{
			_needToNotify = false;

			if(Adapter.instance != null)
			{
				// On RESULT_OK the returned Intent is handed over as is; any other result code
				// reports null.
				Adapter.instance.onVideoPicked(resultCode != RESULT_OK ? null : data);
			}

			finish();
		}
	}
}
