/*
 * Checks that the lip colour, teeth whitening and skin tools change the drawn-face photo only
 * where each is meant to. Every test relies on the static photo and face that
 * EyeToolsTest.foundFace sets. It renders the tool over the whole photo and compares the result
 * with the photo, using changedOnlyIn or single pixels. Brush tests turn auto mode off and then
 * drive strokes through FilterToolsTest.stroke, which waits for the painting thread to finish.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest.around;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest.changedOnlyIn;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest.photo;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest.render;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TouchImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TrailView;

/** Lip colour, teeth whitening (auto and brush) and skin on the found face. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColourToolsTest {
    /** The drawn face: an ellipse round (160, 165) of radii 85 and 110, and a margin. */
    static final Rect FACE = new Rect(160 - 100, 165 - 125, 160 + 100, 165 + 125);
    Activity activity;
    /**
     * The panel slider from FilterToolsTest.slider, scaled to 0.5; each tool is built on it and
     * some bind to it.
     */
    EffectSettings slider;
    TouchImageView view;

    @Before
    public void setUp() {
        // Runs the other class's @Before by hand so that the shared static photo and face, and
        // App's one-face state, are fresh before any tool reads them.
        new EyeToolsTest().foundFace();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        App.getInstance().magnifierView = new ImageView(activity);
        view = new TouchImageView(activity);
        slider = FilterToolsTest.slider(activity);
    }

    @Test
    public void lipColourTintsTheLips() {
        LipColorTool lips = new LipColorTool(activity, slider);
        lips.setBitmap(photo);
        // A strong blue, so the tint shows in the blue channel; onValue(1f) then applies it at
        // full strength.
        lips.onProgress(Color.rgb(40, 40, 220));
        lips.onValue(1f);
        Bitmap out = render(lips);
        changedOnlyIn("lip colour", out, around(48, 67, 0.5f));
        // The point (160, 220) is taken as a lip pixel: its blue channel must rise by more than 20
        // over the photo's.
        assertTrue("bluer lips", Color.blue(out.getPixel(160, 220)) > Color.blue(photo.getPixel(160, 220)) + 20);
    }

    @Test
    public void teethWhitenAutomaticallyInTheMouthAndByBrushWhereBrushed() throws Exception {
        Bitmap decoded = photo.copy(Bitmap.Config.ARGB_8888, false);   // immutable, as a decoder gives it
        // The tool is given the immutable copy as its source, while setBitmap below gets the
        // mutable photo.
        TeethWhitenTool teeth = new TeethWhitenTool(activity, decoded, slider, new TextView(activity), view, new TrailView(activity));
        slider.bind(teeth);
        teeth.setBitmap(photo);
        // Slider at 100, reported as a user change, which triggers the automatic whitening over
        // the mouth landmarks.
        teeth.onValueChanged(100, true);
        changedOnlyIn("auto whitening", render(teeth), around(60, 67, 0.5f));

        // A second tool, built on the photo itself, so none of the auto result carries into the
        // brush check.
        teeth = new TeethWhitenTool(activity, photo, slider, new TextView(activity), view, new TrailView(activity));
        teeth.setBitmap(photo);
        // Turns auto mode off so that touches paint by hand; setOption(10) sets the brush size.
        teeth.setEnabled(false);
        teeth.setOption(10);
        FilterToolsTest.stroke(teeth, view, new int[][]{{140, 225}, {150, 225}, {160, 225}, {170, 225}});
        // The stroke's ends, widened by 40 px, must hold every changed pixel.
        changedOnlyIn("brushed whitening", render(teeth), new Rect(140 - 40, 225 - 40, 170 + 40, 225 + 40));
    }

    @Test
    public void skinIsSmoothedAndTintedOnTheFaceOnly() {
        SkinSmoothBrush skin = new SkinSmoothBrush(activity, slider, view, new TrailView(activity));
        skin.setBitmap(photo);
        skin.onProgress(Color.rgb(255, 200, 170));
        skin.onValue(1f);
        changedOnlyIn("skin", render(skin), FACE);
    }

    /** By hand, move mode (0) paints the effect along the stroke and any other mode rubs it out. */
    @Test
    public void skinBrushPaintsInModeZeroAndErasesInTheOther() throws Exception {
        SkinSmoothBrush skin = skinBrush();
        int[][] cheek = {{90, 180}, {110, 180}, {130, 180}, {150, 180}};
        // Four passes over the same cheek line build up enough effect for the erase check below.
        for (int i = 0; i < 4; i++) FilterToolsTest.stroke(skin, view, cheek);
        Bitmap painted = render(skin);
        changedOnlyIn("skin brush", painted, new Rect(90 - 40, 180 - 40, 150 + 40, 180 + 40));

        skin.setMode(1);
        for (int i = 0; i < 4; i++) FilterToolsTest.stroke(skin, view, cheek);
        Bitmap erased = render(skin);
        // Erasing must take the stroked point to less than half its painted distance from the
        // photo.
        assertTrue("erasing takes the effect back: " + off(painted) + " -> " + off(erased), off(erased) < off(painted) / 2);
    }

    /** Each move's history is stamped in its place: a stroke round three sides of a box leaves the box's middle. */
    @Test
    public void skinBrushStampsEachMovesHistoryInItsPlace() throws Exception {
        SkinSmoothBrush skin = skinBrush();
        // top left, along the top, down the right side through (235, 165), along the bottom
        FilterToolsTest.stroke(skin, view, new int[][]{{85, 70}, {235, 70, 235, 165}, {235, 260, 85, 260}, {85, 260}});
        Bitmap painted = render(skin);
        assertTrue("painted on the right side", painted.getPixel(235, 165) != photo.getPixel(235, 165));
        // The middle sits 54 px from the bottom leg at y 260, which is more than a stamp's radius
        // of 35.
        assertEquals("the middle, 54 px from the stroke", photo.getPixel(170, 206), painted.getPixel(170, 206));
    }

    /** The skin brush by hand, full strength, with stamps of radius 350 / 10 = 35, 17 px apart. */
    private SkinSmoothBrush skinBrush() {
        SkinSmoothBrush skin = new SkinSmoothBrush(activity, slider, view, new TrailView(activity));
        skin.setBitmap(photo);
        skin.onProgress(Color.rgb(255, 120, 120));
        skin.onValue(1f);
        // Auto off and size 10, which together give the manual brush.
        skin.setEnabled(false);
        skin.setOption(10);
        return skin;
    }

    /** How far the stroked point (120, 180) is from the photo, over the three channels. */
    static int off(Bitmap out) {
        // The point lies on the cheek stroke at y 180. For example, channel gaps of 10, 5 and 0
        // give 15.
        int a = photo.getPixel(120, 180), b = out.getPixel(120, 180);
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }
}
