/*
 * Reads the app's label and icon from its ApplicationInfo through the PackageManager, and renders
 * the icon drawable into a new ARGB_8888 bitmap of its intrinsic size.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.consent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * What the consent dialog shows of the app: its name and its icon.
 */
class ConsentContent {

    static String getTitle(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    static Bitmap getLogo(Context context) {
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        // Drawables without an intrinsic size report −1; the floor of 1 keeps createBitmap from
        // throwing on a zero or negative size.
        int w = Math.max(1, icon.getIntrinsicWidth()), h = Math.max(1, icon.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, w, h);
        icon.draw(canvas);
        return bitmap;
    }
}
