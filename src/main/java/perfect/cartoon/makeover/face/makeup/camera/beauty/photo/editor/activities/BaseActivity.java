/*
 * Common base for the app's screens: it keeps the window in immersive fullscreen and the screen
 * awake, and turns purchase-flow results into premium state. onCreate starts a self-reposting task
 * that reapplies immersive mode, onResume reapplies it once more, and onDestroy stops the loop. A
 * subclass sets purchaseListener before the purchase flow returns; onActivityResult then calls it
 * back and clears it after a completed purchase.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import timber.log.Timber;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ActivityUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.BillingResponses;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Callbacks a screen registers for the purchase-flow result; onImmersiveMode runs on every
     * such result before the response code is checked, and by default only logs.
     */
    public interface PurchaseListener {
        void onPurchaseComplete(String sku);

        default void onImmersiveMode() {
            Timber.d("setImmersiveMode");
        }
    }

    /**
     * Null when no screen waits for a purchase; reset to null after onPurchaseComplete so that
     * callback fires once.
     */
    protected PurchaseListener purchaseListener = null;

    // Runs the immersive-mode task below every 1.5 s while the activity lives; emptied at destroy.
    private final Handler immersiveHandler = new Handler();

    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Timber.v("RESULT / BASE requestCode %s, resultCode %s, data %s", requestCode, resultCode, data);
        if (data != null) {
            Timber.v("Intent data %s", data.getExtras());
            // A result without the RESPONSE_CODE extra reads as 0.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            String message = BillingResponses.getResponseName(responseCode);
            Timber.v("Intent data responseCode %s - %s", responseCode, message);
            // purchase flow request code
            if (requestCode == 32459) {
                try {
                    Timber.d("this.getClass().getSimpleName(): current_activity: %s", getClass().getSimpleName());
                    Timber.d("instanceof MainActivity: %s", this instanceof MainActivity);
                    Timber.d("instanceof StartActivity: %s", this instanceof StartActivity);
                    Timber.d("instanceof ToolActivity: %s", this instanceof ToolActivity);
                    Timber.d("instanceof FiltersActivity: %s", this instanceof FiltersActivity);
                    Timber.d("instanceof SettingActivity: %s", this instanceof SettingActivity);

                    if (purchaseListener != null) {
                        purchaseListener.onImmersiveMode();
                    }
                    // Code 0 grants premium: it starts the yearly subscription flow, shows the
                    // premium toast, marks premium in both the App instance and AppPrefs, then
                    // notifies and drops the listener.
                    if (responseCode == 0) {
                        ActivityUtils.startSubscription(this, "perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.year.andtrial");
                        message = getString(R.string.premium_message);
                        Timber.d("message: %s", message);

                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();

                        App.getInstance().isPremium = true;
                        AppPrefs.setPremium(this, true);
                        AppPrefs.setPremiumSubscription(this, "perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.year.andtrial");

                        if (purchaseListener != null) {
                            purchaseListener.onPurchaseComplete("perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.year.andtrial");
                            purchaseListener = null;
                        }
                    } else if (responseCode == 7) {
                        // Code 7 only shows a processing notice and leaves premium state
                        // unchanged; other codes get nothing beyond the logging above.
                        message = "Your order is processing, your item will be available in a few minutes.";
                        Timber.d("message: %s", message);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // An exception thrown anywhere in this handling is logged and swallowed rather
                    // than escaping the result callback.
                    Timber.e(e, "onActivityResult: PURCHASE_FLOW_REQUEST_CODE");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Runnable task = new Runnable() {

            @Override
            public void run() {
                applyImmersiveMode();

                // Reposting this same Runnable keeps the loop alive until onDestroy empties the
                // handler's queue.
                immersiveHandler.postDelayed(this, 1500);
            }
        };

        // The first run is queued at once rather than delayed, so immersive mode applies as soon
        // as the looper reaches it.
        immersiveHandler.post(task);

        // Keeps the display from sleeping while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        // Clearing every queued callback ends the repeating task; without it the handler would
        // keep reposting and hold the destroyed activity.
        immersiveHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void applyImmersiveMode() {
        // Skipped while AppPrefs reports first image editing, so the system bars stay visible
        // then.
        if (!AppPrefs.isFirstEditImage(this)) {
            // immersive fullscreen: hides status and navigation bars
            getWindow().getDecorView().setSystemUiVisibility(3846);
        }
    }
}
