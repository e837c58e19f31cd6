/*
 * Activity that lets the user choose an audio track and reports the choice through
 * UnityPlayer.UnitySendMessage to the object named in the MEDIA_PICKER_CALLBACK extra. It first
 * tries the system ACTION_PICK picker, then ACTION_GET_CONTENT. Only when neither resolves does it
 * list the external audio table itself as title and artist rows. A chosen track is sent as
 * "MediaPickerSongChosen" with the string from MediaBrowser.resultToDelimitedString, and a
 * cancelled external pick is sent as "MediaPickerCanceled" with an empty message.
 */
package com.lorsarel.tools;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.unity3d.player.UnityPlayer;

public class MediaPicker extends ListActivity
{
    final static String TAG = "MediaPicker";

    private String callbackName;
    /**
     * Request code shared by both external intents and matched in onActivityResult.
     */
    final static int PICK_MEDIA_REQUEST = 0;

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Must be read before any result can arrive, since sendMessage addresses every message to
        // this name.
        callbackName = getIntent().getStringExtra(MediaBrowser.MEDIA_PICKER_CALLBACK);
        
        // Launch standard audio picker first.
        boolean intentLaunched = tryIntent(new Intent()
        	.setAction(Intent.ACTION_PICK).setType("audio/*")
        	.setData(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));
       
        // Try to use selection dialog that is started when content uri is opened.
        if(!intentLaunched)
        {
            intentLaunched = tryIntent(new Intent()
                    .setAction(Intent.ACTION_GET_CONTENT).setType("audio/*")
                    .addCategory(Intent.CATEGORY_OPENABLE));
        }
            
        // Can't find any activity to pick audio, falling back create
        // our picker.
        if(!intentLaunched) {
            setupPicker();
        }
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
    	super.onListItemClick(l, v, position, id);
        // The adapter's item is the cursor moved to the clicked row; passing the current activity
        // as context allows the duration probe for tracks with no stored duration.
        Cursor cur = (Cursor) l.getItemAtPosition(position);
        sendMessage("MediaPickerSongChosen",
        		MediaBrowser.resultToDelimitedString(cur, UnityPlayer.currentActivity));
        finish();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == PICK_MEDIA_REQUEST) {
            if (resultCode == RESULT_OK) {
                // The returned URI is queried again with CURSOR_COLS, so the same eight-field
                // string is built whichever picker supplied it.
                Uri result = data.getData();
                Cursor cur = managedQuery(
                        result,
                		MediaBrowser.CURSOR_COLS,
                		null,
                		null,
                		null);
                if (cur.moveToFirst()) {
                        sendMessage("MediaPickerSongChosen",
                    		MediaBrowser.resultToDelimitedString(cur, this));
                } else {
                    // In this case nothing is sent to the callback object, yet the activity still
                    // finishes below.
                    Log.w(TAG, "Record for uri "+ data.getDataString()
                    		+ " is not found in DB");
                }
            } else {
            	sendMessage("MediaPickerCanceled", "");
            }
            finish();
        }
    }
    
    private void setupPicker()
    {
        Cursor cursor = getContentResolver()
        	.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        		MediaBrowser.CURSOR_COLS,
        		null /*where*/,
        		null /*selectionArgs*/,
        		null /*sortOrder*/);

        // Hands the cursor's lifecycle to the activity while the list adapter uses it.
        startManagingCursor(cursor); 

        // Each row shows TITLE in text1 and ARTIST in text2 of the two-line layout.
        ListAdapter adapter = new SimpleCursorAdapter(
            this, android.R.layout.two_line_list_item, cursor,
                new String[]{MediaStore.Audio.Media.TITLE,
                	MediaStore.Audio.Media.ARTIST},
                new int[]{android.R.id.text1, android.R.id.text2});

        setListAdapter(adapter);
    }

    private void sendMessage(String func, String msg)
    {
        UnityPlayer.UnitySendMessage(callbackName, func, msg);
    }
    
    private boolean tryIntent(Intent i)
    {
        ComponentName activity = i.resolveActivity(getPackageManager());
        if (activity == null || activity.flattenToString().isEmpty()) {
            Log.d(TAG, "Can't find activity to handle "+ i.toString());
            return false;
        }
        
        startActivityForResult(i, PICK_MEDIA_REQUEST);
        return true;
    }
}
