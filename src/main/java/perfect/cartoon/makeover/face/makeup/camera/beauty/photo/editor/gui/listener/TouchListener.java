package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener;

import android.view.MotionEvent;

public interface TouchListener
{
    /**
     * This is the only method implementors must provide; the panel buttons below default to
     * doing nothing.
     */
    void onRestoreTouch(MotionEvent event);

    default void onLandmarkAdjust()
    {
    }

    default void onApply()
    {
    }

    default void onRedo()
    {
    }

    default void onUndo()
    {
    }

    default void onChangeFace()
    {
    }
}
