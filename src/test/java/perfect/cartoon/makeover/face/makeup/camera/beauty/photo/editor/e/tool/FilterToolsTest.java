package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest.changedOnlyIn;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest.photo;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest.render;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.ImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.TransparentCanvas;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TouchImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TrailView;

/** Smooth and details (auto and brush) and the radial blur on the found face. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilterToolsTest {
    Activity activity;
    EffectSettings slider;
    TouchImageView view;
    TrailView trail;

    @Before
    public void setUp() {
        // Must run first: it prepares the shared photo and found face that the view below is sized
        // to.
        new EyeToolsTest().foundFace();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // App's magnifier view is set, and given a 60 by 60 size, before any tool is built.
        App.getInstance().magnifierView = new ImageView(activity);
        App.getInstance().magnifierView.layout(0, 0, 60, 60);
        view = new TouchImageView(activity);
        // Laid out at the photo's own size, so the touch points in the strokes are image
        // coordinates.
        view.layout(0, 0, photo.getWidth(), photo.getHeight());
        trail = new TrailView(activity);
        slider = slider(activity);
    }

    /** The tool panel's slider, sized as for a tool of strength 0.5. */
    static EffectSettings slider(Activity activity) {
        FrameLayout panel = new FrameLayout(activity);
        IndicatorSeekBar bar = new IndicatorSeekBar(activity);
        bar.setId(R.id.indicator_seekbar);
        panel.addView(bar);
        EffectSettings settings = new EffectSettings(activity, panel, new TransparentCanvas(activity, null), null);
        // Scale 0.5 matches a tool of strength 0.5, as the javadoc above says.
        settings.setScale(0.5f);
        return settings;
    }

    /**
     * A one-finger stroke along the points (image coordinates), then the painting thread's end. A move
     * {x, y, x2, y2} went through (x, y) on its way to (x2, y2): (x, y) comes as the event's history.
     */
    static void stroke(ImageTool tool, View view, int[][] points) throws InterruptedException {
        boolean[] ended = {false};
        // A null region marks the stroke's end, and the |= keeps the flag set once it has been
        // seen.
        tool.boundsListener = region -> ended[0] |= region == null;
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is DOWN, the last is UP and any between are MOVE, so a two-point
            // stroke has no MOVE.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Event times rise by 1 ms per point so the events stay in order.
            MotionEvent event = MotionEvent.obtain(t, t + i, action, points[i][0], points[i][1], 0);
            // After addBatch, (x2, y2) is the event's current position and (x, y) is left in its
            // history.
            if (points[i].length == 4) event.addBatch(t + i, points[i][2], points[i][3], 1, 1, 0);
            tool.getTouchListener().onTouch(view, event);
        }
        // the stroke is painted on a thread that posts its end (a whole-image redraw) to the main looper
        for (int i = 0; i < 400 && !ended[0]; i++) {
            // Waits at most 400 rounds of 25 ms, about 10 s; if the end never comes the loop stops
            // without failing.
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(100);   // the thread then empties its point lists
    }

    @Test
    public void smoothSoftensTheSkin() {
        Bitmap rough = photo.copy(Bitmap.Config.ARGB_8888, true);   // fine grain on the cheek
        // Darkens every second pixel by 0x14 in each of R, G and B, a checkerboard that grain()
        // measures as about 20 per neighbouring pair.
        for (int y = 170; y < 200; y++)
            for (int x = 90; x < 130; x++) if ((x + y) % 2 == 0) rough.setPixel(x, y, rough.getPixel(x, y) - 0x141414);
        SmoothTool smooth = new SmoothTool(activity, slider, new TextView(activity), view, trail);
        slider.bind(smooth);
        smooth.setBitmap(rough);
        // Slider at its top value of 100, for the strongest automatic smoothing.
        smooth.onValueChanged(100, true);
        Bitmap out = smooth.applyInRect(rough.copy(Bitmap.Config.ARGB_8888, true), new Rect(0, 0, 320, 320));
        // Smoothing has to at least halve the measured grain, not merely lower it.
        assertTrue("auto smooth evens the grain out", grain(out) < grain(rough) / 2);
    }

    /** How much neighbouring pixels of the cheek differ (green channel). */
    static long grain(Bitmap b) {
        long sum = 0;
        // Reads x + 1 up to 130, so the bitmap must be at least 131 wide; 30 rows by 40 pairs
        // gives 1200 differences.
        for (int y = 170; y < 200; y++)
            for (int x = 90; x < 130; x++) sum += Math.abs(Color.green(b.getPixel(x, y)) - Color.green(b.getPixel(x + 1, y)));
        return sum;
    }

    @Test
    public void detailsSharpensThePhotoAutomaticallyAndOnlyTheBrushedPartByHand() throws Exception {
        DetailsFilter details = new DetailsFilter(activity, photo, slider, new TextView(activity), view, trail);
        slider.bind(details);
        details.setBitmap(photo);
        details.onValueChanged(100, true);
        Bitmap out = details.applyInRect(photo.copy(Bitmap.Config.ARGB_8888, true), new Rect(0, 0, 320, 320));
        // the flat background stays, the drawn features gain contrast
        assertEquals(photo.getPixel(5, 5), out.getPixel(5, 5));
        assertTrue(!photo.sameAs(out));

        // The check below expects no change outside the brushed strip, so the automatic pass must
        // be off from here.
        details.setEnabled(false);
        details.setOption(20);   // dabs of radius 233 * 20 / 100 = 46
        // brushed to and fro across the mouth, whose edges it sharpens
        for (int i = 0; i < 4; i++)
            stroke(details, view, new int[][]{{120, 225}, {140, 225}, {160, 225}, {180, 225}, {200, 225}});
        // Four passes with 46 px dabs along y 225 from x 120 to 200; the 50 px margin covers the
        // dab radius.
        out = details.applyInRect(photo.copy(Bitmap.Config.ARGB_8888, true), new Rect(0, 0, 320, 320));
        changedOnlyIn("details brush", out, new Rect(120 - 50, 225 - 50, 200 + 50, 225 + 50));
    }

    @Test
    public void radialBlurKeepsTheDraggedCentreSharpAndBlursAwayFromIt() {
        RadialBlurFilter blur = new RadialBlurFilter(activity, slider);
        blur.setBitmap(photo);
        // All three events share one time, t.
        long t = SystemClock.uptimeMillis();
        // drag the sharp centre from the middle of the photo to the mouth
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 160, 160}, {MotionEvent.ACTION_MOVE, 160, 225}, {MotionEvent.ACTION_UP, 160, 225}})
            blur.getTouchListener().onTouch(view, MotionEvent.obtain(t, t, e[0], e[1], e[2], 0));
        Bitmap out = render(blur);
        // inner radius 320 * 0.5 / 2 = 80 around the mouth: untouched; the eyes at 140 are blurred
        changedOnlyIn("radial blur", out, new Rect(-1000, -1000, 1000, 1000));
        // Samples every 5 px within 55 of the mouth; even the corners, at about 78 px, lie inside
        // the 80 px sharp radius.
        for (int y = 225 - 55; y < 225 + 55; y += 5)
            for (int x = 160 - 55; x < 160 + 55; x += 5)
                assertEquals(photo.getPixel(x, y), out.getPixel(x, y));
        // The eye at (124, 140) is about 92 px from (160, 225), beyond the 80 px radius, so its
        // colour must change.
        assertTrue(Color.red(photo.getPixel(124, 140)) != Color.red(out.getPixel(124, 140)));
    }
}
