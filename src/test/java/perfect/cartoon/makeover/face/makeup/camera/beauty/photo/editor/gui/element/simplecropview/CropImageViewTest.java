package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.simplecropview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The crop frame is read back in the pixels of the bitmap the activity crops.
 */
@RunWith(RobolectricTestRunner.class)
public class CropImageViewTest {

    /**
     * A 400x200 photo fitted in a 200x200 view shows as 200x100, 50 px from the top.
     */
    private static CropImageView laidOut() {
        CropImageView view = new CropImageView(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        return view;
    }

    @Test
    public void withoutARatioTheWholePhotoIsCropped() {
        assertEquals(new Rect(0, 0, 400, 200), laidOut().getCropRect(400, 200));
    }

    @Test
    public void aRatioFrameIsCentredAndMappedToBitmapPixels() {
        CropImageView view = laidOut();
        view.setCropMode(CropImageView.CropMode.RATIO_1_1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(new Rect(100, 0, 300, 200), view.getCropRect(400, 200));
        // the same frame on a bitmap of half the size
        assertEquals(new Rect(50, 0, 150, 100), view.getCropRect(200, 100));

        view.setCropMode(CropImageView.CropMode.RATIO_16_9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Rect wide = view.getCropRect(1600, 800);
        assertEquals(new Rect(89, 0, 1511, 800), wide);
    }
}
