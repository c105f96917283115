/*
 * Holds a label and an int color value, which stay null and 0 until set.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern;

public class TagInfo {
    String label;
    int colorValue;

    public void setLabel(String str) { this.label = str; }
    public String getLabel() { return this.label; }
    public void setColorValue(int value) { this.colorValue = value; }
    public int getColorValue() { return this.colorValue; }
}
