// Stand-in for the GPU: this machine has no OpenGL ES, so GPUImage (jp.co.cyberagent.android:gpuimage) cannot
// render under Robolectric. Under this shadow `new GPUImage(context)` succeeds, no GL thread is started, and
// the "filtered" bitmap is a plain copy of the input: filters are NOT rendered in tests.
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.shadows;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GPUImage.class)
public class ShadowGPUImage {
    /**
     * This is the last bitmap given to setImage. It stays null until setImage is called, and then
     * the copy below fails.
     */
    private Bitmap image;

    /** The real check asks the device for OpenGL ES 2.0, which Robolectric doesn't report. */
    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    /** No GL thread: the view keeps its own content. */
    @Implementation
    protected void setGLSurfaceView(GLSurfaceView view) {
    }

    @Implementation
    protected void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(image);
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        // getConfig() can return null, and copy needs a config, so ARGB_8888 is used in that case.
        // The copy is mutable and separate from the input, so callers may draw on it.
        return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
    }
}
