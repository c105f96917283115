/*
 * Holds no state; its constructor takes an EditorHost and stores nothing.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element;

public class HostBinder
{
    public HostBinder(EditorHost editorHost)
    {
    }

}
