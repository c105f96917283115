package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * A see-through surface over the photo, on which EffectSettings draws the brush-size circle.
 */
public class TransparentCanvas extends SurfaceView {

    public TransparentCanvas(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be called before the view is attached. It puts the surface above the window,
        // including the photo.
        setZOrderOnTop(true);
        // Transparent, so only the drawn circle covers the photo.
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }
}
