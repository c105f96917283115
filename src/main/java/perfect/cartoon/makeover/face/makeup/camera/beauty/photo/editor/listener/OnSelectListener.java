/*
 * Callback that receives the name of the selected item.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.listener;

public interface OnSelectListener {
    void onSelect(String name);
}
