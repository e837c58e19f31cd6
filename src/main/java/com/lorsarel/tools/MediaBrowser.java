/*
 * Static entry points, run against UnityPlayer.currentActivity, that look up audio tracks in the
 * external media store and describe each one as a single string of eight fields separated by
 * COLSEP. queryLibrary filters by album, artist and title patterns, getTrackInfo resolves one
 * content or file URI, and getTrackFromIntent handles an audio ACTION_VIEW launch intent. All
 * three end in resultToDelimitedString. showMediaPicker instead opens MediaPicker, which reports
 * back to a named object.
 */
package com.lorsarel.tools;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class MediaBrowser
{
    private static final String		TAG = "MediaBrowser";
    /**
     * Projection shared by every query here and by MediaPicker; the I_ constants below give each
     * column's position in this array and in the delimited string.
     */
    static final String[]	CURSOR_COLS = new String[] {	MediaStore.Audio.Media._ID,
                                                            MediaStore.Audio.Media.TITLE,
                                                            MediaStore.Audio.Media.DATA,
                                                            MediaStore.Audio.Media.ALBUM,
                                                            MediaStore.Audio.Media.ARTIST,
                                                            MediaStore.Audio.Media.DURATION,
                                                            MediaStore.Audio.Media.TRACK };

    static final int		I_ID = 0;
    static final int		I_TITLE = 1;
    static final int        I_DATA = 2;
    static final int		I_ALBUM = 3;
    static final int		I_ARTIST = 4;
    static final int		I_DURATION = 5;
    static final int		I_TRACK = 6;
    /**
     * Position of the content URI, the one field of the delimited string that is built rather than
     * read from CURSOR_COLS.
     */
    static final int		I_URL = 7;
    /**
     * Delimiter placed between the eight fields written by resultToDelimitedString.
     */
    static final char		COLSEP = '\u001f';
    /**
     * Intent extra key under which showMediaPicker passes the callback object name to MediaPicker.
     */
    final static String		MEDIA_PICKER_CALLBACK = "com.lorsarel.tools.MediaBrowser.MEDIA_PICKER_CALLBACK";
    final static String		SELECTION;
    
    static {
        // Builds "album like ? and artist like ? and title like ?" from the MediaStore column
        // names, so queryLibrary must bind its three patterns in that order.
        StringBuilder sb = new StringBuilder();
        sb.append(MediaStore.Audio.Media.ALBUM);
        sb.append(" like ? and ");
        sb.append(MediaStore.Audio.Media.ARTIST);
        sb.append(" like ? and ");
        sb.append(MediaStore.Audio.Media.TITLE);
        sb.append(" like ?");
        
        SELECTION = sb.toString();
    }

    public static void showMediaPicker(String callbackObjName)
    {
        Intent i = new Intent(
		    UnityPlayer.currentActivity,
		    MediaPicker.class);
        i.putExtra(MEDIA_PICKER_CALLBACK, callbackObjName);
        UnityPlayer.currentActivity.startActivity(i);
    }

    public static String getTrackInfo(String uriString)
    {
        return getTrackInfo(Uri.parse(uriString));
    }

    public static String getTrackFromIntent()
    {
        Intent i = UnityPlayer.currentActivity.getIntent();
        Log.d(TAG, i.toString());

        // Only an ACTION_VIEW intent whose MIME type starts with "audio", such as "audio/mpeg", is
        // handled; anything else, or a missing data URI, returns null.
        if (!Intent.ACTION_VIEW.equals(i.getAction())
			|| i.getType() == null
			|| !i.getType().startsWith("audio")) {
            return null;
        }

        Uri uri = i.getData();
        return uri != null ? getTrackInfo(uri) : null;
    }

    /**
     * @param arg can be null, empty string or wildcard pattern
     * @return {@code arg} if it is set or '%' otherwise
     */
    private static String checkArg(String arg)
    {
        return isNotSet(arg) ? "%" : arg;
    }

    /**
     * @param arg String that is checked
     * @return true if {@code arg} is considered as not set and false otherwise
     */
    private static boolean isNotSet(String arg)
    {
        return arg == null || arg.length() == 0;
    }
    
    public static String[] queryLibrary(String album, String artist, String title)
    {
        Log.i(TAG, "queryLibrary("+album+", "+artist+", "+title+")");
        Cursor cur = null;
        // With all three arguments unset, no selection is applied and the whole external audio
        // table is returned.
        if (isNotSet(album) && isNotSet(artist) && isNotSet(title)) {
            cur = UnityPlayer.currentActivity.managedQuery(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
                CURSOR_COLS, 
                null, 
                null, 
                null);
        } else {
            // Unset arguments become "%", which like matches against any non-null text, so only
            // the given filters narrow the result; for example (null, "Live%", "") binds {"%",
            // "Live%", "%"}.
            String[] args = new String[] {
          checkArg(album),
          checkArg(artist),
          checkArg(title)
      };
            cur = UnityPlayer.currentActivity.managedQuery(
        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
        CURSOR_COLS,
        SELECTION,
        args,
        null);
        }
        
        if (cur == null) {
            Log.e(TAG, "query failed");
            return null;
        } else {
            // Builds one string per row; the null context skips the per-track MediaPlayer duration
            // probe, and if moveToNext stops early the trailing slots stay null.
            final int n = cur.getCount();
            Log.i(TAG, "Track count: " + n);
            String[] data = new String[n];
            for (int i = 0; i < n && cur.moveToNext(); i++) {
                data[i] = resultToDelimitedString(cur, null);
            }
            return data;
        }
    }

    /**
     * Queries system DB to get information about the media track located at {@code uri}.
     * 
     * @param uri of the audio.
     * @return a string with track info delimited with {@code MediaBrowser.COLSEP}.
     */
    static String getTrackInfo(Uri uri)
    {
        Cursor cur = null;
        String scheme = uri.getScheme();
        // content URIs are queried directly. file URIs are looked up by matching DATA to the path.
        // Any other scheme, or none, returns null.
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            
            cur = UnityPlayer.currentActivity.managedQuery(
                uri, 
                CURSOR_COLS, 
                null, 
                null, 
                null);
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
    
            cur = UnityPlayer.currentActivity.managedQuery( 
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                CURSOR_COLS, 
                MediaStore.Audio.Media.DATA + " = ?", 
                new String[] {uri.getPath()},
                null);
        } else {
            Log.e(TAG, "Unknown scheme '" + scheme + "'");
            return null;
        }

        // Only the first matching row is used, and the activity is passed as context so that a
        // zero duration can still be measured.
        if (cur.moveToFirst()) {
            return resultToDelimitedString(cur, UnityPlayer.currentActivity);
        } else {
            Log.e(TAG, uri.toString() + " is not found");
            return null;
        }
    }
    
    /**
     * Converts a row from {@link Cursor} into delimited string.
     * 
     * @param cur database cursor 
     * @param context context that will be used to initialize {@link MediaPlayer} if
     * duration is not set in the audio meta data
     * 
     * @return string that has columns fields delimited with COLSEP symbol.
     */
    static String resultToDelimitedString(Cursor cur, Context context)
    {
        // Columns are found by name rather than by the I_ positions, so any cursor containing
        // these seven columns works whatever their order.
        long id = cur.getLong(cur.getColumnIndex(CURSOR_COLS[I_ID]));
        String title = cur.getString(cur.getColumnIndex(CURSOR_COLS[I_TITLE]));
        String data = cur.getString(cur.getColumnIndex(CURSOR_COLS[I_DATA]));
        String album = cur.getString(cur.getColumnIndex(CURSOR_COLS[I_ALBUM]));
        String artist = cur.getString(cur.getColumnIndex(CURSOR_COLS[I_ARTIST]));
        long duration = cur.getLong(cur.getColumnIndex(CURSOR_COLS[I_DURATION]));
        int track = cur.getInt(cur.getColumnIndex(CURSOR_COLS[I_TRACK]));
        // The URI is always rebuilt from the id on the external audio table, even when the row
        // came from a different URI.
        Uri uri = ContentUris.withAppendedId(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
        
        // Runs only with a context and a stored duration of zero or less; the measured value
        // replaces it only if positive, and finally always releases the player.
        if (context != null && duration <= 0) {
            // Slow way of getting duration out soundfile.
            MediaPlayer mp = new MediaPlayer();
            try {
                mp.setDataSource(context, uri);
                mp.prepare();
                int _duration = mp.getDuration();
                if (_duration > 0) {
                    duration = _duration;
                }
            } catch (IOException e) {
                Log.e(TAG, "Can't initialize MediaPlayer", e);
            } finally {
                mp.release();
            }
        }
        
        return new StringBuilder()
            .append(id)
            .append(COLSEP)
            .append(title)
            .append(COLSEP)
            .append(data)
            .append(COLSEP)
            .append(album)
            .append(COLSEP)
            .append(artist)
            .append(COLSEP)
            .append(duration)
            .append(COLSEP)
            .append(track)
            .append(COLSEP)
            .append(uri)
            .toString();
    }
}
