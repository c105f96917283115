package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

  @Test public void demoPictureOpensInTheEditor() throws Exception {
    StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
    LinearLayout demos = start.findViewById(R.id.ll_demo_images);
    demos.getChildAt(0).performClick();

    Intent editor = shadowOf(start).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
    MainActivity main = Robolectric.buildActivity(MainActivity.class, editor).setup().get();
    assertFalse(main.isFinishing());
    ImageView canvas = main.findViewById(R.id.user_photo_canvas);
    Bitmap shown = ((BitmapDrawable) canvas.getDrawable()).getBitmap();
    assertEquals(400, shown.getWidth());
    assertEquals(500, shown.getHeight());

    // let the editor's face detection end before the next test
    for (int i = 0; i < 500 && !App.getInstance().isDetectionDone(); i++) {
      Thread.sleep(10);
    }
    shadowOf(Looper.getMainLooper()).idle();
  }
}
