package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The colour table the makeup tools hand to the engine. */
@RunWith(RobolectricTestRunner.class)
public class ByteTableTest {
  @Test public void tableHoldsRedGreenBlue() {
    assertArrayEquals(new byte[]{0x33, 0x66, (byte) 0x99}, ByteTable.lookup(0xFF336699));
  }

  @Test public void unsetColourIsWhite() {
    assertArrayEquals(new byte[]{-1, -1, -1}, ByteTable.lookup(-1));
  }
}
