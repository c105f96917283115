package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener;

public interface PanelListener
{
    /**
     * finalVal tells an in-progress change apart from the settled value.
     */
    void onValueChanged(int val, boolean finalVal);
    void onReset();
    void onFinish();
}
