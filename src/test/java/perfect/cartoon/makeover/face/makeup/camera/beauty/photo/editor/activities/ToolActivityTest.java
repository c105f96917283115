package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.selfix.FaceDetectEngine.FaceDetector;
import com.selfix.MakeupEngine.MakeupEngineTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.SelfixApp;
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
        Mat rgb = MakeupEngineTest.drawnFace(), rgba = new Mat();
        face = MakeupEngineTest.found(SelfixApp.getMakeupEngine(), rgb);
        Imgproc.cvtColor(rgb, rgba, Imgproc.COLOR_RGB2RGBA);
        photo = Bitmap.createBitmap(rgb.cols(), rgb.rows(), Bitmap.Config.ARGB_8888);
        Utils.matToBitmap(rgba, photo);
        App app = App.getInstance();
        app.setBitmap(photo);
        app.setOriginalBitmap(photo);
        app.setFaces(new FaceDetector[]{face}, 1);
        app.setSelectedFace(0);
        app.setDetectionDone(true);
        app.setReady(true);
    }

    ToolActivity open(EffectType type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ToolActivity.class)
                .putExtra("TOOL_KEY", type).putExtra("FINGERSIZE_KEY", 35f).putExtra("DEMO_PIC_RES", false);
        return Robolectric.buildActivity(ToolActivity.class, intent).setup().get();
    }

    /** Pixels of a and b that differ inside r. */
    static int changed(Bitmap a, Bitmap b, Rect r) {
        int n = 0;
        for (int y = r.top; y < r.bottom; y++)
            for (int x = r.left; x < r.right; x++)
                if (a.getPixel(x, y) != b.getPixel(x, y)) n++;
        return n;
    }

    Rect eyes() {
        android.graphics.PointF[] p = face.face.points;
        return new Rect((int) p[36].x - 6, (int) Math.min(p[37].y, p[44].y) - 6, (int) p[45].x + 6, (int) Math.max(p[41].y, p[46].y) + 6);
    }

    @Test
    public void applyReturnsTheToolsResultToTheEditor() {
        ToolActivity activity = open(EffectType.EYE_BRIGHTEN);
        activity.findViewById(R.id.btnApply).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap result = App.getInstance().getBitmap();
        assertTrue(changed(photo, result, eyes()) > 20);
        assertEquals(0, changed(photo, result, new Rect(0, 0, 40, 40)));
        assertNotNull(App.getInstance().lastZoomDetails);
        assertTrue(App.getInstance().pendingRefresh);
    }

    @Test
    public void cancelLeavesTheImageAlone() {
        ToolActivity activity = open(EffectType.EYE_BRIGHTEN);
        activity.findViewById(R.id.btn_tool_cancel).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(photo.sameAs(App.getInstance().getBitmap()));
    }
}
