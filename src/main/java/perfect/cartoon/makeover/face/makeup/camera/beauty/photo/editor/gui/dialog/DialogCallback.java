/*
 * An empty interface that declares no methods for implementers.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.dialog;

public interface DialogCallback {
}
