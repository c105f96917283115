/*
 * Click handler that forwards a view click to MainActivity.onSaveClicked and only afterwards calls
 * ADD_Chalao on the activity's meraAD.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.view.View;

public final class MainClickListener implements View.OnClickListener {
    private final MainActivity activity;

    public MainClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.onSaveClicked(view);
        this.activity.meraAD.ADD_Chalao();
    }
}
