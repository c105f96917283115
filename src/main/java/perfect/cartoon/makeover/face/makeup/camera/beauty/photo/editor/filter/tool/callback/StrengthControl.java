/*
 * Lets a caller set a float strength and read it back.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback;

public interface StrengthControl {
    void setStrength(float strength);

    float getStrength();
}
