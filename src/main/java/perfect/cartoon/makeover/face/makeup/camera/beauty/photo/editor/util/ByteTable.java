package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Colour tables for the makeup engine, and drawables as bitmaps.
 */
public final class ByteTable {

    /**
     * The colour table the engine takes for a chosen colour: its red, green and blue as three
     * bytes (read back with {@code & 0xFF}). The key is the colour as an ARGB int; the tools'
     * initial -1 is opaque white.
     */
    public static byte[] lookup(int color) {
        return new byte[]{(byte) Color.red(color), (byte) Color.green(color), (byte) Color.blue(color)};
    }

    /**
     * The drawable itself for a bitmap drawable, else the drawable drawn at its own size (1 px
     * where it has none).
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
