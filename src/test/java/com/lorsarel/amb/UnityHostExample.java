/*
 * Runnable walk-through of the plug-in as a Unity game uses it, printing results instead of
 * asserting them. It sets Unity's current activity and the media provider stub by hand rather than
 * through MediaTestBase. It fills the library with three songs, one video and one image. It then
 * calls the Adapter's queries, an own-list audio pick and MediaBrowser's lookups, in that order.
 */
package com.lorsarel.amb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorsarel.tools.MediaBrowser;
import com.unity3d.player.UnityPlayer;

import media.MediaStoreProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays Unity's part: the device holds a small media library, and the game calls the plug-in.
 * Run with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

  /**
   * Puts every column even when the argument is null, so a null artist or album is stored as SQL
   * NULL; duration is boxed to a Long.
   */
  private static Uri add(ContentResolver resolver, Uri collection, String title, String artist,
      String album, String data, long duration) {
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.TITLE, title);
    values.put(MediaStore.MediaColumns.ARTIST, artist);
    values.put(MediaStore.MediaColumns.ALBUM, album);
    values.put(MediaStore.MediaColumns.DATA, data);
    values.put(MediaStore.MediaColumns.DURATION, duration);
    return resolver.insert(collection, values);
  }

  @Test
  public void run() {
    // The device: Unity's player activity and the media library its scanner filled.
    UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
    // This must come before the inserts below, which go to authority "media".
    Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    ContentResolver resolver = UnityPlayer.currentActivity.getContentResolver();
    Uri audio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    add(resolver, audio, "Help!", "The Beatles", "Help!", "/sdcard/Music/help.mp3", 138000);
    // Yesterday is stored with duration 0, so its picked duration comes from the media-player
    // entry registered below.
    Uri song = add(resolver, audio, "Yesterday", "The Beatles", "Help!",
      "/sdcard/Music/yesterday.mp3", 0);
    add(resolver, audio, "Beat It", "Michael Jackson", "Thriller",
      "/sdcard/Music/beat.mp3", 258000);
    add(resolver, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "Holiday", null, null,
      "/sdcard/DCIM/holiday.mp4", 60000);
    ContentValues image = new ContentValues();
    image.put(MediaStore.MediaColumns.TITLE, "Beach");
    image.put(MediaStore.MediaColumns.DATA, "/sdcard/DCIM/beach.jpg");
    resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
    // The file behind the song whose stored duration is 0.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(UnityPlayer.currentActivity, song),
      new ShadowMediaPlayer.MediaInfo(125000, 0));

    // Unity's part.
    Adapter adapter = new Adapter("MediaReceiver");
    // Artist "Beatles" matches Help! and Yesterday, so 2 titles are printed.
    AudiosBuffer audios = adapter.queryAudioLibrary("Beatles", null, null);
    System.out.println("queryAudioLibrary(\"Beatles\", null, null): " + audios.getCount());
    for (int i = 0; i < audios.getCount(); i++) {
      System.out.println("  " + audios.get(i).title);
    }
    // A null title adds no filter, so the one video, Holiday, is printed.
    VideosBuffer videos = adapter.queryVideoLibrary(null);
    System.out.println("queryVideoLibrary(null): " + videos.getCount() + ", "
      + videos.get(0).title);
    ImagesBuffer images = adapter.queryImageLibrary("Bea");
    System.out.println("queryImageLibrary(\"Bea\"): " + images.getCount() + ", "
      + images.get(0).title);

    adapter.pickAudio();
    // No picker app is installed, so the started AudioPicker shows its own list, where row 1 is
    // Yesterday.
    AudioPicker picker = Robolectric.buildActivity(AudioPicker.class,
      shadowOf(UnityPlayer.currentActivity).getNextStartedActivity()).setup().get();
    shadowOf(picker.getListView()).performItemClick(1);
    // The UnityPlayer stub logged the pick under tag "Unity", and index 0 is the first such
    // message.
    System.out.println("Unity received: " + ShadowLog.getLogsForTag("Unity").get(0).msg);
    Audio picked = adapter.getPickedAudio();
    // Yesterday's stored 0 ms is replaced by the 125000 ms registered with the shadow media
    // player.
    System.out.println("getPickedAudio(): " + picked.title + ", " + picked.duration + " ms");

    // MediaBrowser returns each record as one string with fields joined by the U+001F unit
    // separator; replacing it with " | " makes the record readable.
    String sep = String.valueOf('\u001f');
    // Arguments go album, artist, title: no album filter, artist The Beatles and title Help!, so
    // tracks[0] is the Help! row.
    String[] tracks = MediaBrowser.queryLibrary(null, "The Beatles", "Help!");
    System.out.println("MediaBrowser.queryLibrary(null, \"The Beatles\", \"Help!\"): "
      + tracks.length + ", " + tracks[0].replace(sep, " | "));
    System.out.println("MediaBrowser.getTrackInfo(\"" + song + "\"): "
      + MediaBrowser.getTrackInfo(song.toString()).replace(sep, " | "));
  }
}
