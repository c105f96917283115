/*
 * Callback receiving a tapped view and its layout position.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener;

import android.view.View;

public interface ItemSelectListener
{
    void onItemSelected(View view, int position);
}
