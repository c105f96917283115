package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.selfie.fix.engine.JniTools.JniTools;

import org.opencv.core.Mat;

/**
 * Full-image smoothing done by the native engine in place on the given Mat.
 */
public class SmoothFilterTool extends MatImageTool {
    @Override
    public Mat processMat(Mat src, Mat dst, org.opencv.core.Rect region) {
        // Changes dst through its native address and returns it; src and region are not used.
        JniTools.smoothFilterNew(dst.getNativeObjAddr());
        return dst;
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
