/*
 * Drives Adapter's pick calls end to end. Each pick starts a picker activity from Unity's
 * activity. That picker either shows its own list of library rows or, when installPickerApp has
 * made a system picker available, forwards to it and looks up the returned URI. The outcome
 * reaches Unity as one on...Picked message, 0 for a pick and 1 for nothing picked. The picked item
 * is then read back from the same Adapter.
 */
package com.lorsarel.amb;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore.Audio.AudioColumns;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Video.VideoColumns;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class PickerTest extends MediaTestBase {

  private Adapter adapter;
  /**
   * Audio row 2, whose stored duration is 0; it checks that picked audio gets its length from the
   * media player.
   */
  private Uri silence;

  @Before
  public void fillLibrary() {
    insert(AUDIO, AudioColumns.TITLE, "Help!", AudioColumns.ARTIST, "The Beatles",
      AudioColumns.DATA, "/sdcard/Music/help.mp3", AudioColumns.DURATION, 138000);
    silence = insert(AUDIO, AudioColumns.TITLE, "Silence", AudioColumns.ARTIST, "Nobody",
      AudioColumns.DATA, "/sdcard/Music/silence.mp3", AudioColumns.DURATION, 0);
    insert(VIDEO, VideoColumns.TITLE, "Holiday", VideoColumns.DATA, "/sdcard/DCIM/holiday.mp4");
    insert(VIDEO, VideoColumns.TITLE, "Birthday", VideoColumns.DATA, "/sdcard/DCIM/birthday.mp4");
    insert(IMAGES, ImageColumns.TITLE, "Beach", ImageColumns.DATA, "/sdcard/DCIM/beach.jpg");
    insert(IMAGES, ImageColumns.TITLE, "Mountain", ImageColumns.DATA, "/sdcard/DCIM/mountain.jpg");
    adapter = new Adapter("Receiver");
    // The device's file behind the row whose stored duration is 0.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
      silence), new ShadowMediaPlayer.MediaInfo(42000, 0));
  }

  @Test
  public void pickAudioFromOwnList() {
    adapter.pickAudio();
    // Rows appear in insertion order, so here position 0 is Help!. For video and images, position
    // 1 is the second row inserted.
    clickRow(AudioPicker.class, 0);

    assertEquals(asList("Receiver.onAudioPicked(0)"), unity());
    assertEquals("Help!", adapter.getPickedAudio().title);
    assertEquals(138000, adapter.getPickedAudio().duration);
  }

  @Test
  public void pickVideoFromOwnList() {
    adapter.pickVideo();
    clickRow(VideoPicker.class, 1);

    assertEquals(asList("Receiver.onVideoPicked(0)"), unity());
    assertEquals("Birthday", adapter.getPickedVideo().title);
  }

  @Test
  public void pickImageFromOwnList() {
    adapter.pickImage();
    clickRow(ImagePicker.class, 1);

    assertEquals(asList("Receiver.onImagePicked(0)"), unity());
    assertEquals("Mountain", adapter.getPickedImage().title);
  }

  @Test
  public void leavingTheOwnListWithoutAClickReportsNothingPickedOnce() {
    adapter.pickImage();
    // The picker is started and torn down without a click. The single message with 1 shows that
    // teardown reports nothing picked exactly once.
    Robolectric.buildActivity(ImagePicker.class, nextStarted()).setup().pause().stop().destroy();

    assertEquals(asList("Receiver.onImagePicked(1)"), unity());
  }

  @Test
  public void systemPickerResultIsLookedUpAndItsZeroDurationProbed() {
    installPickerApp(new Intent(Intent.ACTION_PICK, AUDIO));
    adapter.pickAudio();
    AudioPicker picker =
      answerSystemPick(AudioPicker.class, Activity.RESULT_OK, new Intent().setData(silence));

    assertEquals(asList("Receiver.onAudioPicked(0)"), unity());
    assertEquals("Silence", adapter.getPickedAudio().title);
    assertEquals(42000, adapter.getPickedAudio().duration);
    assertTrue(picker.isFinishing());
  }

  @Test
  public void systemPickerCancelReportsNothingPicked() {
    installPickerApp(new Intent(Intent.ACTION_PICK, VIDEO));
    adapter.pickVideo();
    // A cancelled result carries no data Intent, hence null.
    answerSystemPick(VideoPicker.class, Activity.RESULT_CANCELED, null);

    assertEquals(asList("Receiver.onVideoPicked(1)"), unity());
  }

  @Test
  public void zeroAudioDurationIsProbedWhenPickedOnly() {
    // The library query reports the stored 0 without probing; only the pick path below replaces it
    // with 42000.
    assertEquals(0, adapter.queryAudioLibrary(null, null, "Silence").get(0).duration);
    adapter.pickAudio();
    clickRow(AudioPicker.class, 1);
    assertEquals(42000, adapter.getPickedAudio().duration);
  }
}
