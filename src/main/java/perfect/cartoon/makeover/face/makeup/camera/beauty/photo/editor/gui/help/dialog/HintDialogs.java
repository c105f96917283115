package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.help.dialog;

import android.app.Activity;

import log.util.Logger;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.EditSession;

/**
 * Logs the requested session and dismiss flag, then delegates to HelpDialogFragment.show.
 */
public class HintDialogs {
    public static void show(Activity activity, EditSession editSession, boolean delay, boolean enableDismiss) {
        Logger.debug("HelpDialogsFactory filterModel %s", editSession);
        Logger.debug("enableDismiss %s", enableDismiss);

        HelpDialogFragment.show(activity, editSession, delay, true);
    }
}
