/*
 * Three tap callbacks taking a view and position; three holders each call one.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener;

import android.view.View;

public interface ItemClickListener
{
    void onItemClick(View view, int position);
    void onActionClick(View view, int position);
    void onTextureClick(View view, int position);
}
