/*
 * Connects a Unity scene to the Android media store for audio, video and images. A pick starts
 * with pickAudio, pickVideo or pickImage, which open a picker activity. That picker later calls
 * the matching onXPicked with either a finished object or a result Intent, and the Intent form
 * resolves its URI through getXCursor and getX. The result is kept in a field and announced to the
 * Unity object named at construction, which then fetches it with getPickedX. The query methods
 * build a LIKE filter from their arguments and copy every matching row into a buffer before
 * closing the cursor.
 */
package com.lorsarel.amb;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

public class Adapter {

  /**
   * Name of the Unity game object that receives each onXPicked message sent through
   * UnitySendMessage.
   */
  private String _callbackObjName;
  /**
   * Latest pick results, kept until Unity fetches them; each onXPicked call overwrites its own
   * field, with null when nothing was picked.
   */
  private Audio _pickedAudio;
  private Video _pickedVideo;
  private Image _pickedImage;

  static final String TAG = "AmbAdapter";

  /**
   * Set by each constructor call, so the most recently created Adapter receives the picker
   * callbacks; an Adapter must be created before any picker activity starts.
   */
  public static Adapter instance;

  // Create new Adapter instance.
	public Adapter(String callbackObjName) {
    instance = this;
		// store name for callback module
		_callbackObjName = callbackObjName;
    Log.d(TAG, "Created and bound to " + callbackObjName);
	}

  /**
   * Projection for audio queries, also used by AudioPicker's own list; Audio reads its fields from
   * these columns by name, so a column left out here is absent from the cursor Audio sees.
   */
  static final String[] AudioColumns = new String[] {
    MediaStore.Audio.Media._ID,
    MediaStore.Audio.Media.DATA,
    MediaStore.Audio.Media.SIZE,
    MediaStore.Audio.Media.DISPLAY_NAME,
    MediaStore.Audio.Media.TITLE,
    MediaStore.Audio.Media.ALBUM,
    MediaStore.Audio.Media.ARTIST,
    MediaStore.Audio.Media.COMPOSER,
    MediaStore.Audio.Media.YEAR,
    MediaStore.Audio.Media.TRACK,
    MediaStore.Audio.Media.DURATION,
    MediaStore.Audio.Media.BOOKMARK,
    MediaStore.Audio.Media.IS_ALARM,
    MediaStore.Audio.Media.IS_MUSIC,
    MediaStore.Audio.Media.IS_NOTIFICATION,
    MediaStore.Audio.Media.IS_PODCAST,
    MediaStore.Audio.Media.IS_RINGTONE
  };
  
  
  /**
   * Projection for every video cursor built here; Video objects are created from cursors carrying
   * only these columns.
   */
  static final String[] VideoColumns = new String[] {
		MediaStore.Video.Media._ID,
    MediaStore.Video.Media.DATA,
    MediaStore.Video.Media.SIZE,
    MediaStore.Video.Media.DISPLAY_NAME,
    MediaStore.Video.Media.TITLE,
    MediaStore.Video.Media.ALBUM,
    MediaStore.Video.Media.ARTIST,
    MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
    MediaStore.Video.Media.DESCRIPTION,
    MediaStore.Video.Media.CATEGORY,
    MediaStore.Video.Media.TAGS,
    MediaStore.Video.Media.LANGUAGE,
    MediaStore.Video.Media.RESOLUTION,
    MediaStore.Video.Media.DURATION,
    MediaStore.Video.Media.BOOKMARK,
    MediaStore.Video.Media.IS_PRIVATE,
    MediaStore.Video.Media.DATE_TAKEN,
    MediaStore.Video.Media.LATITUDE,
    MediaStore.Video.Media.LONGITUDE
  };
	
  /**
   * Projection for image queries, shared with ImagePicker's own list, and the set of columns Image
   * reads from.
   */
  static final String[] ImageColumns = new String[] {
    MediaStore.Images.Media._ID,
    MediaStore.Images.Media.DATA,
    MediaStore.Images.Media.SIZE,
    MediaStore.Images.Media.DISPLAY_NAME,
    MediaStore.Images.Media.TITLE,
    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
    MediaStore.Images.Media.DESCRIPTION,
    MediaStore.Images.Media.ORIENTATION,
    MediaStore.Images.Media.PICASA_ID,
    MediaStore.Images.Media.IS_PRIVATE,
    MediaStore.Images.Media.DATE_TAKEN,
    MediaStore.Images.Media.LATITUDE,
    MediaStore.Images.Media.LONGITUDE
  };
  
  
  //
  // QUERIES
  //
  
  private static String appendToQuery(String src, List<String> args, String columnName, String arg, String operator) {    
  	// A null or empty arg leaves both src and args untouched, so unset filters add no clause.
  	// Example: ARTIST "Bea", then ALBUM null, then TITLE "Lo" yields the ARTIST and TITLE clauses
  	// joined by and, with args ["%Bea%", "%Lo%"].
  	if (arg != null && arg.length() != 0) {
  		// Each value is added in step with its clause, keeping args in the same order as the ?
  		// marks; like wraps the value in % for a substring match, while = passes it unchanged.
  		args.add(operator.equals("like") ? "%" + arg + "%" : arg);
  		if (src == null) {
  			src = "";
  		}
  		// The joiner goes only between clauses, so a single filter has no leading and.
  		if (src.length() > 0) {
  			src += " and ";
  		}
  		src += columnName + " " + operator + " ?";
  	}
  	return src;
  }
  
  /**
   * Defaults to a substring match, as used by the library queries.
   */
  private static String appendToQuery(String src, List<String> args, String columnName, String arg) {
    return appendToQuery(src, args, columnName, arg, "like");
  }
  
  private static String[] getArgsArray(List<String> args) {
  	// With no filters the selection stays null, so null args are passed with it rather than an
  	// empty array.
  	if (args == null || args.size() == 0) {
  		return null;
  	}
  	
  	return args.toArray(new String[args.size()]);
  }
  
  /**
   * Only a launch intent with ACTION_VIEW yields a URI; any other action, or no intent, gives
   * null.
   */
  private Uri getStartIntentUri() {
    // If we were launched from the intent to view media file - provide it
    final Intent startIntent = UnityPlayer.currentActivity.getIntent();
    if (startIntent != null && Intent.ACTION_VIEW.equals(startIntent.getAction())) {
      return startIntent.getData();
    }
    return null;
  }

  private String getPath(Uri mediaFileUri) {
    if (mediaFileUri == null) {
      return null;
    }
    final String scheme = mediaFileUri.getScheme();
    if (!scheme.equals(ContentResolver.SCHEME_FILE)) {
      return null;
    }
    String path = Uri.decode(mediaFileUri.toString());
    if (path.startsWith("file://")) {
      path = path.substring(7);
    }
    return path.length() == 0 ? null : path;
  }
  
  ////////////////////////////////////////////////////////////////////////
  //
  // AUDIO
  //
  ////////////////////////////////////////////////////////////////////////

  private Cursor getAudioCursor(Uri mediaFileUri) {
    // A content URI is queried directly; a file URI is turned into a path and matched exactly
    // against the DATA column of the external audio table; a null URI, or one getPath rejects,
    // gives a null cursor. The cursor is managed by the Unity activity, and getAudio is the step
    // that releases it.
    Cursor cursor = null;
    if (mediaFileUri != null) {
      final String scheme = mediaFileUri.getScheme();
      if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
        cursor = UnityPlayer.currentActivity.managedQuery(
          mediaFileUri, 
          AudioColumns,
          null,
          null,
          null);
      }
      else {
        final String path = getPath(mediaFileUri);
        if (path != null) {
          String selection = null;
          List<String> selectionArgs = new ArrayList<String>();
          selection = appendToQuery(selection, selectionArgs, MediaStore.Audio.Media.DATA, path, "=");
          cursor = UnityPlayer.currentActivity.managedQuery(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
            AudioColumns,
            selection,
            getArgsArray(selectionArgs),
            null);
        }
      }
    }
    return cursor;
  }
  
  private Audio getAudio(Cursor cursor) {
    if (cursor == null) {
      return null;
    }
    Audio audio = null;
    // Only the first row is used; zero rows, or a null cursor, give null.
    if (cursor.getCount() > 0) {
      // Built with the duration workaround and the activity as context, so a row with zero
      // duration may be measured with a MediaPlayer.
      if (cursor.moveToNext()) {
        // transform one row into audio
        audio = new Audio(cursor, true, UnityPlayer.currentActivity);
      }
    }

    // Managing is dropped before closing so the activity no longer tracks a closed cursor; each
    // non-null cursor passed in is closed here.
    UnityPlayer.currentActivity.stopManagingCursor(cursor);
    cursor.close();
    return audio;
  }

  // Open our own activity for audio picking.
  public void pickAudio() {
    // Returns at once; the outcome arrives later through onAudioPicked from AudioPicker.
    Intent intent = new Intent(UnityPlayer.currentActivity, AudioPicker.class);
    UnityPlayer.currentActivity.startActivity(intent);
  }
  
  // Called from AudioPicker.
  public void onAudioPicked(Audio audio) {
    _pickedAudio = audio;
    // Unity gets "0" when an audio was stored and "1" when the pick produced nothing, and then
    // calls getPickedAudio for the object.
    UnityPlayer.UnitySendMessage(_callbackObjName, "onAudioPicked", audio == null ? "1" : "0");
  }
  
  // Called from AudioPicker.
  public void onAudioPicked(Intent intent) {
    // A null intent or missing data yields a null URI, which flows through to a null Audio and a
    // "1" message.
    final Uri uri = intent == null ? null : intent.getData();
    onAudioPicked(getAudio(getAudioCursor(uri)));
  }

  // Returns picked audio.
  public Audio getPickedAudio() {
    Log.d(TAG, "Returning picked audio " + (_pickedAudio == null ? "<null>" : _pickedAudio.title));
    return _pickedAudio;
  }
	
  // Returns the audio that started us, or null
  public Audio getStartIntentAudio() {
    // Null unless the activity was launched to view audio whose URI resolves to a media store row.
    return getAudio(getAudioCursor(getStartIntentUri()));
  }

  /**
   * Query the local libraries.
   */
  public AudiosBuffer queryAudioLibrary(String artist, String album, String title) {
    // Each non-empty argument becomes a substring filter and they are joined with and; with all
    // three empty the whole external audio table is returned. Null means the query itself failed.
    AudiosBuffer buffer = null;
    String selection = null;
    List<String> selectionArgs = new ArrayList<String>();
    
    selection = appendToQuery(selection, selectionArgs, MediaStore.Audio.Media.ARTIST, artist);
    selection = appendToQuery(selection, selectionArgs, MediaStore.Audio.Media.ALBUM, album);
    selection = appendToQuery(selection, selectionArgs, MediaStore.Audio.Media.TITLE, title);

    Cursor cursor = UnityPlayer.currentActivity.managedQuery(
      MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
      AudioColumns,
      selection,
      getArgsArray(selectionArgs),
      null);

    if (cursor == null) {
      Log.e(TAG, "Audio query failed");
    } else {
      // The buffer copies every row into Audio objects here, so it has to be built before the
      // cursor is closed below.
      buffer = new AudiosBuffer(cursor);

      UnityPlayer.currentActivity.stopManagingCursor(cursor);
      cursor.close();
    }
    return buffer;
  }

  ////////////////////////////////////////////////////////////////////////
  //
  // VIDEO
  //
  ////////////////////////////////////////////////////////////////////////

  public Cursor getVideoCursor(Uri mediaFileUri) {
    // Same URI handling as getAudioCursor, against the video table; the returned cursor is
    // released by getVideo.
    Cursor cursor = null;
    if (mediaFileUri != null) {
      final String scheme = mediaFileUri.getScheme();
      if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
        cursor = UnityPlayer.currentActivity.managedQuery(
          mediaFileUri,
          VideoColumns,
          null,
          null,
          null);
      } else {
        final String path = getPath(mediaFileUri);
        if (path != null) {
          String selection = null;
          List<String> selectionArgs = new ArrayList<String>();
          selection = appendToQuery(selection, selectionArgs,
            MediaStore.Video.Media.DATA, path, "=");
          cursor = UnityPlayer.currentActivity.managedQuery(
            MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VideoColumns,
            selection, getArgsArray(selectionArgs), null);
        }
      }
    }
    return cursor;
  }

  public Video getVideo(Cursor cursor) {
    if (cursor == null) {
      return null;
    }
    Video video = null;
    // First row only, and Video is given no context, so no duration workaround applies here.
    if (cursor.getCount() > 0) {
      if (cursor.moveToNext()) {
        // transform one row into video
        video = new Video(cursor);
      }
    }
    UnityPlayer.currentActivity.stopManagingCursor(cursor);
    cursor.close();
    return video;
  }
  
  // Open our own activity for video picking.
  public void pickVideo() {
    Intent intent = new Intent(UnityPlayer.currentActivity, VideoPicker.class);
    UnityPlayer.currentActivity.startActivity(intent);
  }
  
  public void onVideoPicked(Video video) {
    _pickedVideo = video;
    // Same "0"/"1" convention as onAudioPicked; Unity fetches the object with getPickedVideo.
    UnityPlayer.UnitySendMessage(_callbackObjName, "onVideoPicked", video == null ? "1" : "0");
  }
  
  public void onVideoPicked(Intent intent) {
    // A null intent or missing data ends as a null Video and a "1" message.
    final Uri uri = intent == null ? null : intent.getData();
    onVideoPicked(getVideo(getVideoCursor(uri)));
  }

  // Returns picked video.
  public Video getPickedVideo() {
    return _pickedVideo;
  }

  // Returns the video that started us, or null
  public Video getStartIntentVideo() {
    return getVideo(getVideoCursor(getStartIntentUri()));
  }

  /**
   * Query the local libraries.
   */
  public VideosBuffer queryVideoLibrary(String title) {
  	// Only the title is filtered, as a substring; an empty or null title returns every external
  	// video.
  	VideosBuffer buffer = null;
  	String selection = null;
  	List<String> selectionArgs = new ArrayList<String>();

  	selection = appendToQuery(selection, selectionArgs, 
  		MediaStore.Video.Media.TITLE,
  		title);

  	Cursor cursor = UnityPlayer.currentActivity.managedQuery( 
      MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
      VideoColumns,
      selection,
      getArgsArray(selectionArgs),
      null);
  	
    if (cursor == null) {
      Log.e(TAG, "Video query failed");
    } else {
      // Rows are copied into the buffer before the cursor is closed.
      buffer = new VideosBuffer(cursor);
    
      UnityPlayer.currentActivity.stopManagingCursor(cursor);
      cursor.close();
    }
    return buffer;
  }
  
  ////////////////////////////////////////////////////////////////////////
  //
  // IMAGE
  //
  ////////////////////////////////////////////////////////////////////////
  
  public Cursor getImageCursor(Uri mediaFileUri) {
    // Same URI handling as the audio and video cursors, against the external images table.
    Cursor cursor = null;
    if (mediaFileUri != null) {
      final String scheme = mediaFileUri.getScheme();
      if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
        cursor = UnityPlayer.currentActivity.managedQuery( 
          mediaFileUri,
          ImageColumns,
          null,
          null,
          null);
      } else {
        final String path = getPath(mediaFileUri);
        if (path != null) {
          String selection = null;
          List<String> selectionArgs = new ArrayList<String>();
          selection = appendToQuery(selection, selectionArgs, 
            MediaStore.Images.Media.DATA,
            path, "=");
          cursor = UnityPlayer.currentActivity.managedQuery( 
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            ImageColumns,
            selection,
            getArgsArray(selectionArgs),
            null);
        }
      }
    }
    return cursor;
  }
  
  private Image getImage(Cursor cursor) {
    if (cursor == null) {
      return null;
    }
    Image image = null;
    // First row only; zero rows give null.
    if (cursor.getCount() > 0) {
      if (cursor.moveToNext()) {
        // transform one row into image
        image = new Image(cursor);
      }
    }
    UnityPlayer.currentActivity.stopManagingCursor(cursor);
    cursor.close();
    return image;
  }

  // Open our own activity for image picking.
  public void pickImage() {
    Intent intent = new Intent(UnityPlayer.currentActivity, ImagePicker.class);
    UnityPlayer.currentActivity.startActivity(intent);
  }
  
  // Called from ImagePicker.
  public void onImagePicked(Image image) {
    _pickedImage = image;
    // Same "0"/"1" convention; Unity reads the result with getPickedImage.
    UnityPlayer.UnitySendMessage(_callbackObjName, "onImagePicked", image == null ? "1" : "0");
  }
  
  // Called from ImagePicker.
  public void onImagePicked(Intent intent) {
    // A null intent or missing data ends as a null Image and a "1" message.
    final Uri uri = intent == null ? null : intent.getData();
    onImagePicked(getImage(getImageCursor(uri)));
  }

  // Returns picked image.
  public Image getPickedImage() {
    return _pickedImage;
  }

  // Returns the image that started us, or null
  public Image getStartIntentImage() {
    return getImage(getImageCursor(getStartIntentUri()));
  }
  
  /**
   * Query the local libraries.
   */
  public ImagesBuffer queryImageLibrary(String title) {
    // Title-only substring filter over external images; null on a failed query.
    ImagesBuffer buffer = null;
    String selection = null;
    List<String> selectionArgs = new ArrayList<String>();

    selection = appendToQuery(selection, selectionArgs, 
      MediaStore.Images.Media.TITLE,
      title);

    Cursor cursor = UnityPlayer.currentActivity.managedQuery( 
      MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
      ImageColumns,
      selection,
      getArgsArray(selectionArgs),
      null);

    if (cursor == null) {
      Log.e(TAG, "Image query failed");
    } else {
      buffer = new ImagesBuffer(cursor);
   
      UnityPlayer.currentActivity.stopManagingCursor(cursor);
      cursor.close();
    }
    return buffer;
  }
}
