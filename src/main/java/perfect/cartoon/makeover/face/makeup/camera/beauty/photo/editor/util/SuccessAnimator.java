package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import android.content.Context;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The "done" feedback on a tile: the icon pops back from half size and the label fades in.
 */
public class SuccessAnimator {

    public static void animate(Context context, RelativeLayout tile, ImageView icon, TextView label) {
        icon.setScaleX(0.5f);
        icon.setScaleY(0.5f);
        icon.animate().scaleX(1f).scaleY(1f).setDuration(400).setInterpolator(new OvershootInterpolator()).start();
        label.setAlpha(0f);
        label.animate().alpha(1f).setDuration(400).start();
    }
}
