package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.MainActivityTest.idle;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selfix.FaceDetectEngine.FaceDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;

/**
 * The crop screen as the editor opens it (request 302, App holding the photo, its original and the
 * face): tabs, option strip, Apply and Cancel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

  /** A 400x200 photo marked green at its top-left corner; the original marked yellow at (299,199); one face. */
  @Before public void editorState() {
    // App is a process-wide instance, so state left by an earlier test is cleared first.
    App app = App.getInstance();
    app.clear();
    AppPrefs.setFirstEnterApp(RuntimeEnvironment.getApplication(), false); // a returning user: no strip hint
    Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
    photo.eraseColor(Color.RED);
    photo.setPixel(0, 0, Color.GREEN);
    // Blue sits at x 100, where a centred 1:1 crop starts, so after the cut it must be at (0,0).
    photo.setPixel(100, 0, Color.BLUE);
    Bitmap original = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
    original.eraseColor(Color.GRAY);
    // The crop frame x 100..300 moves (299,199) to (199,199), which shows the original is cut by
    // the same frame as the photo.
    original.setPixel(299, 199, Color.YELLOW);
    app.setBitmap(photo);
    app.setOriginalBitmap(original);
    FaceDetector face = new FaceDetector();
    // Face coordinates: bounds x 120..280, every landmark at (150+i, 100), pupils at x 170 and
    // 230. Every crop assertion checks these minus the crop offset.
    face.face.bounds.set(120, 50, 280, 150);
    for (int i = 0; i < FaceDetector.LANDMARK_COUNT; i++) face.face.points[i].set(150 + i, 100);
    face.face.pupils[0].set(170, 90);
    face.face.pupils[1].set(230, 90);
    app.setFaces(new FaceDetector[]{face}, 1);
    app.setSelectedFace(0);
    app.setDetectionDone(true);
    app.setReady(true);
  }

  /** Opens the screen; the first tab (Crop) is selected once the tab strip is laid out. */
  private static CropActivity open() {
    CropActivity crop = Robolectric.buildActivity(CropActivity.class).setup().get();
    // Focus is handed over directly; the tab selection waits for it.
    crop.onWindowFocusChanged(true);
    // Runs 400 ms of the paused main looper so posted layout work ends before the first tap.
    idle(400);
    return crop;
  }

  private static void tap(Activity a, int stripId, int position) {
    RecyclerView strip = a.findViewById(stripId);
    // findViewHolderForAdapterPosition returns null for a row that is not laid out, and this line
    // would then throw.
    strip.findViewHolderForAdapterPosition(position).itemView.performClick();
    // 700 ms covers the posted work and animations that follow a tap.
    idle(700);
  }

  /** Presses a footer button and lets the screen's worker threads close it. */
  private static void press(Activity a, int buttonId) throws InterruptedException {
    a.findViewById(buttonId).performClick();
    // Done and Cancel finish the screen from worker threads, so the main thread is run until it is
    // finishing.
    waitFor(a::isFinishing);
  }

  @Test public void cropToARatioCutsBothImagesAndShiftsTheFace() throws Exception {
    CropActivity crop = open();
    assertTrue(AppPrefs.isFlagSet(crop, EffectType.CROP)); // first use: the hint is shown once
    tap(crop, R.id.crop_icons_container, 1); // 1:1, centred: x 100..300
    press(crop, R.id.footer_ib_done);

    assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
    Bitmap photo = App.getInstance().getBitmap(), original = App.getInstance().getOriginalBitmap();
    assertEquals(200, photo.getWidth());
    assertEquals(200, photo.getHeight());
    // The crop moves x by -100: the blue pixel at (100,0) becomes the new (0,0).
    assertEquals(Color.BLUE, photo.getPixel(0, 0));
    // The original is cut the same way: (299,199) becomes (199,199).
    assertEquals(Color.YELLOW, original.getPixel(199, 199));
    FaceDetector face = App.getInstance().getFace(0);
    // 150 - 100 = 50. y stays at 100 because a 1:1 crop of a 200-high photo keeps its full height.
    assertEquals(50f, face.face.points[0].x, 0f);
    assertEquals(100f, face.face.points[0].y, 0f);
    // The pupil moves 170 - 100 = 70 and bounds.left moves 120 - 100 = 20.
    assertEquals(70, face.face.pupils[0].x);
    assertEquals(20, face.face.bounds.left);
  }

  /** From the editor's tool strip (a drawn face, found): crop 3:2, the editor shows it, undo brings the photo back. */
  @Test public void editorCropsThroughTheToolStripAndUndoes() throws Exception {
    AppPrefs.setFirstEditImage(RuntimeEnvironment.getApplication(), false);
    App.getInstance().clear();
    MainActivity main = MainActivityTest.openFace(1);
    waitFor(() -> App.getInstance().isReady());
    ImageView canvas = main.findViewById(R.id.user_photo_canvas);
    Bitmap before = App.getInstance().getBitmap();

    MainActivityTest.tapTool(main, 6); // Crop
    waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
    ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(302, opened.requestCode);

    CropActivity crop = Robolectric.buildActivity(CropActivity.class, opened.intent).setup().get();
    crop.onWindowFocusChanged(true);
    idle(400);
    tap(crop, R.id.crop_icons_container, 3); // 3:2
    press(crop, R.id.footer_ib_done);
    // This hands the crop's result to the editor. The crop has already put the cut photo in App.
    shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null);
    idle(100);
    assertEquals(before.getWidth(), canvas.getDrawable().getIntrinsicWidth());
    // A 3:2 crop keeps the full width and sets the height to width * 2 / 3, within 1 px for
    // rounding.
    assertEquals(before.getWidth() * 2 / 3f, canvas.getDrawable().getIntrinsicHeight(), 1);

    // Undo must restore the size the photo had before the crop.
    main.findViewById(R.id.history_btn_backward).performClick();
    idle(100);
    assertEquals(before.getWidth(), canvas.getDrawable().getIntrinsicWidth());
    assertEquals(before.getHeight(), canvas.getDrawable().getIntrinsicHeight());
  }

  @Test public void rotateLeftThenRight() throws Exception {
    CropActivity crop = open();
    tap(crop, R.id.hrv_tabs, 1);
    tap(crop, R.id.crop_icons_container, 0); // Left
    press(crop, R.id.footer_ib_done);
    Bitmap turned = App.getInstance().getBitmap();
    assertEquals(200, turned.getWidth());
    assertEquals(400, turned.getHeight());
    // A left turn of 400x200 sends (x,y) to (y, 399 - x), so green at (0,0) lands at (0,399). It
    // is stored as rotation 270.
    assertEquals(Color.GREEN, turned.getPixel(0, 399));
    assertEquals(270, App.getInstance().rotation);

    crop = open();
    tap(crop, R.id.hrv_tabs, 1);
    tap(crop, R.id.crop_icons_container, 1); // Right
    press(crop, R.id.footer_ib_done);
    assertEquals(400, App.getInstance().getBitmap().getWidth());
    assertEquals(Color.GREEN, App.getInstance().getBitmap().getPixel(0, 0));
    // Left then right adds up to a full turn: rotation goes back to 0 and green returns to (0,0).
    assertEquals(0, App.getInstance().rotation);
  }

  @Test public void aCropAfterALeftTurnShiftsTheFaceInItsOwnImage() throws Exception {
    CropActivity crop = open();
    tap(crop, R.id.hrv_tabs, 1);
    tap(crop, R.id.crop_icons_container, 0); // Left: 200x400
    press(crop, R.id.footer_ib_done);

    crop = open();
    tap(crop, R.id.crop_icons_container, 1); // 1:1 on the turned photo: y 100..300
    press(crop, R.id.footer_ib_done);
    // that square is x 100..300 of the unturned photo the face was found on
    FaceDetector face = App.getInstance().getFace(0);
    // The face is still in the unturned frame, so these are the same numbers as the plain 1:1
    // crop: 150 - 100 and 100.
    assertEquals(50f, face.face.points[0].x, 0f);
    assertEquals(100f, face.face.points[0].y, 0f);
  }

  /** An original of another size cannot be cut to the frame: the face stays as it was and the screen ends as Cancel does. */
  @Test public void aCutThatFailsKeepsTheFaceAndCancels() throws Exception {
    // A 200x100 original is smaller than the photo, so the x 100..300 frame runs past its edge.
    App.getInstance().setOriginalBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
    CropActivity crop = open();
    tap(crop, R.id.crop_icons_container, 1); // 1:1: x 100..300, past the original's edge
    press(crop, R.id.footer_ib_done);
    // When the cut fails, the screen ends cancelled, the photo keeps width 400 and the face keeps
    // x 150.
    assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    assertEquals(400, App.getInstance().getBitmap().getWidth());
    assertEquals(150f, App.getInstance().getFace(0).face.points[0].x, 0f);
  }

  /** Turned left, then mirrored: stored as the photo mirrored, then turned right, the order face init and mirrorRect read. */
  @Test public void aMirrorAfterALeftTurnIsStoredAsMirroredThenTurnedRight() throws Exception {
    CropActivity crop = open();
    tap(crop, R.id.hrv_tabs, 1);
    tap(crop, R.id.crop_icons_container, 0); // Left
    tap(crop, R.id.hrv_tabs, 2);
    tap(crop, R.id.crop_icons_container, 0); // Flip Horizontal
    press(crop, R.id.footer_ib_done);
    assertEquals(Color.GREEN, App.getInstance().getBitmap().getPixel(199, 399)); // (0,0) mirrored to (399,0), turned right
    // A mirror after a left turn is recorded as mirrored and then turned right, which is rotation
    // 90.
    assertEquals(90, App.getInstance().rotation);
    assertTrue(App.getInstance().flipped);
  }

  @Test public void mirrorFlipsHorizontallyAndVertically() throws Exception {
    CropActivity crop = open();
    tap(crop, R.id.hrv_tabs, 2);
    tap(crop, R.id.crop_icons_container, 0); // Flip Horizontal
    press(crop, R.id.footer_ib_done);
    assertEquals(Color.GREEN, App.getInstance().getBitmap().getPixel(399, 0));
    assertTrue(App.getInstance().flipped);

    crop = open();
    tap(crop, R.id.hrv_tabs, 2);
    tap(crop, R.id.crop_icons_container, 1); // Flip Vertical
    press(crop, R.id.footer_ib_done);
    // (0,0) goes to (399,0) under the horizontal mirror, then to (399,199) under the vertical one.
    assertEquals(Color.GREEN, App.getInstance().getBitmap().getPixel(399, 199));
    // both mirrors are a half turn of the photo
    assertFalse(App.getInstance().flipped);
    // Two mirrors make a half turn, so the flag is cleared and rotation becomes 180.
    assertEquals(180, App.getInstance().rotation);
  }

  @Test public void cancelAndBackLeaveTheImageAsItWas() throws Exception {
    CropActivity crop = open();
    tap(crop, R.id.hrv_tabs, 1);
    tap(crop, R.id.crop_icons_container, 0);
    press(crop, R.id.footer_ib_cancel);
    assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());

    crop = open();
    tap(crop, R.id.hrv_tabs, 2);
    tap(crop, R.id.crop_icons_container, 0);
    // Back must end the screen just as Cancel does and discard the mirror.
    crop.onBackPressed();
    waitFor(crop::isFinishing);
    assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());

    // After the Cancel and the Back above, the photo still has no turn, no mirror, its full width
    // and green at (0,0).
    Bitmap photo = App.getInstance().getBitmap();
    assertEquals(400, photo.getWidth());
    assertEquals(Color.GREEN, photo.getPixel(0, 0));
    assertEquals(0, App.getInstance().rotation);
    assertFalse(App.getInstance().flipped);
  }
}
