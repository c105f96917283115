/*
 * Called on a footer tap with the view, position and an extra view.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener;

import android.view.View;

import androidx.annotation.NonNull;

public interface FooterClickListener
{
    void onFooterClick(@NonNull View footerView, int mainPosition, View extraView);
}
