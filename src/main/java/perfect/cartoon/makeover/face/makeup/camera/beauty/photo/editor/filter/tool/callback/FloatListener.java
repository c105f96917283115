/*
 * Callback that receives a new float value as it changes.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback;

public interface FloatListener {
    void onValue(float newValue);
}
