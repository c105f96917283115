package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.selfie.fix.engine.JniTools.JniTools;

import org.opencv.core.Mat;

/**
 * Full-image smoothing done by the native engine in place on the given mat.
 */
public class SmoothFilterTool extends MatImageTool {
    @Override
    public Mat processMat(Mat rect, Mat mat, org.opencv.core.Rect r) {
        // Changes mat through its native address and returns it; rect and r are not used.
        JniTools.smoothFilterNew(mat.getNativeObjAddr());
        return mat;
    }

    @Override
    public void prepare() {

    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public Rect getRegion() {
        return null;
    }

    @Override
    public Bitmap apply(Bitmap dst) {
        return dst;
    }
}
