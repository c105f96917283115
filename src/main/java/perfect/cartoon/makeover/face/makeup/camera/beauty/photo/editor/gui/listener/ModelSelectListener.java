package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.FilterItem;

public interface ModelSelectListener
{
    /**
     * Receives the chosen filter item along with its id.
     */
    void onModelSelected(FilterItem model, int modelId);
}
