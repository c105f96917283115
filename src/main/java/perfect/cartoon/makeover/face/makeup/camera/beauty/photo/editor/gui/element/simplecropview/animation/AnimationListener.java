package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.simplecropview.animation;

/**
 * The interface defines callbacks that should be invoked during various phases of the
 * interpolation.
 */
public interface AnimationListener {

    /**
     * Triggered when {@link AnimationDriver} starts the callback.
     */
    void onStart();

    /**
     * Triggered upon each {@code AnimationDriver} tick of the interpolator.
     *
     * @param progress
     *          progress from 0.0 to 1.0 specifying the relative time since the start of
     *          the update callback period.
     */
    void onUpdate(float progress);

    /**
     * Triggered when {@link AnimationDriver} ends or cancels the callback.
     */
    void onEnd();

}
