/*
 * Tests MediaBrowser, which returns each audio row as one string whose fields are joined by
 * COLSEP. queryLibrary filters by album, artist and title, and getTrackInfo looks up one content
 * URI. getTrackFromIntent reads Unity's launch intent. showMediaPicker reports a choice or a
 * cancel to a named Unity object.
 */
package com.lorsarel.tools;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore.Audio.AudioColumns;

import com.lorsarel.amb.MediaTestBase;

import org.junit.Before;
import org.junit.Test;

public class MediaBrowserTest extends MediaTestBase {

  private Uri help;

  @Before
  public void fillLibrary() {
    help = insert(AUDIO, AudioColumns.TITLE, "Help!", AudioColumns.ARTIST, "The Beatles",
      AudioColumns.ALBUM, "Help!", AudioColumns.DATA, "/sdcard/Music/help.mp3",
      AudioColumns.DURATION, 138000, AudioColumns.TRACK, 1);
    insert(AUDIO, AudioColumns.TITLE, "Yesterday", AudioColumns.ARTIST, "The Beatles",
      AudioColumns.ALBUM, "Help!", AudioColumns.DATA, "/sdcard/Music/yesterday.mp3",
      AudioColumns.DURATION, 125000, AudioColumns.TRACK, 13);
    insert(AUDIO, AudioColumns.TITLE, "Demo", AudioColumns.ARTIST, "The Beatles",
      AudioColumns.DATA, "/sdcard/Music/demo.mp3", AudioColumns.DURATION, 90000);
  }

  private static String[] fields(String track) {
    // Splits a record back into its fields; the expected array below shows their order.
    return track.split(String.valueOf(MediaBrowser.COLSEP));
  }

  @Test
  public void queryLibraryTakesAlbumArtistTitle() {
    String[] tracks = MediaBrowser.queryLibrary("Help!", "The Beatles", "Yesterday");

    assertEquals(1, tracks.length);
    // Field order: id, title, path, album, artist, duration in ms, track number, content URL.
    assertArrayEquals(new String[] { "2", "Yesterday", "/sdcard/Music/yesterday.mp3", "Help!",
      "The Beatles", "125000", "13", "content://media/external/audio/media/2" }, fields(tracks[0]));
  }

  @Test
  public void queryLibraryWithoutFilterKeepsRowsWithoutAlbum() {
    assertEquals(3, MediaBrowser.queryLibrary(null, "", null).length);
    // With an artist filter, the album-less Demo row drops out even though its artist is The
    // Beatles. With no usable filter, all three rows stay.
    assertEquals(2, MediaBrowser.queryLibrary(null, "The Beatles", null).length);
  }

  @Test
  public void getTrackInfoLooksUpContentUris() {
    String[] track = fields(MediaBrowser.getTrackInfo(help.toString()));

    assertEquals("Help!", track[MediaBrowser.I_TITLE]);
    assertEquals("138000", track[MediaBrowser.I_DURATION]);
    assertEquals(help.toString(), track[MediaBrowser.I_URL]);
  }

  @Test
  public void getTrackInfoRejectsUnknownSchemes() {
    // An http URL gives null rather than a record.
    assertNull(MediaBrowser.getTrackInfo("http://example.com/help.mp3"));
  }

  @Test
  public void getTrackFromIntentReadsAnAudioViewLaunch() {
    // The file URI with an audio MIME type resolves to the Help! row by its path.
    launch(new Intent(Intent.ACTION_VIEW)
      .setDataAndType(Uri.parse("file:///sdcard/Music/help.mp3"), "audio/mpeg"));
    assertEquals("Help!", fields(MediaBrowser.getTrackFromIntent())[MediaBrowser.I_TITLE]);

    // The same library row with a video MIME type gives null, so the type, not the row, decides.
    launch(new Intent(Intent.ACTION_VIEW).setDataAndType(help, "video/mp4"));
    assertNull(MediaBrowser.getTrackFromIntent());
  }

  @Test
  public void showMediaPickerSendsTheChosenSong() {
    MediaBrowser.showMediaPicker("Player");
    // Row 0 of MediaPicker's own list is Help!, so the message carries exactly the record
    // getTrackInfo gives for it.
    clickRow(MediaPicker.class, 0);

    assertEquals(1, unity().size());
    assertEquals("Player.MediaPickerSongChosen(" + MediaBrowser.getTrackInfo(help.toString())
      + ")", unity().get(0));
  }

  @Test
  public void mediaPickerReportsACancelledSystemPick() {
    installPickerApp(new Intent(Intent.ACTION_PICK, AUDIO));
    MediaBrowser.showMediaPicker("Player");
    // A cancelled system pick yields one message with an empty argument list.
    answerSystemPick(MediaPicker.class, Activity.RESULT_CANCELED, null);

    assertEquals(asList("Player.MediaPickerCanceled()"), unity());
  }
}
