/*
 * Turns the row a cursor currently points at into an Audio with plain public fields that Unity can
 * read. The id becomes a content URI under the external audio table, text columns are copied as
 * read, and integer flags become true when nonzero. When asked, a zero duration is measured by
 * opening the file with a MediaPlayer. Any exception while reading is logged and swallowed,
 * leaving the fields read so far plus the defaults below.
 */
package com.lorsarel.amb;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class Audio extends Media {
  /**
   * Defaults stay in place when the cursor is null or reading stops early.
   */
  public long id = 0;
  public String uri = "";
  public String path = "";
  public long size = 0;
  public String displayName = "";
  public String title = "";
  public String artist = "";
  public String album = "";
  public String composer = "";
  public int year = 0;
  public int track = 0;
  public long duration = 0;
  public long bookmark = 0;
  public boolean isAlarm = false;
  public boolean isMusic = false;
  public boolean isNotification = false;
  public boolean isPodcast = false;
  public boolean isRingtone = false;
  
  static final String TAG = "AmbAudio";
  
  /**
   * No duration workaround; used when many rows are copied at once.
   */
  public Audio(Cursor cursor) {
    this(cursor, false, null);
  }
  
  /**
   * Reads the current row without moving the cursor, so the caller positions it first.
   */
  public Audio(Cursor cursor, boolean workaroundZeroDuration, Context context) {
    if (cursor == null) {
      return;
    }
    try {
      showCursorContent(cursor);

      Uri uri = null;
      // Without an _ID column the id, the uri string, the path fallback and the duration
      // workaround are all skipped.
      if (cursorHasLong(cursor, MediaStore.Audio.Media._ID)) {
        this.id = getCursorLong(cursor, MediaStore.Audio.Media._ID, -1);
        uri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, this.id);
        this.uri = (uri == null) ? "" : uri.toString();
      }
      this.path = getCursorString(cursor, MediaStore.Audio.Media.DATA);
      // When DATA is null or empty, the path falls back to the content URI's path, e.g.
      // "/external/audio/media/42".
      if ((this.path == null || this.path.length() == 0) && uri != null) {
        this.path = uri.getPath();
      }
      this.size = getCursorLong(cursor, MediaStore.Audio.Media.SIZE);
      this.displayName = getCursorString(cursor, MediaStore.Audio.Media.DISPLAY_NAME);
      this.title = getCursorString(cursor, MediaStore.Audio.Media.TITLE);
      this.album = getCursorString(cursor, MediaStore.Audio.Media.ALBUM);
      this.artist = getCursorString(cursor, MediaStore.Audio.Media.ARTIST);
      this.composer = getCursorString(cursor, MediaStore.Audio.Media.COMPOSER);
      // YEAR and TRACK are narrowed to int.
      this.year = (int)getCursorLong(cursor, MediaStore.Audio.Media.YEAR);
      this.track = (int)getCursorLong(cursor, MediaStore.Audio.Media.TRACK);
      this.duration = getCursorLong(cursor, MediaStore.Audio.Media.DURATION);
      this.bookmark = getCursorLong(cursor, MediaStore.Audio.Media.BOOKMARK);
      this.isAlarm = getCursorLong(cursor, MediaStore.Audio.Media.IS_ALARM) != 0;
      this.isMusic = getCursorLong(cursor, MediaStore.Audio.Media.IS_MUSIC) != 0;
      this.isNotification = getCursorLong(cursor, MediaStore.Audio.Media.IS_NOTIFICATION) != 0;
      this.isPodcast = getCursorLong(cursor, MediaStore.Audio.Media.IS_PODCAST) != 0;
      this.isRingtone = getCursorLong(cursor, MediaStore.Audio.Media.IS_RINGTONE) != 0;

      // In case we got zero duration from the database, try reading it
      // with a MediaPlayer instead.
      if (this.duration == 0 && workaroundZeroDuration 
        && context != null && uri != null) 
      {
        // prepare runs synchronously, so the calling thread waits while the file is opened;
        // release in finally frees the player on success and failure alike, and a failure leaves
        // duration at 0.
        MediaPlayer mp = new MediaPlayer();
        try {
          mp.setDataSource(context, uri);
          mp.prepare();
          this.duration = mp.getDuration();
        } catch (Exception e) {
          Log.e(TAG, "Failed to workaround zero Audio duration, error:\n" + 
            e.toString());
          this.duration = 0;
        } finally {
          mp.release();
        }
      }

    } catch (Exception e) {
      Log.e(TAG, "Failed to create Audio from cursor, error:\n" + e.toString());
    }
  }
}
