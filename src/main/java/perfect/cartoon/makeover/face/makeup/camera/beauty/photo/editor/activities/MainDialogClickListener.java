/*
 * Dialog button handler that passes the dialog and the clicked button index to
 * MainActivity.onLeaveConfirmed, then calls ADD_Chalao on the activity's meraAD.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.content.DialogInterface;

public final class MainDialogClickListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public MainDialogClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.onLeaveConfirmed(dialogInterface, i);
        this.activity.meraAD.ADD_Chalao();
    }
}
