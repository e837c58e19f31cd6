/*
 * Activity launched by Adapter.pickAudio that gets one audio choice and reports it to
 * Adapter.instance. It first offers ACTION_PICK on the external audio table, then
 * ACTION_GET_CONTENT for openable audio, and if tryIntent starts neither it shows its own list of
 * titles and artists. A system picker answers in onActivityResult, which hands the Intent to the
 * Adapter; the own list answers in onListItemClick with a finished Audio.
 */
package com.lorsarel.amb;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

// This class serves as the intermediate state between Unity app and the media picker.
public class AudioPicker extends MediaPicker {
  static final String TAG = "AmbAudioPicker";
  static final int PickAudioRequest = 9002;
  
  /**
   * True while onDestroy still owes Unity a null result; each path that reports clears it first so
   * no second message follows.
   */
  private boolean _needToNotify = false;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate");
  	
    super.onCreate(savedInstanceState);

    if (tryIntent(
      Intent.ACTION_PICK, 
      "audio/*", 
      MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
      null, 
      PickAudioRequest)) 
    {
      Log.d(TAG, "Using ACTION_PICK intent");
    } else if (tryIntent(
      Intent.ACTION_GET_CONTENT, 
      "audio/*", 
      null, 
      Intent.CATEGORY_OPENABLE, 
      PickAudioRequest)) 
    {
      Log.d(TAG, "Using ACTION_GET_CONTENT intent");
    } else {
      // If no picker intent can be started -
      // we'll implement our own picking list.
      Log.d(TAG, "Falling back to own picker");
      // Set before the list exists so leaving it without a choice still reports null from
      // onDestroy.
      _needToNotify = true;
      
      Cursor cursor = getContentResolver().query(
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
        Adapter.AudioColumns, 
        null, 
        null, 
        null);
      // A failed query is reported as null right away; the flag is cleared first so onDestroy adds
      // nothing.
      if (cursor == null) {
        _needToNotify = false;
        Adapter.instance.onAudioPicked((Audio)null);
        finish();
      } else {
        startManagingCursor(cursor);
        // setup list
        // SimpleCursor Adapter requires '_id'
        ListAdapter adapter = new SimpleCursorAdapter(this,
          android.R.layout.two_line_list_item,
          cursor,
          new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST },
          new int[] { android.R.id.text1, android.R.id.text2 });
        setListAdapter(adapter);
      }
    }
  }
  
  @Override
  public void onDestroy() {
    Log.d(TAG, "onDestroy");
  	
    super.onDestroy();

    // Make sure Unity app is notified - it may be waiting.
    if (_needToNotify) {
      _needToNotify = false;
      Adapter.instance.onAudioPicked((Audio)null);
    }
  }
  
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) 
  {
    Log.d(TAG, "onListItemClick");
    
    super.onListItemClick(l, v, position, id);
    
    // The list's item is the cursor moved to the clicked row, which Audio reads with the duration
    // workaround.
    Cursor cursor = (Cursor) l.getItemAtPosition(position);
 
    _needToNotify = false;
    Adapter.instance.onAudioPicked(new Audio(cursor, true, this));
    finish();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
  	Log.d(TAG, "onActivityResult " + requestCode + " -> " + resultCode + " / " +
  	  	(intent == null ? "<null>" : intent.toString()));

  	// Other request codes are ignored and the activity stays open. A cancelled or failed result is
  	// passed on as a null Intent, so Unity gets "1".
  	if (requestCode == PickAudioRequest) {
  	  _needToNotify = false;
  	  if (Adapter.instance != null) {
        Adapter.instance.onAudioPicked(resultCode != Activity.RESULT_OK ? null : intent);
  	  }
    	finish();
    }
  }
}
