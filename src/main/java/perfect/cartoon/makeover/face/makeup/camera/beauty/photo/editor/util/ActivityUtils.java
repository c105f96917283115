/*
 * Static helpers. Named event methods each build a message string and pass it to logEvent, which
 * writes it to the log at info level through Timber. Other helpers dismiss the loading dialog held
 * on the App instance, open another app or its store page, and let a window lay out beyond the
 * screen limits. No state is kept in this class.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import timber.log.Timber;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;

/**
 * Screen helpers plus the app's analytics events, which are written to the log.
 */
public class ActivityUtils {

    /**
     * The context is not used; every event ends up as a single info log line prefixed with
     * "event".
     */
    public static void logEvent(Context context, String event) {
        Timber.i("event %s", event);
    }

    public static void logStickerSelected(Context context, String sticker) {
        // The event name and its argument are joined with a space.
        logEvent(context, "sticker_selected " + sticker);
    }

    public static void logFaceDetectionStarted(Context context) {
        logEvent(context, "face_detection_started");
    }

    public static void logMultipleFacesDetected(Context context) {
        logEvent(context, "multiple_faces_detected");
    }

    public static void logUndoClicked(Context context) {
        logEvent(context, "undo_clicked");
    }

    public static void logRedoClicked(Context context) {
        logEvent(context, "redo_clicked");
    }

    public static void logSaveClicked(Context context) {
        logEvent(context, "save_clicked");
    }

    public static void logRetouchClicked(Context context) {
        logEvent(context, "retouch_clicked");
    }

    public static void logToolsClicked(Context context) {
        logEvent(context, "tools_clicked");
    }

    public static void logFiltersClicked(Context context) {
        logEvent(context, "filters_clicked");
    }

    public static void logCompareTouched(Context context) {
        logEvent(context, "compare_touched");
    }

    public static void logOnboardingFinished(Context context) {
        logEvent(context, "onboarding_finished");
    }

    public static void logShowcaseFilter(Context context) {
        logEvent(context, "showcase_filter");
    }

    public static void logShowcaseBackward(Context context) {
        logEvent(context, "showcase_backward");
    }

    public static void logShowcaseForward(Context context) {
        logEvent(context, "showcase_forward");
    }

    public static void logTryNowShown(Context context) {
        logEvent(context, "try_now_shown");
    }

    public static void logBackClicked(Context context) {
        logEvent(context, "back_clicked");
    }

    public static void logPremiumScreenShown(Context context) {
        logEvent(context, "premium_screen_shown");
    }

    public static void onHintShown(Context context, View view) {
        // The view's numeric id is logged, which is View.NO_ID (-1) for a view without one.
        logEvent(context, "hint_shown " + view.getId());
    }

    public static void recordShare(Context context, String target) {
        logEvent(context, "share " + target);
    }

    public static void startSubscription(Context context, String sku) {
        logEvent(context, "subscription_started " + sku);
    }

    public static void reportPurchaseStarted(Context context, String sku) {
        logEvent(context, "purchase_started " + sku);
    }

    public static void reportPurchaseCompleted(Context context, String sku) {
        logEvent(context, "purchase_completed " + sku);
    }

    public static void reportPremiumActive(Context context) {
        logEvent(context, "premium_active");
    }

    public static void reportBillingError(Context context) {
        logEvent(context, "billing_error");
    }

    public static void reportError(Context context, String transform, String error) {
        // Transform and error are joined with a colon after the prefix.
        logEvent(context, "artbot_error " + transform + ": " + error);
    }

    /**
     * Dismisses the shared loading dialog, if one is showing.
     */
    public static void hideProgress(Context context) {
        // A dialog that exists but is not showing is left in place; only a shown one is dismissed
        // and its reference cleared, so the next check sees none.
        if (App.getInstance().loadingDialog != null && App.getInstance().loadingDialog.isShowing()) {
            App.getInstance().loadingDialog.dismiss();
            App.getInstance().loadingDialog = null;
        }
    }

    /**
     * Starts the app with this package name, or opens its store page when it is not installed.
     */
    public static void openApp(Context context, String packageName) {
        // The package manager returns null when the package has no launchable activity, such as
        // when it is not installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        // NEW_TASK lets this start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When nothing handles the market scheme, the store's web page is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Full-screen window drawn behind the system bars, for screens with a background picture.
     */
    public static void setupWindow(Activity activity) {
        // Passing the flag as both value and mask turns it on and leaves the other window flags
        // unchanged.
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
}
