/*
 * Vibrates the device for a given number of milliseconds, using the one-shot effect API on Android
 * O and later and the older duration call before that, and can cancel a running vibration.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class VibratorUtils {

    /**
     * Cached from the first context passed in and reused afterwards; cancelVibration does nothing
     * until vibrate has run once.
     */
    private static Vibrator vibrator;

    /**
     * Small vibrate to present to user that something has happened
     *
     * @param duration in milliseconds
     */
    public static void vibrate(Context context, int duration) {
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }

        // From API 26 the duration is wrapped in a one-shot effect at the default amplitude.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect effect = VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
            vibrator.vibrate(effect);
        } else {
            vibrator.vibrate(duration);
        }
    }

    public static void cancelVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
