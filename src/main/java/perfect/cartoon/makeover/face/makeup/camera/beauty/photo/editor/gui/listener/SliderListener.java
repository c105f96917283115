/*
 * Receives a slider's new value as a float.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener;

public interface SliderListener
{
    void onSliderChanged(float value);
}
