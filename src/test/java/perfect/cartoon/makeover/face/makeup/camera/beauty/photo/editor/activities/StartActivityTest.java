/*
 * Tests the start screen's two ways into the editor, both ending in a MainActivity opened through
 * MainActivityTest's helpers. Tapping the first demo thumbnail must start the editor with a 400 by
 * 500 image in which no face is found, shown by the no-face dialog. The gallery button, with media
 * permission granted, starts a chooser whose first extra intent is a camera capture. The test
 * writes a drawn face to the camera's output Uri and returns RESULT_OK with no data. It then
 * expects the editor to show that photo and begin the first-run onboarding.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selfix.MakeupEngine.DrawnFace;

import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.app.onboarding.WelcomeDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartActivityTest {

  @Test public void demoPictureOpensInTheEditorWhichFindsNoFaceInIt() throws Exception {
    StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
    LinearLayout demos = start.findViewById(R.id.ll_demo_images);
    // The demo strip's first child is the first demo picture.
    MainActivityTest.tap(demos.getChildAt(0));

    Intent editor = shadowOf(start).getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
    // The editor is built from the intent the start screen sent, and the demo picture must not
    // make it finish at once.
    MainActivity main = MainActivityTest.open(editor);
    assertFalse(main.isFinishing());
    Bitmap shown = MainActivityTest.shown(main);
    // The editor shows this demo picture at 400 by 500.
    assertEquals(400, shown.getWidth());
    assertEquals(500, shown.getHeight());
    // a demo picture is a plain placeholder: the editor says that it finds no face
    MainActivityTest.waitFor(() -> MainActivityTest.noFaceDialog() != null);
  }

  @Test public void theCamerasPhotoOpensInTheEditor() throws Exception {
    // as on a device, the public Pictures folder lies inside external storage (Robolectric keeps them apart)
    ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
    StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
    // The media permission is granted before the tap, so the tap is expected to start the picker
    // rather than a permission request.
    shadowOf(start.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    MainActivityTest.tap(start.findViewById(R.id.iv_gallery));
    ShadowActivity.IntentForResult picker = shadowOf(start).getNextStartedActivityForResult();
    assertEquals(9999, picker.requestCode);
    // The chooser carries the camera intent as its first initial intent; its EXTRA_OUTPUT Uri is
    // where a camera app writes.
    Intent camera = (Intent) picker.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
    assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

    // the camera app writes its photo (a drawn face) where the intent says and answers with no data
    Bitmap photo = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888);
    // matToBitmap converts the OpenCV Mat that DrawnFace returns into the 320 by 320 bitmap used
    // as the photo.
    Utils.matToBitmap(DrawnFace.drawnFace(), photo);
    Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    try (OutputStream out = start.getContentResolver().openOutputStream(output)) {
      assertTrue(photo.compress(Bitmap.CompressFormat.PNG, 100, out));
    }
    // A null data intent is how a camera reports a photo written to EXTRA_OUTPUT, so the screen
    // must read the image from the Uri it handed out.
    shadowOf(start).receiveResult(picker.intent, Activity.RESULT_OK, null);

    MainActivity main = MainActivityTest.open(shadowOf(start).getNextStartedActivity());
    assertFalse(main.isFinishing());
    // The same pixel of the written photo and of the editor's shown bitmap must match, so the
    // editor shows the camera's photo.
    assertEquals(photo.getPixel(160, 225), MainActivityTest.shown(main).getPixel(160, 225));
    // the app's first run: the first photo opened starts the onboarding
    MainActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof WelcomeDialog);
    // and the tool strip's right arrow plays its hint, this once
    MainActivityTest.waitFor(() -> ((ImageView) main.findViewById(R.id.iv_arrow_right)).getColorFilter() != null);
    // Once the onboarding has started, the first-enter preference is cleared, so a later photo
    // will not start it again.
    assertFalse(AppPrefs.isFirstEnterApp(main));
  }
}
