/*
 * Checks when CropActivity shows its help dialog: on the first opening but not the second, and, if
 * the screen goes to the background before its delay ends, when the screen comes back. The screen
 * gets App's current and original bitmaps before it starts. The help is looked up by its
 * class-name tag after the main looper has idled past the delay.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.help.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.CropActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpDialogFragmentTest {

  private HelpDialogFragment openCropAndFindHelp() {
    // visible() attaches the window, so the dialog can be shown.
    return findHelp(startCrop().visible().get());
  }

  /** The crop screen started and resumed, not yet shown (setup() without visible()). */
  private static ActivityController<CropActivity> startCrop() {
    // Both 40 by 30 bitmaps are set on App before the activity is built.
    App.getInstance().setBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
    App.getInstance().setOriginalBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
    return Robolectric.buildActivity(CropActivity.class).create().start().postCreate(null).resume();
  }

  /** The help shown once the crop screen's 300 ms delay has passed. */
  private static HelpDialogFragment findHelp(CropActivity crop) {
    // 400 ms passes the 300 ms delay with 100 ms to spare.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    return (HelpDialogFragment) crop.getSupportFragmentManager()
        .findFragmentByTag(HelpDialogFragment.class.getName());
  }

  @Test public void cropHelpShowsOnlyTheFirstTime() {
    HelpDialogFragment help = openCropAndFindHelp();
    assertNotNull(help);
    assertNotNull(help.getView().findViewById(R.id.vv_help_video));
    assertNotNull(help.getView().findViewById(R.id.btn_got_it));

    // A second opening within the same test finds no help fragment, so the shown-once state
    // persists between openings.
    assertNull(openCropAndFindHelp());
  }

  /** The user sends the app to the background as the crop screen opens, then comes back. */
  @Test public void cropHelpShowsOnReturnWhenTheAppWentToTheBackgroundFirst() {
    ActivityController<CropActivity> crop = startCrop();
    // The screen is paused and stopped before its delay runs; the fragment is still added, and its
    // dialog shows after the screen is started, resumed and made visible.
    crop.pause().stop();
    assertNotNull(findHelp(crop.get()));
    crop.start().resume().visible();
    assertTrue(findHelp(crop.get()).getDialog().isShowing());
  }
}
