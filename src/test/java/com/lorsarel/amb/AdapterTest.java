/*
 * Checks that Adapter reads the media library into buffers of records. Each test fills the
 * in-memory media provider through MediaTestBase.insert, builds a new Adapter and asserts which
 * rows are kept, their order and their fields. Audio is filtered by artist, album and title, and
 * video and images by title, each as a case-insensitive substring. Rows come back in insertion
 * order. The last two tests relaunch Unity's activity with a chosen intent and check which library
 * item the Adapter finds for it.
 */
package com.lorsarel.amb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Video;

import org.junit.Before;
import org.junit.Test;

public class AdapterTest extends MediaTestBase {

  private Uri help;

  @Before
  public void fillLibrary() {
    // Inserts rows with ids 1 to 3. Only the first sets track, year and the music flag, so the
    // other two store NULL in those columns.
    help = insert(AUDIO, AudioColumns.TITLE, "Help!",
      AudioColumns.ARTIST, "The Beatles", AudioColumns.ALBUM, "Help!",
      AudioColumns.DATA, "/sdcard/Music/My Help.mp3", AudioColumns.DURATION, 138000,
      AudioColumns.TRACK, 1, AudioColumns.YEAR, 1965, AudioColumns.IS_MUSIC, 1);
    insert(AUDIO, AudioColumns.TITLE, "Yesterday", AudioColumns.ARTIST, "The Beatles",
      AudioColumns.ALBUM, "Help!", AudioColumns.DATA, "/sdcard/Music/yesterday.mp3",
      AudioColumns.DURATION, 125000);
    insert(AUDIO, AudioColumns.TITLE, "Beat It", AudioColumns.DATA, "/sdcard/Music/beat.mp3",
      AudioColumns.ARTIST, "Michael Jackson", AudioColumns.DURATION, 258000);
  }

  @Test
  public void queryAudioLibraryReturnsMatchingRows() {
    // This row gets id 4. It matches on its artist "Beat", while Beat It, whose title but not
    // artist holds "Beat", drops out. So the first argument filters the artist, and "Beat" also
    // matches "The Beatles" as a substring.
    insert(AUDIO, AudioColumns.TITLE, "Beat Box", AudioColumns.ARTIST, "Beat",
      AudioColumns.YEAR, 2001);
    AudiosBuffer buffer = new Adapter("Receiver").queryAudioLibrary("Beat", null, null);

    assertEquals(3, buffer.getCount());
    Audio first = buffer.get(0);
    assertEquals("Help!", first.title);
    assertEquals("The Beatles", first.artist);
    assertEquals("/sdcard/Music/My Help.mp3", first.path);
    assertEquals(138000, first.duration);
    assertEquals(1965, first.year);
    assertEquals(true, first.isMusic);
    assertEquals(help.toString(), first.uri);
    assertEquals("Yesterday", buffer.get(1).title);
    // A row with no file path takes its content URI's path and is still read whole.
    assertEquals("/external/audio/media/4", buffer.get(2).path);
    assertEquals(2001, buffer.get(2).year);
  }

  @Test
  public void queryVideoLibraryFiltersByTitle() {
    insert(VIDEO, Video.Media.TITLE, "Holiday 2024", Video.Media.DATA, "/sdcard/DCIM/holiday.mp4",
      Video.Media.RESOLUTION, "1920x1080", Video.Media.DURATION, 60000);
    insert(VIDEO, Video.Media.TITLE, "Birthday",
      Video.Media.DATA, "/sdcard/DCIM/birthday.mp4");
    insert(VIDEO, Video.Media.TITLE, "Holiday 2025", Video.Media.DURATION, 30000);

    // Lower-case "holiday" still matches both Holiday rows, so the title match ignores case;
    // Birthday, row 2, is skipped.
    VideosBuffer buffer = new Adapter("Receiver").queryVideoLibrary("holiday");

    assertEquals(2, buffer.getCount());
    assertEquals("Holiday 2024", buffer.get(0).title);
    assertEquals("1920x1080", buffer.get(0).resolution);
    assertEquals(60000, buffer.get(0).duration);
    // Video row 3 has no DATA either, so the same content-path fallback applies.
    assertEquals("/external/video/media/3", buffer.get(1).path);
    assertEquals(30000, buffer.get(1).duration);
  }

  @Test
  public void queryImageLibraryFiltersByTitle() {
    // The empty DATA string is treated like a missing one, since the path below falls back to the
    // URI path. ORIENTATION, stored as the number 90, is read back as the string "90".
    insert(IMAGES, Images.Media.TITLE, "Beach", Images.Media.DATA, "",
      Images.Media.LATITUDE, 43.5, Images.Media.ORIENTATION, 90);
    insert(IMAGES, Images.Media.TITLE, "Mountain",
      Images.Media.DATA, "/sdcard/DCIM/mountain.jpg");
    insert(IMAGES, Images.Media.TITLE, "Bear", Images.Media.LATITUDE, 61.2);

    ImagesBuffer buffer = new Adapter("Receiver").queryImageLibrary("Bea");

    assertEquals(2, buffer.getCount());
    assertEquals("Beach", buffer.get(0).title);
    assertEquals(43.5, buffer.get(0).latitude, 0);
    assertEquals("90", buffer.get(0).orientation);
    assertEquals("/external/images/media/1", buffer.get(0).path);
    assertEquals("/external/images/media/3", buffer.get(1).path);
    assertEquals(61.2, buffer.get(1).latitude, 0);
  }

  @Test
  public void audioFiltersSkipEmptyOnesAndJoinTheRestWithAnd() {
    Adapter adapter = new Adapter("Receiver");

    // Empty and null filters alike add no condition, so all three rows of fillLibrary come back.
    assertEquals(3, adapter.queryAudioLibrary("", null, "").getCount());
    // Artist "beatles" and title "yes" must both hold, which leaves only Yesterday; the empty
    // album filter is ignored.
    AudiosBuffer both = adapter.queryAudioLibrary("beatles", "", "yes");
    assertEquals(1, both.getCount());
    assertEquals("Yesterday", both.get(0).title);
    // No row has album Thriller, because fillLibrary sets no album on Beat It, so the buffer is
    // empty rather than null.
    assertEquals(0, adapter.queryAudioLibrary(null, "Thriller", null).getCount());
  }

  @Test
  public void startIntentMediaIsFoundByFilePathOrContentId() {
    Uri video = insert(VIDEO, Video.Media.TITLE, "Holiday",
      Video.Media.DATA, "/sdcard/DCIM/holiday.mp4");
    // The %20 in the file URI is decoded before the path is compared with DATA, which holds a
    // space.
    launch(new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Music/My%20Help.mp3")));
    assertEquals("Help!", new Adapter("Receiver").getStartIntentAudio().title);

    // Each launch replaces the current activity, so only a new Adapter made afterwards is checked
    // against the new intent.
    launch(new Intent(Intent.ACTION_VIEW, video));
    assertEquals("Holiday", new Adapter("Receiver").getStartIntentVideo().title);

    Uri image = insert(IMAGES, Images.Media.TITLE, "Beach",
      Images.Media.DATA, "/sdcard/DCIM/beach.jpg");
    launch(new Intent(Intent.ACTION_VIEW, image));
    assertEquals("Beach", new Adapter("Receiver").getStartIntentImage().title);
  }

  @Test
  public void startIntentMediaNeedsAViewLaunch() {
    // This is the same audio row, but launched with ACTION_SEND instead of ACTION_VIEW, so no item
    // is returned.
    launch(new Intent(Intent.ACTION_SEND, help));
    assertNull(new Adapter("Receiver").getStartIntentAudio());
  }
}
