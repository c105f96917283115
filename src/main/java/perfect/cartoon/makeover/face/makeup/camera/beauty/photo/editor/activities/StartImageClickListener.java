/*
 * Click handler built per image: it keeps the ImageView given at construction and, on each click,
 * hands it together with the clicked view to StartActivity.handleClick, then calls ADD_Chalao on
 * the activity's meraAD.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.view.View;
import android.widget.ImageView;

public final class StartImageClickListener implements View.OnClickListener {
    private final StartActivity activity;
    private final ImageView imageView;

    public StartImageClickListener(StartActivity startActivity, ImageView imageView) {
        this.activity = startActivity;
        this.imageView = imageView;
    }

    @Override
    public final void onClick(View view) {
        this.activity.handleClick(this.imageView, view);
        this.activity.meraAD.ADD_Chalao();
    }
}
