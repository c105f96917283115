package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.MainActivityTest.tap;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selfix.FaceDetectEngine.FaceDetector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;

/** The tool screen as the editor opens it: the tool works on App's image, Apply hands it back, Cancel doesn't. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolActivityTest {

    Bitmap photo;
    FaceDetector face;

    /** App's state as the editor leaves it once one face is found and the engine is set up on it. */
    @Before
    public void editorWithFace() {
        // This is another class's @Before, called directly. It fills EyeToolsTest's static photo
        // and face, so those are read only after it returns.
        new EyeToolsTest().foundFace();
        photo = EyeToolsTest.photo;
        face = EyeToolsTest.face;
        App app = App.getInstance();
        // The current and original image are the same photo, so each test measures a tool's change
        // against photo itself.
        app.setBitmap(photo);
        app.setOriginalBitmap(photo);
        // Face 0 is the only face foundFace registers.
        app.setSelectedFace(0);
        app.setDetectionDone(true);
    }

    ToolActivity open(EffectType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolActivity.class)
                .putExtra("TOOL_KEY", type).putExtra("FINGERSIZE_KEY", 35f).putExtra("DEMO_PIC_RES", false);
        // setup() runs create, start and resume, so the layout's views exist before a test looks
        // them up.
        return Robolectric.buildActivity(ToolActivity.class, intent).setup().get();
    }

    /** Pixels of a and b that differ inside r. */
    static int changed(Bitmap a, Bitmap b, Rect r) {
        int n = 0;
        // r must lie inside both bitmaps, because getPixel throws outside them. right and bottom
        // are exclusive.
        for (int y = r.top; y < r.bottom; y++)
            for (int x = r.left; x < r.right; x++)
                if (a.getPixel(x, y) != b.getPixel(x, y)) n++;
        return n;
    }

    Rect eyes() {
        android.graphics.PointF[] p = face.face.points;
        // The box spans the given landmarks plus 6 px on every side. It takes the higher of the
        // two top points and the lower of the two bottom points.
        return new Rect((int) p[36].x - 6, (int) Math.min(p[37].y, p[44].y) - 6, (int) p[45].x + 6, (int) Math.max(p[41].y, p[46].y) + 6);
    }

    static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are equal and meta state is 0. The event comes from a pool, so
        // it is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Drags a finger over a view from (x0, y0) to (x1, y1), in view pixels. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        touch(v, MotionEvent.ACTION_DOWN, x0, y0);
        // The drag takes eight equal steps. From (0, 0) to (80, 40) the moves land at (10, 5),
        // (20, 10) … (80, 40), so the last move already reaches the end point before UP.
        for (int i = 1; i <= 8; i++) touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
        touch(v, MotionEvent.ACTION_UP, x1, y1);
    }

    /** Where an image point shows in the photo view. */
    static float[] onScreen(ToolActivity activity, float x, float y) {
        float[] p = {x, y};
        ((android.widget.ImageView) activity.findViewById(R.id.tool_photo_canvas)).getImageMatrix().mapPoints(p);
        return p;
    }

    @Test
    public void reshapeSliderMovesTheNoseOnly() {
        ToolActivity activity = open(EffectType.NOSE);
        View slider = activity.findViewById(R.id.sb_intensity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_intensity_layout).getVisibility());
        // A down and up at 95 % of the bar's width sets the slider near its top.
        touch(slider, MotionEvent.ACTION_DOWN, slider.getWidth() * 0.95f, slider.getHeight() / 2f);
        touch(slider, MotionEvent.ACTION_UP, slider.getWidth() * 0.95f, slider.getHeight() / 2f);
        activity.findViewById(R.id.btnApply).performClick();

        android.graphics.PointF[] p = face.face.points;
        Rect nose = new Rect((int) p[31].x - 10, (int) p[27].y, (int) p[35].x + 10, (int) p[33].y + 10);
        assertTrue(changed(photo, App.getInstance().getBitmap(), nose) > 20);
        // A 40 × 40 corner left untouched shows the warp stays local.
        assertEquals(0, changed(photo, App.getInstance().getBitmap(), new Rect(0, 0, 40, 40)));
    }

    @Test
    public void aChosenStickerIsKeptOnApply() {
        try {   // what the manifest's Picasso provider does on a device
            // setSingletonInstance throws IllegalStateException once a singleton exists, which
            // happens for any later test in the same process.
            com.squareup.picasso.Picasso.setSingletonInstance(new com.squareup.picasso.Picasso.Builder(RuntimeEnvironment.getApplication()).build());
        } catch (IllegalStateException alreadySet) {
        }
        ToolActivity activity = open(EffectType.STICKER);
        // An opaque green drawable makes the sticker's pixels recognisable exactly at the face
        // centre.
        activity.onStickerChosen(new android.graphics.drawable.ColorDrawable(0xFF00FF00));
        activity.findViewById(R.id.btnApply).performClick();

        Bitmap result = App.getInstance().getBitmap();
        Rect b = face.face.bounds;
        assertEquals(0xFF00FF00, result.getPixel(b.centerX(), b.centerY()));
        assertEquals(photo.getPixel(2, 2), result.getPixel(2, 2));
    }

    @Test
    public void cancelLeavesTheImageAlone() {
        ToolActivity activity = open(EffectType.EYE_BRIGHTEN);
        activity.findViewById(R.id.btn_tool_cancel).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        // Cancel must leave App's image equal to photo pixel for pixel.
        assertTrue(photo.sameAs(App.getInstance().getBitmap()));
    }

    /** One frame of the photo view, as a device draws between touches (the tool draws its circles there). */
    static void frame(View v) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));   // layout (the magnifier shows)
        // This is a throwaway canvas of the view's size. createBitmap throws if the view has no
        // width or height yet, so the layout idle above comes first.
        v.draw(new android.graphics.Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Blemish: the dashed target circle, dragged with frames drawn in between, gets the clone where it was let go. */
    @Test
    public void blemishClonesOntoTheTargetWhereTheFingerLeftIt() {
        ToolActivity activity = open(EffectType.BLEMISH);
        View view = activity.findViewById(R.id.tool_photo_canvas);
        frame(view);   // the first frame puts the target mid-view, the source 100 px lower right
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        // Points are taken in view pixels, then mapped through the inverted image matrix, because
        // the assertions read image pixels.
        float[] centre = {cx, cy}, moved = {cx - 60, cy - 60};
        android.graphics.Matrix toImage = new android.graphics.Matrix();
        ((android.widget.ImageView) view).getImageMatrix().invert(toImage);
        toImage.mapPoints(centre);
        toImage.mapPoints(moved);
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        for (int i = 1; i <= 4; i++) {
            // Four moves of 15 px end at (cx − 60, cy − 60), the UP point, with a frame drawn
            // after each.
            touch(view, MotionEvent.ACTION_MOVE, cx - 15 * i, cy - 15 * i);
            frame(view);
        }
        touch(view, MotionEvent.ACTION_UP, cx - 60, cy - 60);
        frame(view);
        activity.findViewById(R.id.btnApply).performClick();

        Bitmap result = App.getInstance().getBitmap();
        assertTrue(changed(photo, result, new Rect((int) moved[0] - 3, (int) moved[1] - 3, (int) moved[0] + 3, (int) moved[1] + 3)) > 0);
        // The target's starting place must stay untouched, so the clone lands only where the
        // finger let go.
        assertEquals(0, changed(photo, result, new Rect((int) centre[0] - 3, (int) centre[1] - 3, (int) centre[0] + 3, (int) centre[1] + 3)));
    }

    /** Item i of a tool strip (after the screen's first layout), scrolled into view as a finger would. */
    static View item(ToolActivity activity, int stripId, int i) {
        // This idle lets the first layout finish before the scroll.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        androidx.recyclerview.widget.RecyclerView strip = activity.findViewById(stripId).findViewById(R.id.hrv_items);
        strip.scrollToPosition(i);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // findViewHolderForAdapterPosition gives null for an item not laid out yet, hence the 100
        // ms idle after scrolling.
        return strip.findViewHolderForAdapterPosition(i).itemView;
    }

    static Bitmap shownBitmap(ToolActivity activity) {
        return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) activity.findViewById(R.id.tool_photo_canvas)).getDrawable()).getBitmap();
    }

    /** Eyeshadow: a tapped pattern and a tapped colour each change the render. */
    @Test
    public void patternAndColourStripItemsAreTappedByTouch() {
        ToolActivity activity = open(EffectType.EYE_SHADOW);
        // The copy freezes this render, even if a later render reuses the shown bitmap.
        Bitmap first = shownBitmap(activity).copy(Bitmap.Config.ARGB_8888, false);
        tap(item(activity, R.id.strip_patterns, 1));
        Bitmap second = shownBitmap(activity).copy(Bitmap.Config.ARGB_8888, false);
        assertTrue(changed(first, second, eyes()) > 20);
        tap(item(activity, R.id.strip_colors, 2));
        assertTrue(changed(second, shownBitmap(activity), eyes()) > 20);
    }

    /** Magic: the last toggle (eye enlarging) turns the eyes' part off and on again, and nothing else. */
    @Test
    public void magicTogglesTurnTheirOwnPartOffAndOn() {
        ToolActivity activity = open(EffectType.MAGIC);
        Bitmap all = shownBitmap(activity).copy(Bitmap.Config.ARGB_8888, false);
        tap(item(activity, R.id.strip_patterns, 6));
        Bitmap off = shownBitmap(activity).copy(Bitmap.Config.ARGB_8888, false);
        assertTrue(changed(all, off, eyes()) > 20);
        assertEquals(0, changed(all, off, new Rect(120, 215, 200, 240)));   // the mouth
        tap(item(activity, R.id.strip_patterns, 6));
        // A second tap on item 6 must restore the first render over the whole photo.
        assertEquals(0, changed(all, shownBitmap(activity), new Rect(0, 0, photo.getWidth(), photo.getHeight())));
    }

    /** Teeth by hand: a tap and a stroke over the mouth, with frames drawn between, whiten it there. */
    @Test
    public void teethByHandTakesATapAndAStroke() throws InterruptedException {
        ToolActivity activity = open(EffectType.TEETH_WHITENING_MANUAL);
        tap(((android.widget.LinearLayout) activity.findViewById(R.id.tool_tabs)).getChildAt(1));   // Manual
        View view = activity.findViewById(R.id.tool_photo_canvas);
        // Image points are mapped into view pixels, because touches arrive in view coordinates.
        float[] a = onScreen(activity, 140, 225), b = onScreen(activity, 180, 225);
        touch(view, MotionEvent.ACTION_DOWN, a[0], a[1]);
        frame(view);
        touch(view, MotionEvent.ACTION_UP, a[0], a[1]);
        Thread.sleep(200);   // a finger's lift hands the stroke to a worker thread, which refuses touches meanwhile
        drag(view, a[0], a[1], b[0], b[1]);
        // This waits again for the worker after the drag's lift.
        Thread.sleep(200);
        frame(view);
        tap(activity.findViewById(R.id.btnApply));

        // The box is the stroke from x 140 to 180 at y 225, widened by 10 px.
        assertTrue(changed(photo, App.getInstance().getBitmap(), new Rect(130, 215, 190, 235)) > 20);
        assertEquals(0, changed(photo, App.getInstance().getBitmap(), new Rect(0, 0, 60, 60)));
    }

    /** Lip colour starts in its strip's selected colour, eyeliner in its pattern's: neither paints white. */
    @Test
    public void colourToolsStartInTheColourTheyShow() {
        // The lips must end nearer to the strip's selected colour than the photo's lips were.
        int lipColour = RuntimeEnvironment.getApplication().getColor(R.color.lip_matte_1);
        tap(open(EffectType.LIP_COLOR).findViewById(R.id.btnApply));
        int lips = App.getInstance().getBitmap().getPixel(160, 220), before = photo.getPixel(160, 220);
        assertTrue(distance(lips, lipColour) < distance(before, lipColour));

        // The image is reset so the liner is measured against the untouched photo, not on top of
        // the lip result.
        App.getInstance().setBitmap(photo);
        tap(open(EffectType.EYE_LINER).findViewById(R.id.btnApply));
        Bitmap lined = App.getInstance().getBitmap();
        long darker = 0;
        Rect r = eyes();
        for (int y = r.top; y < r.bottom; y++)
            for (int x = r.left; x < r.right; x++)
                darker += MainActivityTest.sum(photo.getPixel(x, y)) - MainActivityTest.sum(lined.getPixel(x, y));
        // A positive total means the eye box got darker overall, even if single pixels got
        // lighter.
        assertTrue("liner darkens the eyes: " + darker, darker > 0);
    }

    /** Lip colour's strip shows its colours side by side, each cell as wide as the strip is high. */
    @Test
    public void lipColourCellsAreSquareInTheirStrip() {
        View cell = item(open(EffectType.LIP_COLOR), R.id.strip_colors, 0);
        // A square cell is one whose width equals its parent strip's height.
        assertEquals(((View) cell.getParent()).getHeight(), cell.getWidth());
    }

    static int distance(int a, int b) {
        // This is the RGB Manhattan distance with alpha ignored, ranging 0..765. For example, (10,
        // 20, 30) against (13, 18, 30) gives 3 + 2 + 0 = 5.
        return Math.abs(android.graphics.Color.red(a) - android.graphics.Color.red(b)) + Math.abs(android.graphics.Color.green(a) - android.graphics.Color.green(b))
                + Math.abs(android.graphics.Color.blue(a) - android.graphics.Color.blue(b));
    }
}
