/*
 * Builds the found-face fixture and the shared helpers, and tests the eye and brow tools with
 * them. foundFace turns a drawn face into the static photo and face and tells App that one face is
 * ready; the other tool test classes call it and read these statics too. render draws a tool over
 * a copy of the whole photo. around gives a landmark box, and changedOnlyIn asserts that
 * differences fall inside that box and nowhere else. Each test sets a tool's bitmap, then its
 * strength, mode, pattern or colour, then renders and checks the region.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selfix.FaceDetectEngine.FaceDetector;
import com.selfix.MakeupEngine.DrawnFace;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.function.BiConsumer;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.SelfixApp;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.MatImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.TransparentCanvas;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TouchImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TrailView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern.PatternInfo;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern.PatternLoader;

/**
 * The eye and brow tools on a drawn face the editor has found: each changes the photo around the
 * eyes (or brows) and nowhere else, every pattern its panel offers included.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EyeToolsTest {

    /**
     * Static, so the other test classes share it; each foundFace call replaces it.
     */
    public static Bitmap photo;
    public static FaceDetector face;
    final Context context = RuntimeEnvironment.getApplication();

    /** The editor's state once a face is found: engine set up on it, App ready with one face. */
    @Before
    public void foundFace() {
        // found runs the makeup engine's detection on the drawn RGB Mat and returns the face that
        // later tests take landmarks from.
        Mat rgb = DrawnFace.drawnFace(), rgba = new Mat();
        face = DrawnFace.found(SelfixApp.getMakeupEngine(), rgb);
        Imgproc.cvtColor(rgb, rgba, Imgproc.COLOR_RGB2RGBA);
        // The bitmap is sized from the Mat, with cols as width and rows as height, then filled
        // from its four-channel copy.
        photo = Bitmap.createBitmap(rgb.cols(), rgb.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(rgba, photo);
        // App is told that one face was found and that it is ready, as the editor would be after
        // detection.
        App.getInstance().setFaces(new FaceDetector[]{face}, 1);
        App.getInstance().setFaceCount(1);
        App.getInstance().setReady(true);
    }

    /** The tool's render of the whole photo, as the tool view asks for it. */
    static Bitmap render(MatImageTool tool) {
        // A mutable copy is drawn on, so the photo stays untouched as the reference every
        // comparison reads.
        Bitmap out = photo.copy(Bitmap.Config.ARGB_8888, true);
        return tool.applyInRect(out, new Rect(0, 0, out.getWidth(), out.getHeight()));
    }

    /** Box of landmarks from..to, widened by margin eye widths. */
    static Rect around(int from, int to, float margin) {
        PointF[] p = face.face.points;
        // The margin is scaled by the x distance from landmark 36 to 39. For example, if those x
        // values are 100 and 140, a margin of 0.5 grows the box by 20 px on each side.
        float m = margin * (p[39].x - p[36].x);
        // The box starts empty at the first landmark, and union then stretches it over every
        // landmark up to and including `to`.
        Rect r = new Rect((int) p[from].x, (int) p[from].y, (int) p[from].x, (int) p[from].y);
        for (int i = from; i <= to; i++) r.union((int) p[i].x, (int) p[i].y);
        return new Rect((int) (r.left - m), (int) (r.top - m), (int) (r.right + m), (int) (r.bottom + m));
    }

    /** Asserts that pixels changed inside the box and none outside it. */
    static void changedOnlyIn(String what, Bitmap out, Rect box) {
        int in = 0, outside = 0;
        for (int y = 0; y < out.getHeight(); y++)
            for (int x = 0; x < out.getWidth(); x++) {
                int a = photo.getPixel(x, y), b = out.getPixel(x, y);
                // A change counts only if some channel moves by more than 2, so small rounding
                // gaps are not flagged.
                boolean diff = Math.abs(Color.red(a) - Color.red(b)) > 2 || Math.abs(Color.green(a) - Color.green(b)) > 2
                        || Math.abs(Color.blue(a) - Color.blue(b)) > 2;
                if (diff && box.contains(x, y)) in++;
                else if (diff) outside++;
            }
        // More than 30 changed pixels must fall inside the box, so a tool that does next to
        // nothing fails.
        assertTrue(what + ": pixels changed in " + box + ": " + in, in > 30);
        assertEquals(what + ": pixels changed outside " + box, 0, outside);
    }

    @Test
    public void eyeBagAndBrightenWorkAtTheEyes() {
        EyeBagFilter bag = new EyeBagFilter(context, null);
        bag.setBitmap(photo);
        bag.setStrength(1f);
        // Eye bag is allowed a whole eye width of margin, while brighten below gets only half of
        // one.
        changedOnlyIn("eye bag", render(bag), around(36, 47, 1f));

        EyeBrightenTool bright = new EyeBrightenTool(context, null);
        bright.setBitmap(photo);
        bright.setStrength(1f);
        changedOnlyIn("eye brighten", render(bright), around(36, 47, 0.5f));
    }

    @Test
    public void eyeAndBrowReshapeWarpTheirRegion() {
        EyeTool eye = new EyeTool(context, null, null);
        eye.setBitmap(photo);
        // The mode is set before the strength; 0.8 is passed as the strength.
        eye.setMode(EyeTool.EyeMode.EYE_WIDTH);
        eye.setStrength(0.8f);
        changedOnlyIn("eye width", render(eye), around(36, 47, 1f));

        EyebrowTool brow = new EyebrowTool(context, null);
        brow.setBitmap(photo);
        brow.setMode(EyebrowTool.EyebrowMode.EYEBROW_LIFT);
        brow.setStrength(0.8f);
        // Landmarks 17 to 26 bound the brows.
        changedOnlyIn("brow lift", render(brow), around(17, 26, 1f));
    }

    /** Each of the type's patterns, loaded into a fresh tool in its default colour, paints the box. */
    private <T extends MatImageTool> void everyPattern(EffectType type, java.util.function.Supplier<T> tool,
                                                       BiConsumer<T, PatternInfo> load, Rect box) throws Exception {
        List<PatternInfo> patterns = PatternLoader.load(context, type);
        // The loader must offer at least two patterns of the type, so the loop checks more than
        // one.
        assertTrue(type + " patterns", patterns.size() >= 2);
        for (PatternInfo p : patterns) {
            // A fresh tool for each pattern, so no state from an earlier pattern leaks into the
            // next check.
            T t = tool.get();
            t.setBitmap(photo);
            load.accept(t, p);
            changedOnlyIn(type + " " + p, render(t), box);
        }
    }

    @Test
    public void browPatternsRepaintTheBrows() throws Exception {
        everyPattern(EffectType.EYE_BROW, () -> new EyeBrowTool(context, null), (t, p) -> {
            t.loadPattern(p);
            t.onProgress(p.getDefaultColor());
        }, around(17, 26, 0.6f));
    }

    @Test
    public void lensPatternsColourTheIrises() throws Exception {
        everyPattern(EffectType.EYE_COLOR, () -> new EyeColorTool(context, null), (t, p) -> {
            t.loadPattern(p);
            // The lens takes its colour through setColorAndRefresh, unlike the other tools'
            // onProgress, and then a value of 0.8.
            t.setColorAndRefresh(p.getDefaultColor(), true);
            t.onValue(0.8f);
        }, around(36, 47, 0.2f));
    }

    @Test
    public void lidLashLinerAndShadowPatternsPaintAroundTheEyes() throws Exception {
        // The four types share one box around both eyes, widened by 0.8 eye widths.
        Rect eyes = around(36, 47, 0.8f);
        everyPattern(EffectType.EYE_DOUBLE_LID, () -> new EyeDoubleLidTool(context, null), (t, p) -> {
            t.loadPattern(p);
            t.onProgress(p.getDefaultColor());
        }, eyes);
        everyPattern(EffectType.EYE_LASH, () -> new EyeLashEffect(context, null), (t, p) -> {
            t.loadPattern(p);
            t.onProgress(p.getDefaultColor());
        }, eyes);
        everyPattern(EffectType.EYE_LINER, () -> new EyeLinerEffect(context, null), (t, p) -> {
            t.loadPattern(p);
            t.onProgress(p.getDefaultColor());
        }, eyes);
        everyPattern(EffectType.EYE_SHADOW, () -> new EyeShadowTool(context, null), (t, p) -> {
            // Eye shadow takes its pattern through setPattern rather than loadPattern.
            t.setPattern(p);
            t.onProgress(p.getDefaultColor());
        }, eyes);
    }

    @Test
    public void shadowFollowsLandmarksTheUserMoved() throws Exception {
        EyeShadowTool tool = new EyeShadowTool(context, null);
        tool.setBitmap(photo);
        PatternInfo p = PatternLoader.load(context, EffectType.EYE_SHADOW).get(0);
        tool.setPattern(p);
        tool.onProgress(p.getDefaultColor());
        Rect found = around(36, 47, 0.8f);
        PointF[] moved = new PointF[70];
        // Every landmark keeps its x and moves 60 px down.
        for (int i = 0; i < FaceDetector.LANDMARK_COUNT; i++) moved[i] = new PointF(face.face.points[i].x, face.face.points[i].y + 60);
        // Face use is switched on before the moved landmarks are set.
        tool.setFaceEnabled(true);
        tool.setLandmarks(moved);
        // The same 60 px shift is applied to the expected box, so the shadow must follow the moved
        // points and leave the found eyes alone.
        found.offset(0, 60);
        changedOnlyIn("shadow on moved eyes", render(tool), found);
    }

    @Test
    public void eyeScaleEnlargesBothEyesAutomaticallyAndOneEyeWhereTouched() {
        FrameLayout panel = new FrameLayout(context);
        IndicatorSeekBar seekBar = new IndicatorSeekBar(context);
        seekBar.setId(R.id.indicator_seekbar);
        panel.addView(seekBar);
        // The panel holds a seek bar with the id indicator_seekbar, built as in
        // FilterToolsTest.slider but without setScale.
        EffectSettings settings = new EffectSettings(context, panel, new TransparentCanvas(context, null), null);
        App.getInstance().magnifierView = new ImageView(context);
        TouchImageView view = new TouchImageView(context);
        EyeScaleEffect tool = new EyeScaleEffect(context, settings, new TextView(context), view, new TrailView(context));
        settings.bind(tool);
        tool.setBitmap(photo);
        // A slider value of 80, reported as a user change, runs automatic scaling on both eyes.
        tool.onValueChanged(80, true);
        changedOnlyIn("auto eye scale", render(tool), around(36, 47, 1f));

        // manual: a brush of 10 % of the panel's size, one tap on the right eye
        tool.setEnabled(false);
        tool.setOption(10);
        // The brush radius r is a tenth of the settings' scaled size. The tap lands 5 px right of
        // landmark 42's x and 3 px below landmark 43's y.
        int r = (int) (settings.getScaledSize() / 10), x = (int) face.face.points[42].x + 5, y = (int) face.face.points[43].y + 3;
        // A down and then an up at the same point make one tap with no move in between.
        tool.getTouchListener().onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        tool.getTouchListener().onTouch(view, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        // The change must stay within r plus 1 px of the tap.
        changedOnlyIn("eye scale at the tap", render(tool), new Rect(x - r - 1, y - r - 1, x + r + 1, y + r + 1));
    }

    /** A photo as decoded from a file is immutable: the tool still works on its pixels. */
    @Test
    public void aToolGivenAnImmutablePhotoWorksOnItsPixels() {
        EyeBagFilter bag = new EyeBagFilter(context, null);
        // An immutable copy, as a decoder gives one; the tool must still change the eye region of
        // the render.
        bag.setBitmap(photo.copy(Bitmap.Config.ARGB_8888, false));
        bag.setStrength(1f);
        changedOnlyIn("eye bag on an immutable photo", render(bag), around(36, 47, 1f));
    }
}
