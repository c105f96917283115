/*
 * Callback that receives a new integer progress value as it changes.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback;

public interface IntListener {
    void onProgress(int newValue);
}
