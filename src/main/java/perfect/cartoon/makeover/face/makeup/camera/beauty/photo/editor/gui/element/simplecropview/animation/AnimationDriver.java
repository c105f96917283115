package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.simplecropview.animation;

/**
 * The interface defines methods for starting or stopping an update callback.
 *
 */
public interface AnimationDriver {

    /**
     * Starts a {@link AnimationListener#onUpdate} callback.
     *
     * @param duration
     *          The time in milliseconds that the callback should last. If the duration is
     *          smaller than 0, {@link AnimationDriver} will use the default
     *          value instead.
     */
    void start(long duration);

    /**
     * Stops current update callback. No {@link AnimationListener#onUpdate} should be
     * called anymore.
     */
    void cancel();

    /**
     * Sets the receiver of the start, update and end callbacks. The implementations shown ignore
     * null and keep the previous listener.
     */
    void setListener(AnimationListener listener);

}
