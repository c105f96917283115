/*
 * A dialog that inflates the layout given to it and, in onCreate, decides what to wire by which
 * views that layout contains. A layout with a try-now button only forwards that click to the
 * listener from setClickListener. The premium-filters banner sits at the bottom and opens a
 * full-screen purchase dialog, and layouts with a no-thanks button also get an upgrade button that
 * opens that same dialog. Unless an earlier branch returned, a layout with a close icon then gets
 * a delayed close control and a new PurchaseManager stored on the App instance; its callbacks set
 * App's isPremium flag and show toasts, and its purchase starts from the continue button or the
 * grid thumbnails. purchase and setupViews cast the context to Activity, so it must be one.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.johnpersano.supertoasts.library.Style;
import com.github.johnpersano.supertoasts.library.SuperActivityToast;
import com.github.johnpersano.supertoasts.library.SuperToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.billing.PurchaseManager;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.app.onboarding.OnboardingListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.app.onboarding.ThumbnailGrid;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ActivityUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.BillingResponses;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.DeviceUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ViewUtils;
import timber.log.Timber;

public class PremiumDialog extends Dialog {

    private Context context;
    private int layoutId;
    /**
     * Fraction of the display width used for the window when it is not full screen; 0.9 on a
     * 1080-pixel display gives 972 pixels.
     */
    private float widthRatio = 0.9f;
    /**
     * When true, onCreate leaves the window size to the full-screen theme and applies immersive
     * flags.
     */
    private boolean fullScreen = false;
    /**
     * Receives onSkipped when the close icon is tapped or a billing error closes the dialog; may
     * stay null.
     */
    private OnboardingListener callback;
    /**
     * Only the try-now layout uses this; it is read at click time, so it can be set before or
     * after show.
     */
    private View.OnClickListener clickListener;


    public PremiumDialog(Context context, int layoutId) {
        super(context);
        this.context = context;
        this.layoutId = layoutId;

    }

    public PremiumDialog(Context context, int layoutId, boolean fullScreen) {

        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.context = context;
        this.layoutId = layoutId;
        this.fullScreen = fullScreen;

    }

    /**
     * Starts the subscription purchase for the product id below through the shared
     * PurchaseManager. The Activity cast sits outside the try, so a non-Activity context throws.
     * If no PurchaseManager exists yet nothing is bought, and failures inside the try are only
     * logged.
     */
    private void purchase(View view) {
        final Activity activity = (Activity) this.context;
        // to prevent multiple tap
        ViewUtils.disableClickTemporarily(view);

        try {
            Timber.i("GlobalObject.getInstance().inAppBillingHelper %s", App.getInstance().purchaseManager);

            if (App.getInstance().purchaseManager != null) {
                App.getInstance().purchaseManager.purchase(activity, "perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.year.andtrial");
            }
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();

        // With no window, onCreate stops before inflating the layout or wiring any view.
        if (window == null) {
            return;
        }

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0.6f);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(this.layoutId);
        setCanceledOnTouchOutside(false);
        setOnShowListener(dialog -> {
        });
        window.setWindowAnimations(R.style.DialogAnimation);
        window.setGravity(Gravity.CENTER);
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        int dialogWidth = (int) (displayMetrics.widthPixels * widthRatio);

        Timber.i("displayMetrics.widthPixels %s", displayMetrics.widthPixels);
        Timber.i("displayMetrics.heightPixels %s", displayMetrics.heightPixels);

        // Full-screen dialogs keep the size from their theme; others get the computed width and a
        // height that wraps content unless the ratio is 1.
        if (!fullScreen) {
            window.setLayout(dialogWidth, widthRatio == 1f ? WindowManager.LayoutParams.MATCH_PARENT : WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // Immersive flags hide the status and navigation bars and let content lay out beneath
        // them.
        if (widthRatio == 1f || fullScreen) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        TextView tryNowButton = findViewById(R.id.dialog_action_try_now);

        // Neither back nor an outside touch cancels the try-now layout. This branch returns before
        // the banner, no-thanks and setupViews wiring, so only this button closes the dialog.
        if (tryNowButton != null) {
            setCancelable(false);

            tryNowButton.setOnClickListener(v -> {

                Timber.d("TRY NOW - R.id.dialog_action_try_now");

                // The forwarded click happens before dismiss, so the listener runs while the
                // dialog is still showing.
                if (PremiumDialog.this.clickListener != null) {
                    PremiumDialog.this.clickListener.onClick(v);
                }

                dismiss();

            });


            return;
        }

        if (this.layoutId == R.layout.banner_unlock_premium_filters) {

            final View container = findViewById(R.id.container_unlock_premium_filters);
            // Posting to the container runs after its first layout, when its height is measured.
            // The height is only logged, while the window gravity moves the banner to the bottom
            // edge.
            container.post(() -> {

                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;

                int containerHeight = container.getHeight();
                Timber.d("containerHeight %s", containerHeight);
                Timber.d("layoutParams.height %s", layoutParams.height);
                Timber.d("layoutParams.x %s", layoutParams.x);
                Timber.d("layoutParams.y %s", layoutParams.y);
                window.setAttributes(layoutParams);
            });

            // Unlike the other layouts, the banner closes on a touch outside it.
            setCanceledOnTouchOutside(true);

            // Opens the full-screen purchase dialog on top and leaves this banner showing.
            findViewById(R.id.tv_free_trial).setOnClickListener((view) -> new PremiumDialog(context, R.layout.screen_purchase_screen_first,true).show());

            TextView tvSecondaryText = findViewById(R.id.tv_secondary_text);
            tvSecondaryText.setPaintFlags(tvSecondaryText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // Tapping the underlined secondary text only shows an informational toast; the dialog
            // stays open.
            tvSecondaryText.setOnClickListener(view -> {
                SuperToast toast = SuperActivityToast.create(this.context, new Style(), 1);
                toast.setText(this.context.getString(R.string.premium_filters_are_for_subscribed_users_only));
                toast.setDuration(2750);
                toast.setFrame(2);
                toast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("03A9F4"));
                toast.setAnimations(4);
                toast.show();
            });

            TextView tvPrimaryText = findViewById(R.id.tv_primary_text);

            String string = this.context.getString(R.string.unlock_premium_filters);

            SpannableString styledText = new SpannableString(string);

            // DOTALL lets the greedy wildcards cross line breaks, so the phrase is found anywhere
            // in a multi-line string; group 1 is just that phrase.
            Pattern productPattern = Pattern.compile(".*(Makeover Camera Pro).*", Pattern.DOTALL);
            Matcher matcher = productPattern.matcher(string); // get a matcher object

            // If the phrase is absent, the text view keeps whatever the layout gave it; otherwise
            // only the phrase is drawn 5% larger.
            if (matcher.find()) {
                styledText.setSpan(new RelativeSizeSpan(1.05f), matcher.start(1), matcher.end(1), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvPrimaryText.setText(styledText);
            }

            // The banner never reaches the close-icon and billing setup below.
            return;

        }


        View btnNoThanks = findViewById(R.id.tv_magic_no_thanks);

        Timber.i("noThanks %s", btnNoThanks);

        // Any layout with a no-thanks button must also have the upgrade button, since that lookup
        // is not null-checked.
        if (btnNoThanks != null) {
            btnNoThanks.setOnClickListener(v -> dismiss());

            findViewById(R.id.dialog_upgrade_action).setOnClickListener(v -> {
                    dismiss();
                    PremiumDialog anotherDialog = new PremiumDialog(this.context, R.layout.screen_purchase_screen_first, true);
                anotherDialog.show();
            });
        }


        // Runs for every layout that reached this point, whether or not it had a no-thanks button.
        this.setupViews();
    }

    private void setupViews() {

        final PremiumDialog dialog = this;
        final ImageView ivClose = findViewById(R.id.iv_icon_x);

        // Only layouts with the close icon get a timer, billing setup and purchase buttons; for
        // other layouts this method does nothing.
        if (ivClose != null) {
            // The Handler binds to the looper of the thread running onCreate. The close control
            // appears one second after creation and then fades in over another second.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                ivClose.setVisibility(View.VISIBLE);
                findViewById(R.id.tv_word_close).setVisibility(View.VISIBLE);

                // Fade in the close icon
                Animation fadeIn = new AlphaAnimation(0, 1);
                fadeIn.setInterpolator(new DecelerateInterpolator());
                fadeIn.setDuration(1000);
                ivClose.setAnimation(fadeIn);

            }, 1000);


            // The close icon becomes the only way out, because neither back nor an outside touch
            // cancels the dialog.
            setCancelable(false);

            boolean deviceHasNotchDisplay = DeviceUtils.hasNotchDisplay(this.context);

            Timber.i("deviceHasNotchDisplay %s", deviceHasNotchDisplay);

            ImageView ivBackground = findViewById(R.id.iv_purchase_background);
            // Without a notch, the background image is scrolled by 20 pixels.
            if (!deviceHasNotchDisplay) {
                ivBackground.setScrollY(20);
            }

            // Dismiss happens before onSkipped, so the callback sees the dialog already closed.
            ivClose.setOnClickListener(v -> {
                dismiss();

                if (this.callback != null) {
                    this.callback.onSkipped();
                }

            });

            // Returning true consumes the long press, so no click follows it.
            ivClose.setOnLongClickListener(view -> {
                ViewUtils.showCustomToast(view, this.context.getString(R.string.str_close), this.context);
                return true;
            });

            Activity activity = (Activity) this.context;
            // Each setup replaces the PurchaseManager held by the App singleton with one bound to
            // this dialog and its Activity. Later purchase calls through that field therefore
            // report to this listener.
            App.getInstance().purchaseManager = new PurchaseManager(new PurchaseManager.Listener() {
                        @Override
                        public void onError(int billingResponseCode) {

                            // Billing errors may arrive off the UI thread, so the toast and the
                            // dismissal are posted to it. ActivityUtils.reportBillingError runs right
                            // away on the calling thread.
                            activity.runOnUiThread(() -> {
                                try {
                                    SuperToast toast = SuperActivityToast.create(dialog.context, new Style(), 1);
                                    // The toast appends the readable name of the billing response
                                    // code to the localized error text.
                                    toast.setText(dialog.context.getString(R.string.in_app_billing_error) + " error code: " + BillingResponses.getResponseName(billingResponseCode));
                                    toast.setDuration(2000);
                                    toast.setFrame(2);
                                    toast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("F44336"));
                                    toast.setAnimations(4);
                                    toast.show();
                                } catch (Exception e) {
                                    Timber.e(e);
                                }

                                // Dismissal and onSkipped run even if the toast fails, and each
                                // failure is logged separately.
                                dialog.dismiss();
                                try {
                                    if (dialog.callback != null) {
                                        dialog.callback.onSkipped();
                                    }
                                } catch (Exception e) {
                                    Timber.e(e);
                                }
                            });

                            ActivityUtils.reportBillingError(dialog.context);

                        }

                        @Override
                        public void onPurchaseCompleted() {

                            ActivityUtils.reportPurchaseCompleted(dialog.context, "perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.year.andtrial");

                            // The premium flag is set before the toast, so it holds even if
                            // showing the toast throws.
                            App.getInstance().isPremium = true;
                            try {
                                SuperToast toast = SuperActivityToast.create(dialog.context, new Style(), 1);
                                toast.setText(dialog.context.getString(R.string.premium_message));
                                toast.setDuration(2000);
                                toast.setFrame(2);
                                toast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor("4CAF50"));
                                // The dialog closes only when the success toast is dismissed; if
                                // creating the toast throws, the dialog stays open.
                                toast.setOnDismissListener((view, parcelable) -> dialog.dismiss());
                                toast.setAnimations(4);
                                toast.show();
                            } catch (Exception e) {
                                Timber.e(e);
                            }

                        }

                        @Override
                        public void onReady() {
                            Timber.v("onBillingInitialized2");
                        }

                        @Override
                        public void onResult(boolean result) {

                            // A true result reports premium as active and sets isPremium; a false
                            // result clears isPremium.
                            if (result) {
                                ActivityUtils.reportPremiumActive(dialog.context);
                            }

                            App.getInstance().isPremium = result;
                            try {
                                SuperToast toast = SuperActivityToast.create(dialog.context, new Style(), 1);
                                toast.setText(dialog.context.getString(result ? R.string.premium_message : R.string.premium_no_purchase));
                                toast.setDuration(2000);
                                toast.setFrame(2);
                                toast.setColor(com.github.johnpersano.supertoasts.library.utils.PaletteUtils.getSolidColor(result ? "4CAF50" : "F44336"));


                                // Only a positive result acts on dismissal: the Activity finishes
                                // with RESULT_OK and a purchased=true extra, and the dialog
                                // closes. A negative result leaves both open.
                                toast.setOnDismissListener((view, parcelable) -> {
                                    if (result) {
                                        Intent intent = new Intent();
                                        intent.putExtra("purchased", result);
                                        activity.setResult(Activity.RESULT_OK, intent);
                                        activity.finish();
                                        dialog.dismiss();
                                    }
                                });

                                toast.setAnimations(4);
                                toast.show();
                            } catch (Exception e) {
                                Timber.e(e);
                            }

                        }
                    }
                    , (Activity) this.context);
            // init runs after the manager is stored, so the purchase buttons below find it
            // non-null.
            App.getInstance().purchaseManager.init();


            ((TextView) findViewById(R.id.continue_btn)).setOnClickListener(view -> {
                dialog.purchase(view);
            });

            // Each thumbnail click, like the continue button, goes through purchase and its tap
            // guard.
            GridLayout thumbnailsGrid = (GridLayout) findViewById(R.id.thumbnails_grid);
            ThumbnailGrid.populateThumbnails(context, thumbnailsGrid, view -> {
                dialog.purchase(view);
            });
        }
    }

    /**
     * Null is allowed; the callback is read when the close icon is tapped or a billing error
     * occurs.
     */
    public void setCallback(OnboardingListener callback) {
        this.callback = callback;
    }

    /**
     * Read when the try-now button is tapped; null means the tap only dismisses.
     */
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
