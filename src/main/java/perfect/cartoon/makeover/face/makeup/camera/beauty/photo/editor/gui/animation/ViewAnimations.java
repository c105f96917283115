/*
 * Static helpers that animate a single View. fadeOut passes a default duration to
 * fadeOutWithDuration, which hands a 1-to-0 alpha run to animateAlpha and hides the view when it
 * ends. overshoot and anticipate instead configure and start a ViewAnimator with a fixed mode
 * constant, a duration and an interpolator, and keep the end state.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.animation;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ViewAnimator;

public class ViewAnimations {

    /**
     * Fades out a view with default values
     */
    public static void fadeOut(final View view) {
        // Delegates with a 200 ms duration, so the visibility check and the hide-on-end behaviour
        // match fadeOutWithDuration.
        fadeOutWithDuration(view, 200);
    }



    public static void overshoot(final View view) {
        ViewAnimator viewAnimator = new ViewAnimator(view, 11);
        viewAnimator.setDuration(300);
        viewAnimator.setInterpolator(new OvershootInterpolator());
        viewAnimator.setFillAfter(true);
        viewAnimator.start();
    }

    public static void anticipate(final View view) {
        ViewAnimator viewAnimator = new ViewAnimator(view, 12);
        viewAnimator.setDuration(200);
        viewAnimator.setInterpolator(new AnticipateInterpolator());
        viewAnimator.setFillAfter(true);
        viewAnimator.start();
    }


    /**
     * Fades out a view with given duration
     */
    public static void fadeOutWithDuration(final View view, int duration) {

        // A view that is INVISIBLE or GONE gets no animation and no listener, so its visibility is
        // left as it is.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }

        animateAlpha(view, duration, 1.0f, 0.0f, new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The alpha animation has no fill-after, so without GONE the view would return to
                // full opacity once the fade ends.
                view.setClickable(false);
                view.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Makes the view non-clickable before the animation starts and never restores it, so a caller
     * fading a view in must re-enable clicks itself.
     */
    public static void animateAlpha(View v, int duration, float from, float to, AlphaAnimation.AnimationListener animationListener) {
        v.setClickable(false);
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setDuration(duration);
        animation.setAnimationListener(animationListener);
        v.startAnimation(animation);
    }

}
