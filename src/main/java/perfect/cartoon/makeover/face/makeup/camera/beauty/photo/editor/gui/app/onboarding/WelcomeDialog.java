/*
 * Shows a title-less, non-cancelable welcome dialog and forwards its two buttons' taps to an
 * optional WelcomeListener. The close button dismisses the dialog before notifying; the premium
 * button only notifies and leaves the dialog showing.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.app.onboarding;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

/**
 * The welcome shown on the first edit: it can be closed, or lead to the premium offer.
 */
public class WelcomeDialog extends Dialog {

    public interface WelcomeListener {
        void onWelcomeClosed();

        void onPurchaseShown();
    }

    /**
     * Null until setListener is called; both handlers check for null, so until then the close
     * button only dismisses and the premium button does nothing.
     */
    private WelcomeListener listener;

    public WelcomeDialog(Activity activity) {
        super(activity);
        // Must come before setContentView; Android rejects window feature requests once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_welcome);
        // Back presses and outside taps do not close it; it ends through its close button or a
        // dismiss from elsewhere.
        setCancelable(false);

        findViewById(R.id.btn_welcome_close).setOnClickListener(v -> {
            dismiss();
            if (listener != null) {
                listener.onWelcomeClosed();
            }
        });
        findViewById(R.id.btn_welcome_premium).setOnClickListener(v -> {
            if (listener != null) {
                listener.onPurchaseShown();
            }
        });
    }

    public void setListener(WelcomeListener listener) {
        this.listener = listener;
    }
}
