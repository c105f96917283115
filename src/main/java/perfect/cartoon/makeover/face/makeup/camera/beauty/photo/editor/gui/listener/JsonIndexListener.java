/*
 * Told of a new index; implementations may throw JSONException.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener;

import org.json.JSONException;

public interface JsonIndexListener
{
    void onIndexChanged(int index) throws JSONException;
}
