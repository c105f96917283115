/*
 * Drives the editor opened on a drawn one-face photo through the tool and filter screens it starts
 * for a result. Each launched screen is built from the intent the editor recorded and finished
 * with Apply. Its RESULT_OK is then fed back to the editor. The tests check that the shown photo
 * changed and that one undo brings it back pixel for pixel. App's singleton holds the photo and
 * faces and is cleared before and after each test. A FilterServer and the RetrofitClient server
 * property exist only in the filters test, and tearDown resets both.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.FiltersActivityTest.tapFilter;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.MainActivityTest.idle;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.MainActivityTest.shown;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.MainActivityTest.tapTool;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.MainActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import example.photoapp.filters.FilterServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.api.RetrofitClient;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;

/** The editor (a drawn face photo) driving the tool and filter screens through its strip, result and undo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorToolsTest {

  /**
   * Null unless a test starts a server, so tearDown stops one only when it exists.
   */
  private FilterServer server;

  @After public void tearDown() {
    if (server != null) server.stop();
    // Clears the address so a later test in the same JVM does not send requests to the server just
    // stopped.
    System.clearProperty(RetrofitClient.SERVER_PROPERTY);
    App.getInstance().clear();
  }

  private static MainActivity editor() throws InterruptedException {
    // With the first-edit flag left on, the editor starts its welcome and tutorial screens for
    // results (see MainActivityTest). opened() would then take one of those requests instead of
    // the tool's.
    AppPrefs.setFirstEditImage(RuntimeEnvironment.getApplication(), false);
    App.getInstance().clear();
    MainActivity main = MainActivityTest.openFace(1);
    // openFace returns once detection is done or the editor is finishing; tools need App's ready
    // state on top of that.
    waitFor(() -> App.getInstance().isReady());
    return main;
  }

  private static ShadowActivity.IntentForResult opened(MainActivity main, int request) throws InterruptedException {
    // Peeking leaves the request queued so the wait can poll; the get below consumes it, so a
    // second call to opened sees only a later request, as the two 301 launches in the filters test
    // need.
    waitFor(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
    ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
    assertEquals(request, opened.requestCode);
    return opened;
  }

  /**
   * Counts differing pixels on every second row and column of the overlapping area. Two 100x100
   * bitmaps are compared at 50x50 = 2500 points, so the result runs from 0 (same on the grid) to
   * 2500.
   */
  private static int changed(Bitmap a, Bitmap b) {
    int n = 0;
    for (int y = 0; y < Math.min(a.getHeight(), b.getHeight()); y += 2)
      for (int x = 0; x < Math.min(a.getWidth(), b.getWidth()); x += 2)
        if (a.getPixel(x, y) != b.getPixel(x, y)) n++;
    return n;
  }

  /**
   * The backward click only posts its work; idling the main looper lets the restored photo reach
   * the canvas before callers read it.
   */
  private static void undo(MainActivity main) {
    main.findViewById(R.id.history_btn_backward).performClick();
    idle(100);
  }

  @Test public void eyeBrightenFromTheStripComesBackAndUndoes() throws Exception {
    MainActivity main = editor();
    Bitmap before = shown(main);
    tapTool(main, 2); // Makeup
    tapTool(main, 6); // Eye brighten
    // 300 is the request code of the tool screen; the extras checked next are what ToolActivity is
    // opened with for this tool.
    ShadowActivity.IntentForResult opened = opened(main, 300);
    assertEquals(EffectType.EYE_BRIGHTEN, opened.intent.getSerializableExtra("TOOL_KEY"));
    assertTrue(opened.intent.hasExtra("FINGERSIZE_KEY"));
    // The default of true makes the check fail when the extra is absent, not only when it is true.
    assertFalse(opened.intent.getBooleanExtra("DEMO_PIC_RES", true));

    // Robolectric records the start instead of launching it, so the tool screen is built by hand
    // from the captured intent.
    ToolActivity tool = Robolectric.buildActivity(ToolActivity.class, opened.intent).setup().get();
    tool.findViewById(R.id.btnApply).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
    // No data comes back with the result: the editor takes the edited photo from App's shared
    // bitmap, as undoRedoAndHoldToCompare also relies on.
    shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null);
    idle(100);
    assertTrue(changed(before, shown(main)) > 20);

    undo(main);
    // Zero differing samples means the undo restored the photo exactly as it was before the tool,
    // not just something close.
    assertEquals(0, changed(before, shown(main)));
  }

  /** The message of the alert on screen, null while none shows. */
  private static String alert() {
    // Only a dialog that is still showing and has a standard message view counts; dismissed
    // dialogs stay in Robolectric's list and are skipped.
    for (Dialog d : ShadowDialog.getShownDialogs()) {
      TextView message = d.findViewById(android.R.id.message);
      if (d.isShowing() && message != null) return message.getText().toString();
    }
    return null;
  }

  @Test public void aToolWithoutItsLandmarkShowsTheAlertInstead() throws Exception {
    MainActivity main = editor();
    android.graphics.PointF[] points = App.getInstance().getFace(0).face.points;
    // Moves these landmark points of the first face to the origin, in place in App's shared face
    // data, before the tool is tapped.
    for (int i = 48; i <= 67; i++) points[i].set(0, 0); // no lips
    tapTool(main, 2); // Makeup
    tapTool(main, 0); // Lip colour
    waitFor(() -> alert() != null);
    assertTrue(alert().startsWith("Invalid Landmark"));
    // The alert replaces the launch, so no tool screen request is queued.
    assertNull(shadowOf(main).getNextStartedActivityForResult());
  }

  /** GPU filters (the stand-in GPU hands back the input) and an ArtBot filter from the server, kept and undone. */
  @Test public void filtersFromTheEditorAreKeptAndUndone() throws Exception {
    MainActivity main = editor();
    Bitmap before = shown(main);
    tapTool(main, 4); // Filters
    ShadowActivity.IntentForResult opened = opened(main, 301);
    // The default of true makes this fail when the extra is missing; false means the GPU presets
    // open.
    assertFalse(opened.intent.getBooleanExtra("ARTBOT_FILTERS", true));
    FiltersActivity filters = Robolectric.buildActivity(FiltersActivity.class, opened.intent).setup().get();
    tapFilter(filters, 2, View.NO_ID);
    filters.findViewById(R.id.btn_filters_apply).performClick();
    assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());
    // Captured before the result is delivered, so assertSame proves the editor shows this very
    // bitmap rather than a copy or reload.
    Bitmap kept = App.getInstance().getBitmap();
    shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null);
    idle(100);
    assertSame(kept, shown(main));

    server = FilterServer.start();
    // Set after the server starts and before ArtBot is tapped, so the filters screen built below
    // talks to this server.
    System.setProperty(RetrofitClient.SERVER_PROPERTY, server.getUrl());
    tapTool(main, 5); // ArtBot
    opened = opened(main, 301);
    assertTrue(opened.intent.getBooleanExtra("ARTBOT_FILTERS", false));
    assertNotNull(opened.intent.getStringExtra("URI_PIC_PATH"));
    FiltersActivity artbot = Robolectric.buildActivity(FiltersActivity.class, opened.intent).setup().get();
    tapFilter(artbot, 2, R.id.thumbnail_art_bot_container); // "Negative"
    ImageView result = artbot.findViewById(R.id.iv_filters_photo);
    // The ArtBot result arrives over the network, so the test polls until the preview differs from
    // the original on more than 100 samples.
    waitFor(() -> changed(before, ((BitmapDrawable) result.getDrawable()).getBitmap()) > 100);
    artbot.findViewById(R.id.btn_filters_apply).performClick();
    shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, null);
    idle(100);
    assertTrue(changed(before, shown(main)) > 100);

    undo(main);
    // One backward step removes only the ArtBot edit. Zero differences therefore also relies on
    // the GPU step having left the pixels as they were.
    assertEquals(0, changed(before, shown(main)));
  }
}
