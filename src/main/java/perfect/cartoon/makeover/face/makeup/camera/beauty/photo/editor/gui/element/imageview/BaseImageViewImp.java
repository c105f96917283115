/*
 * Abstract image view that pairs AppCompatImageView with the ToolImageView contract; subclasses
 * supply the tool methods, while setImageBitmap and invalidate are already met by the inherited
 * view methods.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public abstract class BaseImageViewImp extends AppCompatImageView implements ToolImageView {
    public BaseImageViewImp (Context context) {
        super(context);
    }

    public BaseImageViewImp(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseImageViewImp (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
