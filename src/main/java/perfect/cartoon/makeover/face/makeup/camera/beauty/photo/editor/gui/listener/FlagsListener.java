/*
 * Receives an array of boolean flags whenever they change.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener;

public interface FlagsListener
{
    void onFlagsChanged(boolean flags[]);
}
