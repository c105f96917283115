package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element;

/**
 * The detail tools bar a ToolImageView can be given; nothing reads from it.
 */
public class DetailToolsBar {
}
