/*
 * Exercises the FilterSettings undo history through addElement, getPrevElement, getNextElement and
 * their has and peek checks. A helper adds a state made of a bitmap, a copy of it and one face
 * with fixed bounds, so each test can check which bitmap and face slots come back at each step.
 * The tests step back and forward to both ends, drop forward states after a new edit, add an entry
 * with an EffectType, and try adding a picture equal to the last one.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.selfix.FaceDetectEngine.FaceDetector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The editor's undo/redo history, driven the way MainActivity drives it: a base state per edit,
 * back (onUndo), forward (onRedo), and the face slots read back on restore.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterSettingsTest {

    /**
     * A 4x4 bitmap filled with one colour; two bitmaps of the same colour are pixel-for-pixel
     * equal, which the last test relies on.
     */
    private static Bitmap image(int color) {
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * Adds one state with a single face whose bounds are (1, 2, 3, 4), a face count of 1, and the
     * given selected face and face index; it returns addElement's result, which is true when the
     * state was stored.
     */
    private static boolean add(FilterSettings history, Bitmap bitmap, int selectedFace, int faceIndex) {
        FaceDetector face = new FaceDetector();
        face.face.bounds.set(1, 2, 3, 4);
        // The second bitmap is a mutable copy of the first, so the two never share pixels.
        return history.addElement(bitmap, bitmap.copy(bitmap.getConfig(), true), new FaceDetector[]{face}, 1,
                selectedFace, faceIndex, false, null, null);
    }

    @Test
    public void backAndForwardRestoreEachStateWithItsFaceSlots() {
        FilterSettings history = new FilterSettings();
        Bitmap first = image(Color.RED), second = image(Color.BLUE);
        add(history, first, 0, 0);
        add(history, second, 1, 2);

        // With two states, one step back lands on the first; nothing lies before it, so a further
        // step back returns null.
        FilterSettings.HistoryEntry back = history.getPrevElement();
        assertSame(first, back.bitmap);
        assertEquals(0, back.selectedFace);
        assertFalse(history.hasPrevElement());
        assertTrue(history.hasNextElement());
        assertNull(history.getPrevElement());

        FilterSettings.HistoryEntry forward = history.getNextElement();
        assertSame(second, forward.bitmap);
        assertEquals(1, forward.selectedFace);
        assertEquals(2, forward.faceIndex);
        assertEquals(1, forward.faceCount);
        // bounds.top is 2 because the helper set the bounds to left 1, top 2, right 3, bottom 4.
        assertEquals(2, forward.faces[0].face.bounds.top);
        // Once back on the last state, both peek and get report that nothing lies further forward.
        assertNull(history.peekNextElement());
        assertNull(history.getNextElement());
    }

    @Test
    public void anEditAfterGoingBackDropsTheForwardStates() {
        FilterSettings history = new FilterSettings();
        Bitmap first = image(Color.RED);
        add(history, first, 0, 0);
        add(history, image(Color.GREEN), 0, 0);
        add(history, image(Color.BLUE), 0, 0);
        // Two steps back from the blue state land on the red one, and the yellow edit then
        // replaces green and blue, leaving 2 entries.
        history.getPrevElement();
        history.getPrevElement();

        Bitmap edited = image(Color.YELLOW);
        assertTrue(add(history, edited, 0, 0));

        assertEquals(2, history.size());
        assertNull(history.peekNextElement());
        assertSame(first, history.getPrevElement().bitmap);
        assertSame(edited, history.getNextElement().bitmap);
    }

    @Test
    public void goingBackOntoABaseStateDropsEarlierToolStepsAndLandsOnThatState() {
        FilterSettings history = new FilterSettings();
        // This green entry has no faces and is tagged EffectType.SMOOTH; after one step back from
        // blue the history holds only 2 entries with red current, so the green tool step is gone.
        history.addElement(image(Color.GREEN), image(Color.GREEN), null, 0, 0, 0, false, null, EffectType.SMOOTH);
        Bitmap first = image(Color.RED);
        add(history, first, 0, 0);
        add(history, image(Color.BLUE), 0, 0);

        assertSame(first, history.getPrevElement().bitmap);
        assertEquals(2, history.size());
        assertTrue(history.hasNextElement());
    }

    @Test
    public void anUnchangedPictureIsNotAddedAgain() {
        FilterSettings history = new FilterSettings();
        // The second red picture equals the first, so addElement returns false and the size stays
        // at 1.
        assertTrue(add(history, image(Color.RED), 0, 0));
        assertFalse(add(history, image(Color.RED), 0, 0));
        assertEquals(1, history.size());
    }
}
