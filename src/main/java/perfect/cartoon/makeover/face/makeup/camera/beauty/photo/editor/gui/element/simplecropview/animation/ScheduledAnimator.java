package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.simplecropview.animation;

import android.os.SystemClock;
import android.view.animation.Interpolator;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * An implementation of {@link AnimationDriver} that uses
 * {@link ScheduledExecutorService}.
 */
public class ScheduledAnimator implements AnimationDriver {

    /**
     * round(1000 / 30) = 33 ms between ticks, about 30 updates per second.
     */
    private static final int FRAME_INTERVAL_MS =
            Math.round(1000F / 30F);

    private Interpolator interpolator;

    /**
     * Each start creates a new single-thread executor, so all listener callbacks run off the UI
     * thread.
     */
    ScheduledExecutorService executor;
    long startTime;
    long duration;
    boolean running;

    private AnimationListener listener = new AnimationListener() {
        @Override public void onStart() {}
        @Override public void onUpdate(float progress) {}
        @Override public void onEnd() {}
    };

    public ScheduledAnimator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    /**
     * Starts an {@link AnimationListener#onUpdate} callback of the animation.
     *
     * @param duration
     *          The time in milliseconds that the animation should last. If the duration
     *          is smaller than 0, {@link ScheduledAnimator} will use {@code 150}
     *          milliseconds instead.
     */
    @Override
    public void start(long duration) {
        if (duration >= 0) {
            this.duration = duration;
        } else {
            this.duration = 150L;
        }
        // onStart runs on the caller's thread before any tick is scheduled.
        listener.onStart();
        startTime = SystemClock.uptimeMillis();
        // A run still going is stopped first, so its ticks do not go on beside the new ones.
        if (executor != null) {
            executor.shutdown();
        }
        executor = Executors.newSingleThreadScheduledExecutor();
        executor.scheduleAtFixedRate(updateTask, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    private final Runnable updateTask = new Runnable() {
        @Override
        public void run() {
            long uptime = SystemClock.uptimeMillis();
            long elapsed = uptime - startTime;
            // The first tick after the duration passes ends the run. It calls onEnd and stops the
            // executor, so no further updates follow.
            if (elapsed > duration) {
                running = false;
                listener.onEnd();
                executor.shutdown();
                return;
            }

            float input = (float) elapsed / duration;
            // A zero duration is complete at its first tick: full progress rather than 0 / 0.
            if (duration == 0) {
                input = 1;
            }
            // Caps interpolators that overshoot, so progress never exceeds 1.
            float value = Math.min(interpolator.getInterpolation(input), 1);

            listener.onUpdate(value);
        }
    };

    @Override
    public void cancel() {
        executor.shutdown();
        listener.onEnd();
    }

    @Override
    public void setListener(AnimationListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

}
