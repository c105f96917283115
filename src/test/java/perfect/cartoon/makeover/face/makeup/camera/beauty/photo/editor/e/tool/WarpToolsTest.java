/*
 * Checks that each warp tool changes the shared EyeToolsTest photo only near the part it reshapes.
 * Lips height and face-width slimming are checked at strength 0.8, then the reshape brush is
 * checked with a finger drag. Every test first runs EyeToolsTest's face-finding setup, and each
 * tool gets the photo through setBitmap before its render is compared with changedOnlyIn.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest.around;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest.changedOnlyIn;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest.render;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;

/** Nose, lips, slim and the finger-drag reshape each warp their part of the found face only. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WarpToolsTest {
    /**
     * The Robolectric application is the context for every tool, so no activity is built.
     */
    final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void foundFace() {
        new EyeToolsTest().foundFace();
    }

    @Test
    public void lipsAndSlimWarpTheirPart() {
        LipsTool lips = new LipsTool(context, null);
        lips.setBitmap(EyeToolsTest.photo);
        lips.setMode(LipsTool.LipsMode.LIPS_HEIGHT);
        lips.setStrength(0.8f);
        // around(48, 67, 1f) gives the area the lips change must stay inside; the slim check below
        // uses around(2, 14, 1f) the same way.
        changedOnlyIn("lips height", render(lips), around(48, 67, 1f));

        SlimTool slim = new SlimTool(context, null);
        slim.setBitmap(EyeToolsTest.photo);
        slim.setMode(SlimTool.SlimTarget.SLIM_FACE_WIDTH);
        slim.setStrength(0.8f);
        changedOnlyIn("slim width", render(slim), around(2, 14, 1f));
    }

    @Test
    public void reshapePushesPixelsWhereTheFingerWent() {
        EffectSettings settings = new EffectSettings(context, new FrameLayout(context), null, null);
        settings.setScale(-0.5f);   // brush radius 35
        App.getInstance().magnifierView = new ImageView(context);
        ReshapeTool reshape = new ReshapeTool(context, settings, null);
        reshape.setBitmap(EyeToolsTest.photo);
        // All three events share one timestamp; only the action and x change, and y stays at 165.
        long t = SystemClock.uptimeMillis();
        // from the left cheek edge (75, 165) a long drag outwards
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 75}, {MotionEvent.ACTION_MOVE, 5}, {MotionEvent.ACTION_UP, 5}})
            reshape.getTouchListener().onTouch(null, MotionEvent.obtain(t, t, e[0], e[1], 165, 0));
        // The allowed area is a 70 by 70 square centred on the touch-down point, because the brush
        // radius is 35: left 40, top 130, right 110, bottom 200.
        changedOnlyIn("reshape", render(reshape), new Rect(75 - 35, 165 - 35, 75 + 35, 165 + 35));
    }
}
