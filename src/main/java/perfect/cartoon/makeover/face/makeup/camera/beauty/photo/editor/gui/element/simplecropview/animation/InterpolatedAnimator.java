/*
 * Drives an AnimationListener with a ValueAnimator that runs from 0 to 1 through the given
 * interpolator. The animator's start, update, end and cancel events are forwarded as onStart,
 * onUpdate and onEnd. A no-op listener stands in until setListener supplies one.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.simplecropview.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.animation.Interpolator;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class InterpolatedAnimator implements
        AnimationDriver,
        Animator.AnimatorListener,
        ValueAnimator.AnimatorUpdateListener {

    private ValueAnimator animator;
    /**
     * The no-op default lets callbacks run without null checks. setListener ignores null so this
     * default is kept.
     */
    private AnimationListener listener = new AnimationListener() {
        @Override public void onStart() {}
        @Override public void onUpdate(float progress) {}
        @Override public void onEnd() {}
    };

    public InterpolatedAnimator(Interpolator interpolator) {
        animator = ValueAnimator.ofFloat(0, 1);
        animator.addListener(this);
        animator.addUpdateListener(this);
        animator.setInterpolator(interpolator);
    }

    /**
     * Starts an {@link AnimationListener#onUpdate} callback of the animation.
     *
     * @param duration
     *          The time in milliseconds that the animation should last. If the duration
     *          is smaller than 0, {@link InterpolatedAnimator} will use {@code 150}
     *          milliseconds instead.
     */
    @Override
    public void start(long duration) {
        // A negative duration falls back to 150 ms, while zero is kept as is.
        if (duration >= 0) {
            animator.setDuration(duration);
        } else {
            animator.setDuration(150L);
        }
        animator.start();
    }

    /**
     * A cancel reaches onEnd twice, because ValueAnimator reports onAnimationCancel and then
     * onAnimationEnd.
     */
    @Override
    public void onAnimationCancel(Animator animation) {
        listener.onEnd();
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        listener.onEnd();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        listener.onStart();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {}

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animated fraction is the interpolated one, which for this 0-to-1 animator equals the
        // animated value.
        listener.onUpdate(animation.getAnimatedFraction());
    }

    @Override
    public void cancel() {
        animator.cancel();
    }

    @Override
    public void setListener(AnimationListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

}
