/*
 * Shows a cancelable alert saying no face was found, with an OK button that closes it and then
 * passes the dialog to an optional dismiss listener.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.dialog2;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

public class NoFaceDialog {
    public static void showNoFaceDialog(Activity activity, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        builder.setTitle("\uD83D\uDEAB\uD83E\uDDD0 Oops...");
        builder.setMessage(R.string.msg_no_face);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            // The listener is reached only through OK and only while the activity is not
            // finishing. A back press or an outside tap cancels the dialog without calling it.
            if (!activity.isFinishing()) {
                dialog.dismiss();
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog);
                }
            }
        });
        builder.show();
    }
}
