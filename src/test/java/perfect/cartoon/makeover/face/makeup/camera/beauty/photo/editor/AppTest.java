package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.selfix.FaceDetectEngine.FaceDetector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model.FilterHolder;

/** The shared editor state as the screens hand it to each other. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {

    @After
    public void tearDown() {
        App.getInstance().clear();
    }

    private static Bitmap image(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** A face whose 68 points sit on a row at y, x = 10 + i, with the inner lips 62/66 apart by gap. */
    private static FaceDetector face(int width, int y, int gap) {
        FaceDetector f = new FaceDetector();
        f.face.bounds.set(0, 0, width, width);
        for (int i = 0; i < FaceDetector.LANDMARK_COUNT; i++) f.face.points[i].set(10 + i, y);
        f.face.points[66].set(f.face.points[62].x, y + gap);
        f.face.pupils[0].set(5, 5);
        f.face.pupils[1].set(9, 5);
        return f;
    }

    @Test
    public void imagesStayValidAfterTheCallerRecyclesItsOwn() {
        // CropActivity.applyCrop hands both crops to App and recycles them at once.
        Bitmap photo = image(8, 6, Color.RED), original = image(8, 6, Color.BLUE);
        App.getInstance().setBitmap(photo);
        App.getInstance().setOriginalBitmap(original);
        photo.recycle();
        original.recycle();

        Bitmap kept = App.getInstance().getBitmap();
        assertNotSame(photo, kept);
        assertFalse(kept.isRecycled());
        assertTrue(kept.isMutable());
        assertEquals(Color.RED, kept.getPixel(3, 3));
        assertEquals(Color.BLUE, App.getInstance().getOriginalBitmap().getPixel(3, 3));
    }

    @Test
    public void facesAreCopiedAndTheChosenOneIsRead() {
        // MainActivity reuses its detection array; App must keep what was found.
        FaceDetector[] found = {face(40, 20, 0), face(80, 30, 12)};
        App.getInstance().setBitmap(image(200, 100, Color.WHITE));
        App.getInstance().setFaces(found, 2);
        App.getInstance().setSelectedFace(1);
        found[1].init();

        assertEquals(2, App.getInstance().getFaceCount());
        assertEquals(80, App.getInstance().getFaceDetector().face.bounds.width());
        assertEquals(0.4f, App.getInstance().getFaceScale(), 1e-6);
        assertEquals(12, App.getInstance().getDistanceBetweenLips());
        for (App.LandmarkType type : App.LandmarkType.values()) {
            assertTrue(type.name(), App.getInstance().hasLandmark(type));
        }
    }

    @Test
    public void aClearedLandmarkGroupOrNoChosenFaceIsReportedMissing() {
        FaceDetector f = face(40, 20, 4);
        for (int i = 36; i <= 47; i++) f.face.points[i].set(0, 0);
        App.getInstance().setFaces(new FaceDetector[]{f}, 1);
        App.getInstance().setSelectedFace(0);
        assertFalse(App.getInstance().hasLandmark(App.LandmarkType.LAND_EYE));
        assertTrue(App.getInstance().hasLandmark(App.LandmarkType.LAND_LIP));

        App.getInstance().setSelectedFace(-1);
        assertNull(App.getInstance().getFaceDetector());
        assertFalse(App.getInstance().hasLandmark(App.LandmarkType.LAND_LIP));
        assertEquals(-1, App.getInstance().getDistanceBetweenLips());
    }

    @Test
    public void aFilterParkedBeforeTheUploadRunsOnceWithTheUploadedId() {
        // FilterAdapter parks the filter while getUploadedPath() is empty.
        String[] applied = new String[1];
        int[] runs = new int[1];
        App.getInstance().setPendingFilter(new FilterHolder("sketch", path -> { applied[0] = path; runs[0]++; }));
        App.getInstance().setImageId("");
        assertEquals(0, runs[0]);

        App.getInstance().setImageId("img42");
        App.getInstance().setImageId("img43");
        assertEquals("img42", applied[0]);
        assertEquals(1, runs[0]);
        assertEquals("img43", App.getInstance().getUploadedPath());
    }
}
