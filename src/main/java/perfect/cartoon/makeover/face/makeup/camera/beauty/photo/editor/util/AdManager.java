package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

/**
 * Interstitial ads and the rate-us prompt. The interstitial shows nothing and reports itself
 * closed at once.
 */
public class AdManager {

    /** Time the rate-us prompt waits before it may appear again. */
    static final long RATE_US_INTERVAL = TimeUnit.DAYS.toMillis(3);

    /** Key of the time the prompt was last shown, read by ShareDialog as well. */
    static final String LAST_SHOWED_RATE_US_KEY = "LAST_SHOWED_RATE_US_KEY";

    public static void showInterstitial(Activity activity, boolean force, Runnable onClosed) {
        Timber.d("interstitial: no ad service, nothing shown");
        if (onClosed != null) {
            onClosed.run();
        }
    }

    /**
     * True when the prompt was never shown (-1) or was shown at least RATE_US_INTERVAL ago.
     */
    public static boolean isRateUsDue(long lastShownMillis) {
        return lastShownMillis < 0 || System.currentTimeMillis() - lastShownMillis >= RATE_US_INTERVAL;
    }

    /**
     * Asks the user to rate the app, unless it was asked recently and force is false. "Rate" opens
     * the app's store page. Returns whether the prompt was shown.
     */
    public static boolean showRateUs(final Activity activity, boolean force, final Runnable onClosed) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        if (!force && !isRateUsDue(prefs.getLong(LAST_SHOWED_RATE_US_KEY, -1))) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_us_title)
                .setMessage(R.string.rate_us_message)
                .setPositiveButton(R.string.rate_us_rate, (dialog, which) -> openStorePage(activity))
                .setNegativeButton(R.string.rate_us_later, null)
                .setOnDismissListener(dialog -> {
                    if (onClosed != null) onClosed.run();
                })
                .show();
        prefs.edit().putLong(LAST_SHOWED_RATE_US_KEY, System.currentTimeMillis()).apply();
        return true;
    }

    private static void openStorePage(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }
}
