/*
 * Abstract list activity providing tryIntent, which subclasses call in order of preference to
 * launch an external picker for a result.
 */
package com.lorsarel.amb;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public abstract class MediaPicker extends ListActivity
{
	static final String TAG = "AmbMediaPicker";

	protected boolean tryIntent(String action, String type, Uri uri, String category, int requestCode)
	{
		Intent intent = new Intent();
		
		intent.setAction(action);
		intent.setType(type);
		if(uri != null)
		{
			intent.setData(uri);
		}
		
		if(category != null && category.length() > 0)
		{
			intent.addCategory(category);
		}
		
		// A null or empty resolution means nothing can handle the intent; returning false lets the
		// caller fall back to its next option.
		ComponentName activity = intent.resolveActivity(getPackageManager());
		if(activity == null || activity.flattenToString().isEmpty())
		{
			Log.d(TAG, "Can't find activity to handle " + intent.toString());
			return false;
		}
		
		startActivityForResult(intent, requestCode);
		return true;
	}
}
