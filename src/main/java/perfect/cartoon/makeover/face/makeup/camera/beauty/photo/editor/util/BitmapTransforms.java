package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Rotations and mirror images; each returns a new bitmap and leaves the source as it is.
 */
public class BitmapTransforms {

    /** Clockwise for positive degrees. */
    public static Bitmap rotate(Bitmap source, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return transform(source, matrix);
    }

    /** Mirrors left and right. */
    public static Bitmap flipHorizontally(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1f, 1f);
        return transform(source, matrix);
    }

    /** Mirrors top and bottom. */
    public static Bitmap flipVertically(Bitmap source) {
        Matrix matrix = new Matrix();
        matrix.preScale(1f, -1f);
        return transform(source, matrix);
    }

    private static Bitmap transform(Bitmap source, Matrix matrix) {
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }
}
