/*
 * Turns the row a cursor currently points at into an Image with plain public fields for Unity. The
 * id becomes a content URI under the external images table, text columns are copied as read,
 * IS_PRIVATE becomes true when nonzero, and latitude and longitude are read as doubles. Any
 * exception while reading is logged and swallowed, leaving the fields read so far and the defaults
 * for the rest.
 */
package com.lorsarel.amb;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class Image extends Media {
  /**
   * Defaults stay when the cursor is null or reading stops early.
   */
  public long id = 0;
  public String uri = "";
  public String path = "";
  public long size = 0;
  public String displayName = "";
  public String title = "";
  public String bucketDisplayName = "";
  public String description = "";
  public String orientation = "";
  public String picasaId = "";
  public boolean isPrivate = false;
  public long dateTaken = 0;
  public double latitude = 0;
  public double longitude = 0;
  
  static final String TAG = "AmbImage";
  
  /**
   * Reads the current row without moving the cursor; no context is taken, so nothing is measured
   * from the file.
   */
  public Image(Cursor cursor) {
    if (cursor == null) {
      return;
    }
    try {
      showCursorContent(cursor);

      // Without an _ID column the uri stays empty and the path fallback below is skipped.
      if (cursorHasLong(cursor, MediaStore.Images.Media._ID)) {
        this.id = getCursorLong(cursor, MediaStore.Images.Media._ID, -1);
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this.id);
        this.uri = (uri == null) ? "" : uri.toString();
      }
      this.path = getCursorString(cursor, MediaStore.Images.Media.DATA);
      // The local Uri is out of scope here, so the stored string is re-parsed. When DATA is null or
      // empty, the content URI's path stands in.
      if ((this.path == null || this.path.length() == 0) && this.uri != null && this.uri.length() > 0) {
        final Uri uri = Uri.parse(this.uri);
        this.path = uri.getPath();
      }
      this.size = getCursorLong(cursor, MediaStore.Images.Media.SIZE);
      this.displayName = getCursorString(cursor, MediaStore.Images.Media.DISPLAY_NAME);
      this.title = getCursorString(cursor, MediaStore.Images.Media.TITLE);
      this.bucketDisplayName = getCursorString(cursor, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
      this.description = getCursorString(cursor, MediaStore.Images.Media.DESCRIPTION);
      this.orientation = getCursorString(cursor, MediaStore.Images.Media.ORIENTATION);
      this.picasaId = getCursorString(cursor, MediaStore.Images.Media.PICASA_ID);
      this.isPrivate = getCursorLong(cursor, MediaStore.Images.Media.IS_PRIVATE) != 0;
      this.dateTaken = getCursorLong(cursor, MediaStore.Images.Media.DATE_TAKEN);
      this.latitude = getCursorDouble(cursor, MediaStore.Images.Media.LATITUDE);
      this.longitude = getCursorDouble(cursor, MediaStore.Images.Media.LONGITUDE);
      
    } catch (Exception e) {
      Log.e(TAG, "Failed to create Image from cursor, error:\n" + e.toString());
    }
  }
}
