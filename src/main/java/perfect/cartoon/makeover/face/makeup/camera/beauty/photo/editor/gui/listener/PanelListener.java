package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener;

public interface PanelListener
{
    /**
     * fromUser tells a change made by hand apart from one set in code.
     */
    void onValueChanged(int value, boolean fromUser);
    void onSlideStart();
    void onFinish();
}
