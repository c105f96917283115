package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Loading scales the photo to the editor's size; saving writes a file that reads back the same. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageFileSaverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void scaleDownKeepsTheAspectAndLeavesSmallImagesAlone() {
        // MainActivity scales every opened photo to 1500 px on its longer side.
        Bitmap wide = ImageFileSaver.scaleDown(Bitmap.createBitmap(3000, 1200, Bitmap.Config.ARGB_8888), 1500);
        assertEquals(1500, wide.getWidth());
        assertEquals(600, wide.getHeight());
        Bitmap tall = ImageFileSaver.scaleDown(Bitmap.createBitmap(900, 2000, Bitmap.Config.ARGB_8888), 1500);
        assertEquals(675, tall.getWidth());
        assertEquals(1500, tall.getHeight());
        Bitmap small = Bitmap.createBitmap(1500, 20, Bitmap.Config.ARGB_8888);
        assertSame(small, ImageFileSaver.scaleDown(small, 1500));
    }

    @Test
    public void savedImageIsInThePicturesFolderAndDecodesBack() {
        Bitmap image = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        image.setPixel(1, 2, Color.RED);

        String path = ImageFileSaver.saveToGallery(context, image);
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertEquals(dir.getAbsolutePath(), new File(path).getParent());

        Bitmap back = ImageFileSaver.decodeFile(context, path);
        assertEquals(6, back.getWidth());
        assertEquals(4, back.getHeight());
        assertEquals(Color.RED, back.getPixel(1, 2));
        assertEquals(Color.GREEN, back.getPixel(5, 3));

        String temp = ImageFileSaver.saveToTemp(context, image);
        assertTrue(new File(temp).length() > 0);
    }

    @Test
    public void nothingToSaveGivesNoPath() {
        Bitmap gone = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        gone.recycle();
        assertNull(ImageFileSaver.saveToGallery(context, gone));
        assertNull(ImageFileSaver.saveToTemp(context, null));
        assertNull(ImageFileSaver.decodeFile(context, new File(context.getCacheDir(), "missing.png").getPath()));
    }

    @Test
    public void adjustFilterIsBakedIntoTheSavedPixels() {
        // MainActivity's adjust "done" bakes the view's colour filter into the image.
        Bitmap image = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(200, 40, 40));
        ColorMatrix grey = new ColorMatrix();
        grey.setSaturation(0);
        Bitmap baked = ImageFileSaver.applyColorFilter(image, new ColorMatrixColorFilter(grey));
        int p = baked.getPixel(0, 0);
        assertEquals(Color.red(p), Color.green(p));
        assertEquals(Color.green(p), Color.blue(p));
        assertEquals(Color.rgb(200, 40, 40), image.getPixel(0, 0));
    }
}
