/*
 * Checks that ImageFileSaver returns null for a save given a recycled or null bitmap, and for a
 * load from a file that does not exist in the cache folder.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

import static org.junit.Assert.assertNull;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Saving and loading with nothing to save or read give no path and no image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFileSaverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void nothingToSaveGivesNoPath() {
        Bitmap gone = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Recycling frees the bitmap's pixels, so there is nothing left to write to the gallery.
        gone.recycle();
        assertNull(ImageFileSaver.saveToGallery(context, gone));
        assertNull(ImageFileSaver.saveToTemp(context, null));
        assertNull(ImageFileSaver.decodeFile(context, new File(context.getCacheDir(), "missing.png").getPath()));
    }
}
