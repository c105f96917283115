package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

import android.graphics.Bitmap;

/**
 * Bitmap comparisons for the edit history.
 */
class BitmapUtils {

    /**
     * True when both bitmaps have the same size, configuration and pixels.
     */
    static boolean isSameBitmap(Bitmap a, Bitmap b) {
        return a == b || (a != null && b != null && a.sameAs(b));
    }
}
