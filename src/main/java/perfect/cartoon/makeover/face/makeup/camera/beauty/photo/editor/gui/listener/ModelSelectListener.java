package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.FilterModel;

public interface ModelSelectListener
{
    /**
     * Receives the chosen filter item along with its position.
     */
    void onModelSelected(FilterModel model, int position);
}
