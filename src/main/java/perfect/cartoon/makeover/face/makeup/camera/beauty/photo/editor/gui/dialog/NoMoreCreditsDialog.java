/*
 * A dialog that sets up its whole window, layout and buttons in the constructor. It sizes itself
 * to 80% of the display width. Its upgrade and no-thanks buttons both close it, and the upgrade
 * button first notifies the UpgradeListener given at construction.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

public class NoMoreCreditsDialog extends Dialog {

    private UpgradeListener listener;

    public NoMoreCreditsDialog(Context context, UpgradeListener listener) {
        super(context);
        this.listener = listener;

        Window window = getWindow();

        // Without a window the constructor stops here, so no content view is set and no buttons
        // are wired.
        if (window == null) {
            return;
        }

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setDimAmount(0.3f);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_no_more_credits);

        DisplayMetrics displayMetrics = new android.util.DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;

        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // For example, a 1080-pixel-wide display gives an 864-pixel dialog; the height follows the
        // content.
        layoutParams.width = (int) (deviceWidth * 0.8f);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(layoutParams);

        window.setWindowAnimations(R.style.BottomDialogAnimation);

        findViewById(R.id.dialog_upgrade_action).setOnClickListener(v -> {
            // The listener may be null, in which case the button only closes the dialog.
            if (this.listener != null) {
                this.listener.onUpgrade();
            }

            close();

        });

        findViewById(R.id.tv_magic_no_thanks).setOnClickListener(v -> {
            close();
        });

    }

    private void close() {
        dismiss();
    }


    public interface UpgradeListener {
        void onUpgrade();
    }

}
