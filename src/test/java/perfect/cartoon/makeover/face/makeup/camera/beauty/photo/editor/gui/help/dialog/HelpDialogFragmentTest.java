package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.help.dialog;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.CropActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpDialogFragmentTest {

  private HelpDialogFragment openCropAndFindHelp() {
    App.getInstance().setBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
    App.getInstance().setOriginalBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
    CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    return (HelpDialogFragment) crop.getSupportFragmentManager()
        .findFragmentByTag(HelpDialogFragment.class.getName());
  }

  @Test public void cropHelpShowsOnlyTheFirstTime() {
    HelpDialogFragment help = openCropAndFindHelp();
    assertNotNull(help);
    assertNotNull(help.getView().findViewById(R.id.vv_help_video));
    assertNotNull(help.getView().findViewById(R.id.btn_got_it));

    assertNull(openCropAndFindHelp());
  }
}
