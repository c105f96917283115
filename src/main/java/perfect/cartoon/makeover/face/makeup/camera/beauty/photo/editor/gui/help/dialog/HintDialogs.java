/*
 * Logs the session and the dismiss flag, then passes the request unchanged to
 * HelpDialogFragment.show, which decides whether the help appears.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.help.dialog;

import android.app.Activity;

import timber.log.Timber;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.EditSession;

public class HintDialogs {
    public static void show(Activity activity, EditSession editSession, boolean delay, boolean enableDismiss) {
        Timber.d("HelpDialogsFactory filterModel %s", editSession);
        Timber.d("enableDismiss %s", enableDismiss);

        HelpDialogFragment.show(activity, editSession, delay, enableDismiss);
    }
}
