/*
 * Loads the image at a path string into an ImageView.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener;

import android.widget.ImageView;

public interface ImageLoader
{
    void loadImage(String imagePath, ImageView imageView);
}
