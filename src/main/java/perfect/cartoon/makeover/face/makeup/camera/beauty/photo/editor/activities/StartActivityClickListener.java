/*
 * Click listener bound to one ImageView: each click passes that image and the clicked view to
 * StartActivity.handleClick, then calls ADD_Chalao on the activity's meraAD.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import android.view.View;
import android.widget.ImageView;

public final class StartActivityClickListener implements View.OnClickListener {
    private final StartActivity activity;

    private final ImageView imageView;

    public StartActivityClickListener(StartActivity activity, ImageView imageView) {
        super();
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public final void onClick(View view) {
        this.activity.handleClick(this.imageView, view);
        this.activity.meraAD.ADD_Chalao();
    }
}
