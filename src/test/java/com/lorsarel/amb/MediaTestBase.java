/*
 * Shared fixture for the plug-in tests. Before each test it registers the SQLite media provider
 * stub, starts a bare activity as Unity's current activity and turns on manifest checks.
 * Subclasses fill the library with insert, relaunch with another intent through launch, and drive
 * pickers with clickRow or answerSystemPick. Both of those take the intent that nextStarted pops
 * off the current activity, so one pick call feeds exactly one of them. unity() reads back what
 * the UnityPlayer stub logged.
 */
package com.lorsarel.amb;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import media.MediaStoreProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Joins the plug-in as the Unity game does: Unity's player activity, the device's media library
 * (the media-store stand-in) and a manifest that must declare every activity that is started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class MediaTestBase {

  protected static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
  protected static final Uri VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
  protected static final Uri IMAGES = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

  @Before
  public void setUpHost() {
    // Each test gets a new provider instance and so an empty in-memory database, which is why row
    // ids start at 1 in every test.
    Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    launch(new Intent(Intent.ACTION_MAIN));
    // This is turned on after the launch above. From here on, a startActivity call for an activity
    // the manifest lacks fails the test.
    shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
  }

  /** Starts Unity's player activity with the given launch intent. */
  protected static void launch(Intent intent) {
    // setup() runs create, start and resume, and the result replaces UnityPlayer.currentActivity.
    // An Adapter created afterwards therefore sees this intent, which AdapterTest relies on.
    UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class, intent).setup().get();
  }

  /** Adds one item to the library, as the media scanner would; values are column, value pairs. */
  protected static Uri insert(Uri collection, Object... columnsAndValues) {
    ContentValues values = new ContentValues();
    // Walks the arguments in pairs. An odd count throws ArrayIndexOutOfBoundsException and a
    // non-String column throws ClassCastException. putObject keeps each value's Integer, Double or
    // String type.
    for (int i = 0; i < columnsAndValues.length; i += 2) {
      values.putObject((String) columnsAndValues[i], columnsAndValues[i + 1]);
    }
    return RuntimeEnvironment.getApplication().getContentResolver().insert(collection, values);
  }

  /** Installs a picker app that answers the given intent. */
  protected static void installPickerApp(Intent intent) {
    ResolveInfo info = new ResolveInfo();
    info.activityInfo = new ActivityInfo();
    // With this resolve entry the package manager finds an app for the pick intent. The picker
    // tests use it to take the system-picker path instead of the own list.
    info.activityInfo.packageName = "com.example.picker";
    info.activityInfo.name = "com.example.picker.Pick";
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
      .addResolveInfoForIntent(intent, info);
  }

  /** What Unity received so far, one "object.method(message)" entry a message. */
  protected static List<String> unity() {
    List<String> messages = new ArrayList<String>();
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
      messages.add(item.msg);
    }
    return messages;
  }

  /** The activity that Unity's player activity started last. */
  protected static Intent nextStarted() {
    // getNextStartedActivity removes the intent it returns, so each started activity can be taken
    // only once.
    return shadowOf(UnityPlayer.currentActivity).getNextStartedActivity();
  }

  /** Builds the picker that the last pick call started, and clicks a row of its own list. */
  protected static <T extends ListActivity> void clickRow(Class<T> picker, int position) {
    ActivityController<T> controller = Robolectric.buildActivity(picker, nextStarted()).setup();
    T activity = controller.get();
    shadowOf(activity.getListView()).performItemClick(position);
    assertTrue(activity.isFinishing());
    // Running the rest of the lifecycle lets the tests check that a clicked picker sends no
    // second, nothing-picked report when it is torn down.
    controller.pause().stop().destroy();
  }

  /**
   * Builds the picker that the last pick call started, and answers the system picker that it
   * started in turn with the given result.
   */
  protected static <T extends Activity> T answerSystemPick(Class<T> picker, int resultCode,
      Intent result) {
    T activity = Robolectric.buildActivity(picker, nextStarted()).setup().get();
    Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
    // Delivers the result under the request code the picker used, as if the system picker had
    // returned.
    shadowOf(activity).receiveResult(pick, resultCode, result);
    return activity;
  }
}
