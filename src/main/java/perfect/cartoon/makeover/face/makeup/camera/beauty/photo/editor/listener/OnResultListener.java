/*
 * Callback that reports a result as a position and a name.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.listener;

public interface OnResultListener {
    void onResult(int position, String name);
}
