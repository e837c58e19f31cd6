/*
 * Activity launched by Adapter.pickImage that gets one image choice and reports it to
 * Adapter.instance. It tries ACTION_PICK on the external images table, then ACTION_GET_CONTENT for
 * openable images, and if tryIntent starts neither it lists image titles itself. System pickers
 * answer through onActivityResult with the result Intent; the own list answers in onListItemClick
 * with an Image built from the clicked row.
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
public class ImagePicker extends MediaPicker {
  static final String TAG = "AmbImagePicker";
  /**
   * Matched in onActivityResult; results carrying any other code are ignored.
   */
  static final int PickImageRequest = 9004;
  
  /**
   * True while onDestroy still owes Unity a null result; every path that reports clears it first.
   */
  private boolean _needToNotify = false;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate");
      
    super.onCreate(savedInstanceState);

    if (tryIntent(
      Intent.ACTION_PICK, 
      "image/*", 
      MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
      null, 
      PickImageRequest)) 
    {
      Log.d(TAG, "Using ACTION_PICK intent");
    } else if (tryIntent(
      Intent.ACTION_GET_CONTENT, 
      "image/*", 
      null, 
      Intent.CATEGORY_OPENABLE, 
      PickImageRequest)) 
    {
      Log.d(TAG, "Using ACTION_GET_CONTENT intent");
    } else {
      // If no picker intent can be started -
      // we'll implement our own picking list.
      Log.d(TAG, "Falling back to own picker");
      // Set before querying so backing out of the list reports null from onDestroy.
      _needToNotify = true;
      
      Cursor cursor = getContentResolver().query(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
        Adapter.ImageColumns, 
        null, 
        null, 
        null);
      // A failed query reports null at once and finishes, with the flag cleared so no second
      // message follows.
      if (cursor == null) {
        _needToNotify = false;
        Adapter.instance.onImagePicked((Image)null);
        finish();
      } else {
        startManagingCursor(cursor);
        // setup list
        // SimpleCursor Adapter requires '_id'
        ListAdapter adapter = new SimpleCursorAdapter(this,
          android.R.layout.simple_list_item_1,
          cursor,
          new String[] { MediaStore.Images.Media.TITLE },
          new int[] { android.R.id.text1 });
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
      Adapter.instance.onImagePicked((Image)null);
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    Log.d(TAG, "onListItemClick");
    
    super.onListItemClick(l, v, position, id);
    
    // The item is the cursor moved to the clicked row; Image reads that row.
    Cursor cursor = (Cursor) l.getItemAtPosition(position);
    
    _needToNotify = false;
    Adapter.instance.onImagePicked(new Image(cursor));
    finish();
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    Log.d(TAG, "onActivityResult " + requestCode + " -> " + resultCode + " / " +
        (intent == null ? "<null>" : intent.toString()));

    if (requestCode == PickImageRequest) {
      _needToNotify = false;
      if (Adapter.instance != null) {
        // A non-OK result is passed on as a null Intent, which becomes a null Image and a "1"
        // message.
        Adapter.instance.onImagePicked(resultCode != Activity.RESULT_OK ? null : intent);
      }
      finish();
    }
  }
}
