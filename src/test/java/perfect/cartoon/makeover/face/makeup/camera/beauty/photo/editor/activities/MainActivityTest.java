/*
 * Opens MainActivity under Robolectric as the start screen would, then checks how it loads and
 * scales the picked photo and reacts to zero, one or several faces. Other tests cover the Adjust
 * tab's slider preview with Done and Cancel, history undo, redo and hold-to-compare, leaving, and
 * the first-edit tutorial. Most waits combine real sleeps, so worker threads run, with idling the
 * paused main looper, so their posted results and the layout run. Its static helpers for opening,
 * tapping, waiting and reading the shown bitmap are reused by the tool and filter tests. App's
 * singleton and the first-edit preference are shared state, reset before each test.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selfix.MakeupEngine.DrawnFace;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.ImageFileSaver;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.app.onboarding.WelcomeDialog;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.LoadingDialog;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;

/** The editor as StartActivity opens it: photo, face detection, adjust, history, leave, first edit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

  /**
   * Holds the picked, missing and broken files of the scaling test and is deleted after each test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Context context = RuntimeEnvironment.getApplication();

  /**
   * Runs before every test: with first edit on, the welcome dialog and tutorial launches would get
   * in the way, and App must not carry a photo or faces from an earlier test.
   */
  @Before public void notFirstEdit() {
    AppPrefs.setFirstEditImage(context, false);
    App.getInstance().clear();
  }

  static void idle(long ms) {
    // Advances the main looper's clock by ms and runs every task that comes due, including delayed
    // ones.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  /** Runs the main thread (worker results, network answers, layout) until the condition holds, a minute at most. */
  public static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Sets a one-minute deadline in real time.
    long end = System.currentTimeMillis() + 60000;
    while (!condition.getAsBoolean()) {
      // Fails with "timed out" once the deadline passes without the condition holding.
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
      // The real sleep lets worker threads progress; the idle runs what they posted to the main
      // thread, which would otherwise never run.
      idle(20);
    }
  }

  /** A finger's tap on the middle of v, sent to its window at v's place on screen. */
  static void tap(View v) {
    // Window coordinates of v's top-left corner. A view at (100,200) that is 80x40 is tapped at
    // (140,220).
    int[] at = new int[2];
    v.getLocationInWindow(at);
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
      // Sent through the root view, so the touch goes through normal hit-testing and touch
      // listeners, unlike performClick.
      ToolActivityTest.touch(v.getRootView(), action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f);
    }
    idle(100);
  }

  /** The loading dialogs' animation threads running now. */
  static Set<Thread> loadingAnimations() {
    // Collects every live thread whose stack has a frame of LoadingDialog itself; frames of its
    // nested classes carry a different class name and do not count.
    Set<Thread> threads = new HashSet<>();
    Thread.getAllStackTraces().forEach((thread, stack) -> {
      if (Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(LoadingDialog.class.getName()))) threads.add(thread);
    });
    return threads;
  }

  public static MainActivity open(Intent intent) throws InterruptedException {
    // the strip's first-run arrow hint loops until the strip scrolls: its frames run as the test's clock moves
    org.robolectric.shadows.ShadowChoreographer.setPaused(AppPrefs.isFirstEnterApp(RuntimeEnvironment.getApplication()));
    MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    // A bad photo makes the editor finish instead of detecting, so either outcome ends the wait.
    waitFor(() -> main.isFinishing() || App.getInstance().isDetectionDone());
    idle(100);
    return main;
  }

  /** Opens the editor on a face that the test draws (two side by side for faces 2), handed over as StartActivity hands a picked photo. */
  static MainActivity openFace(int faces) throws InterruptedException {
    Mat face = new Mat();
    // Repeats the drawn face once down and faces times across, so 2 gives two faces side by side
    // in one image.
    Core.repeat(DrawnFace.drawnFace(), 1, faces, face);
    // imwrite expects blue-green-red channel order, so the RGB drawing is swapped before it is
    // written.
    Imgproc.cvtColor(face, face, Imgproc.COLOR_RGB2BGR);
    // Written to the app's cache dir under a per-count name and passed by path like a picked
    // photo.
    File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "face" + faces + ".png");
    Imgcodecs.imwrite(png.getPath(), face);
    return open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("URI_PIC_PATH", png.getPath()));
  }

  private MainActivity openPath(String path) throws InterruptedException {
    return open(new Intent(context, MainActivity.class).putExtra("URI_PIC_PATH", path));
  }

  static Bitmap shown(MainActivity main) {
    // Assumes the canvas shows a BitmapDrawable; any other drawable fails the cast.
    return ((BitmapDrawable) ((ImageView) main.findViewById(R.id.user_photo_canvas)).getDrawable()).getBitmap();
  }

  /**
   * Positions count within the strip as it is now, and it changes with the open tool, so Makeup
   * followed by 6 picks a Makeup entry.
   */
  static void tapTool(MainActivity main, int position) throws InterruptedException {
    RecyclerView tools = main.findViewById(R.id.footer_menu);
    // Waits for enough items, then scrolls so the row is bound: an off-screen row has no holder to
    // click.
    waitFor(() -> tools.getAdapter() != null && tools.getAdapter().getItemCount() > position);
    tools.scrollToPosition(position);
    waitFor(() -> tools.findViewHolderForAdapterPosition(position) != null);
    tools.findViewHolderForAdapterPosition(position).itemView.performClick();
    idle(100);
  }

  @Test public void aPickedPhotoIsScaledTo1500AndAMissingOrBrokenOneClosesTheEditor() throws Exception {
    // A 3000x2000 photo comes out at 1500x1000, keeping its 3:2 shape.
    Bitmap big = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
    big.eraseColor(Color.BLUE);
    File picked = tmp.newFile("picked.png");
    try (FileOutputStream out = new FileOutputStream(picked)) {
      big.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    MainActivity main = openPath(picked.getPath());
    assertFalse(main.isFinishing());
    assertEquals(1500, shown(main).getWidth());
    assertEquals(1000, shown(main).getHeight());

    Set<Thread> animations = loadingAnimations();
    // A path with no file behind it closes the editor at once.
    assertTrue(openPath(new File(tmp.getRoot(), "gone.jpg").getPath()).isFinishing());
    File broken = tmp.newFile("broken.jpg");
    try (FileOutputStream out = new FileOutputStream(broken)) {
      out.write(new byte[]{1, 2, 3, 4});
    }
    assertTrue(openPath(broken.getPath()).isFinishing());
    Thread.sleep(300); // an editor that closes at once starts no loading animation
    // Every animation thread running now must have been running before the two failed opens.
    assertTrue(animations.containsAll(loadingAnimations()));
  }

  @Test public void oneFaceIsReadyNoneShowsTheDialogSeveralOpenTheFaceChoice() throws Exception {
    openFace(1);
    waitFor(() -> App.getInstance().isReady());
    assertEquals(1, App.getInstance().getFaceCount());

    App.getInstance().clear();
    // The no-face case uses a demo picture resource instead of a file path.
    open(new Intent(context, MainActivity.class).putExtra("USED_DEMO_PIC", true).putExtra("DEMO_PIC_RES", R.drawable.noimage));
    waitFor(() -> noFaceDialog() != null);
    Dialog noFace = noFaceDialog();
    assertEquals(context.getString(R.string.msg_no_face), ((TextView) noFace.findViewById(android.R.id.message)).getText().toString());

    App.getInstance().clear();
    MainActivity main = openFace(2);
    assertTrue(App.getInstance().getFaceCount() > 1);
    waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
    ShadowActivity.IntentForResult choice = shadowOf(main).getNextStartedActivityForResult();
    // 304 is the request that opens the face choice when more than one face is found.
    assertEquals(304, choice.requestCode);
    assertEquals(FaceSelectActivity.class.getName(), choice.intent.getComponent().getClassName());
  }

  @Test public void adjustSlidersSetTheirValueAndDoneKeepsCancelRestores() throws Exception {
    MainActivity main = openFace(1);
    waitFor(() -> App.getInstance().isReady());
    ImageView canvas = main.findViewById(R.id.user_photo_canvas);
    TextView label = main.findViewById(R.id.canvas_label);
    TextView caption = main.findViewById(R.id.footer_tv_caption);
    IndicatorSeekBar slider = main.findViewById(R.id.sb_intensity);
    Bitmap photo = App.getInstance().getBitmap();
    int before = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
    // The tab captions, read by index to match each of the eight Adjust tabs.
    android.content.res.TypedArray labels = context.getResources().obtainTypedArray(R.array.footerPhotometryLabels);

    tapTool(main, 3); // Adjust
    for (int i = 0; i < 8; i++) {
      tapTool(main, i);
      assertEquals(labels.getString(i), caption.getText().toString());
      slider.setProgress(40);
      idle(100);
      // For temperature, 40/55 is below 1, so its label reads 0.
      assertEquals(i == 7 ? "0" : "40", label.getText().toString()); // temperature shows slider/55
      if (i < 3) { // brightness, contrast, saturation: the preview really changes
        // Only these three tabs are checked for a visible change in the centre pixel once the
        // preview filter is applied.
        waitFor(() -> canvas.getColorFilter() != null && before != centre(ImageFileSaver.applyColorFilter(photo, canvas.getColorFilter())));
      }
    }
    tapTool(main, 0);
    // Cleared so the wait below can only succeed on a filter built from this slider move, not one
    // left from the last tab.
    canvas.setColorFilter(null);
    slider.setProgress(40);
    // Brighter means a larger channel sum at the centre.
    waitFor(() -> canvas.getColorFilter() != null && sum(centre(ImageFileSaver.applyColorFilter(photo, canvas.getColorFilter()))) > sum(before));
    main.findViewById(R.id.footer_ib_done).performClick();
    idle(100);
    Bitmap kept = App.getInstance().getBitmap();
    assertTrue(sum(kept.getPixel(kept.getWidth() / 2, kept.getHeight() / 2)) > sum(before)); // brighter
    assertNull(canvas.getColorFilter());
    // After Done, the filter is baked into the photo: the canvas has no filter and shows the kept
    // bitmap.
    assertEquals(kept.getPixel(0, 0), shown(main).getPixel(0, 0));
    main.findViewById(R.id.history_btn_backward).performClick(); // the adjusted photo is a history step
    idle(100);
    // The backward step returns the centre to its value before the adjustment.
    assertEquals(before, shown(main).getPixel(photo.getWidth() / 2, photo.getHeight() / 2));

    tapTool(main, 3);
    tapTool(main, 1);
    slider.setProgress(80);
    Thread.sleep(300); // the preview filter is built on a worker thread
    idle(100);
    main.findViewById(R.id.footer_ib_cancel).performClick();
    idle(100);
    assertNull(canvas.getColorFilter());
    // Cancel drops the contrast preview and leaves App's photo at its original centre colour.
    assertEquals(before, App.getInstance().getBitmap().getPixel(photo.getWidth() / 2, photo.getHeight() / 2));
  }

  @Test public void anAdjustTabsStartValueDoesNotReachThePreviousTab() throws Exception {
    MainActivity main = openFace(1);
    waitFor(() -> App.getInstance().isReady());
    ImageView canvas = main.findViewById(R.id.user_photo_canvas);
    IndicatorSeekBar slider = main.findViewById(R.id.sb_intensity);
    Bitmap photo = App.getInstance().getBitmap();
    tapTool(main, 3); // Adjust
    tapTool(main, 0); // Brightness
    slider.setProgress(30);
    waitFor(() -> canvas.getColorFilter() != null);
    int at30 = centre(ImageFileSaver.applyColorFilter(photo, canvas.getColorFilter()));
    tapTool(main, 2); // Saturation starts at 100: brightness 100 would turn the preview white
    Thread.sleep(300); // the preview filter is built on a worker thread
    idle(100);
    // The brightness filter built at 30 must still be in force after switching tabs.
    assertEquals(at30, centre(ImageFileSaver.applyColorFilter(photo, canvas.getColorFilter())));
    tapTool(main, 0);
    // Returning to brightness shows the value set earlier.
    assertEquals("30", ((TextView) main.findViewById(R.id.canvas_label)).getText().toString());
  }

  @Test public void adjustCancelBringsBackThePhotoAsAdjustOpenedOnIt() throws Exception {
    MainActivity main = openFace(1);
    waitFor(() -> App.getInstance().isReady());
    ImageView canvas = main.findViewById(R.id.user_photo_canvas);
    IndicatorSeekBar slider = main.findViewById(R.id.sb_intensity);
    tapTool(main, 3);
    tapTool(main, 0);
    slider.setProgress(30);
    waitFor(() -> canvas.getColorFilter() != null);
    tap(main.findViewById(R.id.footer_ib_done));
    // Centre colour of the photo baked by Done, the reference for the cancel below.
    int brightened = centre(App.getInstance().getBitmap());

    tapTool(main, 3);
    tapTool(main, 1); // Contrast
    slider.setProgress(-40);
    Thread.sleep(300);
    idle(100);
    tap(main.findViewById(R.id.footer_ib_cancel));
    assertNull(canvas.getColorFilter());
    assertEquals(brightened, centre(App.getInstance().getBitmap()));
    // Both App's bitmap and the canvas must be back at the brightened photo, not at the photo the
    // editor opened with.
    assertEquals(brightened, centre(shown(main)));
  }

  @Test public void adjustOpenedAgainAfterDoneStartsFromZeroOnTheBakedImage() throws Exception {
    MainActivity main = openFace(1);
    waitFor(() -> App.getInstance().isReady());
    ImageView canvas = main.findViewById(R.id.user_photo_canvas);
    TextView label = main.findViewById(R.id.canvas_label);
    IndicatorSeekBar slider = main.findViewById(R.id.sb_intensity);
    tapTool(main, 3);
    tapTool(main, 0); // Brightness
    slider.setProgress(-20);
    waitFor(() -> canvas.getColorFilter() != null);
    tap(main.findViewById(R.id.footer_ib_done));
    Bitmap baked = App.getInstance().getBitmap();

    tapTool(main, 3);
    tapTool(main, 0);
    // A new Adjust session starts from 0, not from the -20 already baked in.
    assertEquals("0", label.getText().toString());
    slider.setProgress(-10);
    waitFor(() -> canvas.getColorFilter() != null);
    assertEquals("-10", label.getText().toString());
    // the image gets what the label shows: -10 (25.5 a channel) on the baked photo
    assertEquals(sum(centre(baked)) - 76.5, sum(centre(ImageFileSaver.applyColorFilter(baked, canvas.getColorFilter()))), 3);
  }

  @Test public void grainMovedBackAndForthShowsTheSameAsMovedOnceAndLeavesThePhoto() throws Exception {
    MainActivity main = openFace(1);
    waitFor(() -> App.getInstance().isReady());
    IndicatorSeekBar slider = main.findViewById(R.id.sb_intensity);
    // A copy taken before any slider move, to prove the grain preview never writes into the shared
    // photo.
    Bitmap photo = App.getInstance().getBitmap(), opened = photo.copy(photo.getConfig(), false);
    tapTool(main, 3);
    tapTool(main, 6); // Grain
    Bitmap[] once = new Bitmap[1];
    // Alternates between 200 and 100 five times, ending on 200; each move waits until the canvas
    // shows a new bitmap object.
    for (int progress : new int[] {200, 100, 200, 100, 200}) {
      Bitmap before = shown(main);
      slider.setProgress(progress);
      waitFor(() -> shown(main) != before);
      // Keeps the first render at 200, which the final render at 200 must match pixel for pixel.
      if (once[0] == null) once[0] = shown(main);
    }
    assertTrue(once[0].sameAs(shown(main)));
    assertTrue(opened.sameAs(photo));
  }

  static Dialog noFaceDialog() {
    // Returns the first showing AppCompat AlertDialog, the type the no-face message uses, or null.
    return ShadowDialog.getShownDialogs().stream()
        .filter(d -> d instanceof androidx.appcompat.app.AlertDialog).findFirst().orElse(null);
  }

  private static int centre(Bitmap b) {
    // Middle pixel by integer halves: a 1500x1000 bitmap is read at (750,500).
    return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
  }

  static int sum(int color) {
    // Ignores alpha; ranges from 0 for black to 765 for white.
    return Color.red(color) + Color.green(color) + Color.blue(color);
  }

  @Test public void undoRedoAndHoldToCompare() throws Exception {
    MainActivity main = openFace(1);
    waitFor(() -> App.getInstance().isReady());
    Bitmap first = shown(main);
    // A mutable copy, since eraseColor needs a mutable bitmap.
    Bitmap edited = first.copy(Bitmap.Config.ARGB_8888, true);
    edited.eraseColor(Color.GREEN);
    App.getInstance().setBitmap(edited);
    tapTool(main, 0); // Magic opens the tool screen; it comes back with the edited photo
    waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
    ShadowActivity.IntentForResult tool = shadowOf(main).getNextStartedActivityForResult();
    // 300 is the tool screen's request code.
    assertEquals(300, tool.requestCode);
    shadowOf(main).receiveResult(tool.intent, Activity.RESULT_OK, null);
    idle(100);
    assertEquals(Color.GREEN, shown(main).getPixel(0, 0));

    MotionEvent down = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0);
    main.findViewById(R.id.history_btn_restore).dispatchTouchEvent(down);
    // While the restore button is held down, the canvas shows the photo as first opened.
    assertEquals(first.getPixel(0, 0), shown(main).getPixel(0, 0));
    MotionEvent up = MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0);
    main.findViewById(R.id.history_btn_restore).dispatchTouchEvent(up);
    idle(400);
    // After release, the idle lets the restore run, and the wait covers any further delay before
    // green returns.
    waitFor(() -> shown(main).getPixel(0, 0) == Color.GREEN);

    main.findViewById(R.id.history_btn_backward).performClick();
    idle(100);
    // Backward goes one history step back, to the first photo.
    assertEquals(first.getPixel(0, 0), shown(main).getPixel(0, 0));
    main.findViewById(R.id.history_btn_forward).performClick();
    idle(100);
    // Forward redoes that step, showing green again.
    assertEquals(Color.GREEN, shown(main).getPixel(0, 0));
  }

  @Test public void leaveAsksThenGoesBackToTheStartScreen() throws Exception {
    MainActivity main = openFace(1);
    waitFor(() -> App.getInstance().isReady());
    main.findViewById(R.id.btnBack).performClick();
    idle(100);
    androidx.appcompat.app.AlertDialog leave = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(leave.isShowing());
    // Confirming the leave dialog starts the start screen and finishes the editor.
    leave.getButton(Dialog.BUTTON_POSITIVE).performClick();
    idle(100);
    Intent start = shadowOf(main).getNextStartedActivity();
    assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
    assertTrue(main.isFinishing());
  }

  @Test public void firstEditShowsWelcomeTutorialStepsAndTryNow() throws Exception {
    AppPrefs.setFirstEditImage(context, true);
    MainActivity main = openFace(1);
    waitFor(() -> App.getInstance().isReady());
    Dialog welcome = ShadowDialog.getLatestDialog();
    assertTrue(welcome instanceof WelcomeDialog);
    welcome.findViewById(R.id.btn_welcome_close).performClick();
    idle(300);

    // After the welcome dialog closes, the tutorial starts these requests in this order; each is
    // answered RESULT_OK before the next is awaited.
    int[] steps = {100, 300, 103, 104, 106};
    for (int request : steps) {
      waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
      ShadowActivity.IntentForResult step = shadowOf(main).getNextStartedActivityForResult();
      assertEquals(request, step.requestCode);
      shadowOf(main).receiveResult(step.intent, Activity.RESULT_OK, null);
      idle(300);
    }
    // Finishing the tutorial clears the first-edit flag.
    assertFalse(AppPrefs.isFirstEditImage(main));
    Dialog tryNow = ShadowDialog.getLatestDialog();
    assertNotSame(welcome, tryNow);
    tryNow.findViewById(R.id.dialog_action_try_now).performClick();
    idle(100);
    Intent start = shadowOf(main).getNextStartedActivity();
    assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
    // Try Now goes back to the start screen with USER_SAVED_IMAGE set.
    assertTrue(start.getBooleanExtra("USER_SAVED_IMAGE", false));
  }
}
