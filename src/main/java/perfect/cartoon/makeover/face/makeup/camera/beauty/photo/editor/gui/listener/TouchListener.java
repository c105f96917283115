package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener;

import android.view.MotionEvent;

public interface TouchListener
{
    /**
     * This is the only method implementors must provide; the lifecycle hooks below default to
     * doing nothing.
     */
    void onTouch2(MotionEvent event);

    default void onOpen()
    {
    }

    default void onDown()
    {
    }

    default void onRelease()
    {
    }

    default void onLeave()
    {
    }

    default void onCancel()
    {
    }
}
