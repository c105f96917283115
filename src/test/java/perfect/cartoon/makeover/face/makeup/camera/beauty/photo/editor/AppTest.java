package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model.FilterHolder;

/** The shared editor state as the screens hand it to each other. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @After
    public void tearDown() {
        App.getInstance().clear();
    }

    @Test
    public void aFilterParkedBeforeTheUploadRunsOnceWithTheUploadedId() {
        // FilterAdapter parks the filter while getImageId() is empty.
        String[] applied = new String[1];
        int[] runs = new int[1];
        App.getInstance().setPendingFilter(new FilterHolder("sketch", path -> { applied[0] = path; runs[0]++; }));
        App.getInstance().setImageId("");
        assertEquals(0, runs[0]);

        App.getInstance().setImageId("img42");
        App.getInstance().setImageId("img43");
        assertEquals("img42", applied[0]);
        assertEquals(1, runs[0]);
        assertEquals("img43", App.getInstance().getImageId());
    }
}
