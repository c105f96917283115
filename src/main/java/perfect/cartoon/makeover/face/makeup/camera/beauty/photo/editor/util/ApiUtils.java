/*
 * Reports whether the device runs Android API level Ice Cream Sandwich or newer.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import android.os.Build;

public class ApiUtils {
    public static boolean isIcsOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
