package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Window;

import timber.log.Timber;

public class DialogUtils {

    /**
     * Gives the dialog's window the system-bar state of the activity that hosts it, so an
     * immersive screen stays immersive while the dialog shows. Sets no content.
     */
    public static void applyDefaults(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        Window window = dialog.getWindow();
        if (context instanceof Activity && window != null) {
            window.getDecorView().setSystemUiVisibility(
                    ((Activity) context).getWindow().getDecorView().getSystemUiVisibility());
        }
    }

    /**
     * Dismisses a showing dialog; a null one, or one whose window is already gone, is left alone.
     */
    public static void dismissSafely(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException e) {
            Timber.e(e);
        }
    }
}
