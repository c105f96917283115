package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * Canned view animations. The effect ids: 9 opens (grows from the centre and fades in), 10 closes
 * (the reverse), 11 pops in (grows), 12 shrinks out. start() plays it on its view.
 */
public class ViewAnimator extends Animation {

    private final View view;
    private final int effect;
    private float pivotX;
    private float pivotY;

    public ViewAnimator(View view, int effect) {
        this.view = view;
        this.effect = effect;
        setDuration(300);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        pivotX = width / 2f;
        pivotY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // An anticipate or overshoot curve may pass 0 or 1; a scale below 0 would mirror the view.
        float scale = Math.max(0f, (effect == 9 || effect == 11) ? interpolatedTime : 1f - interpolatedTime);
        t.getMatrix().setScale(scale, scale, pivotX, pivotY);
        if (effect == 9 || effect == 10) {
            t.setAlpha(Math.min(1f, scale));
        }
    }

    @Override
    public void start() {
        view.startAnimation(this);
    }

    /** Slides the view down by its own height, out of sight, and keeps it there. */
    public static TranslateAnimation slideDown(View view) {
        return slide(view, 0f, 1f);
    }

    /** Slides the view back up from below into its place. */
    public static TranslateAnimation slideUp(View view) {
        return slide(view, 1f, 0f);
    }

    private static TranslateAnimation slide(View view, float fromY, float toY) {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(300);
        animation.setFillAfter(true);
        view.startAnimation(animation);
        return animation;
    }
}
