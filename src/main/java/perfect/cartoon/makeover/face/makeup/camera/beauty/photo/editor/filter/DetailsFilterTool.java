package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.selfie.fix.engine.JniTools.JniTools;

import org.opencv.core.Mat;

/**
 * Full-image details filter applied by the native engine in place on the given mat.
 */
public class DetailsFilterTool extends MatImageTool {
    @Override
    public Mat processMat(Mat rect, Mat mat, org.opencv.core.Rect r) {
        // Works on the native address, so mat itself is changed and returned; rect and r are
        // ignored.
        JniTools.detailsFilter(mat.getNativeObjAddr());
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
