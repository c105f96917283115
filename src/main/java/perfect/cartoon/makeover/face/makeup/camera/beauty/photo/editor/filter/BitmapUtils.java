package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Bitmap comparisons for the edit history, and area copies.
 */
class BitmapUtils {

    /**
     * True when both bitmaps have the same size, configuration and pixels.
     */
    static boolean isSameBitmap(Bitmap a, Bitmap b) {
        // Two nulls, or the same instance, count as equal. Exactly one null is false, so sameAs
        // never receives null.
        return a == b || (a != null && b != null && a.sameAs(b));
    }

    /**
     * A copy of the given area of src.
     */
    static Bitmap crop(Bitmap src, Rect area) {
        // The area must lie inside src and not be empty, or createBitmap throws
        // IllegalArgumentException.
        return Bitmap.createBitmap(src, area.left, area.top, area.width(), area.height());
    }
}
