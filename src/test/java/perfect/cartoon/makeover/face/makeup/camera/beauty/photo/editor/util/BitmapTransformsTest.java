package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The crop screen's rotate and flip buttons: where a pixel lands. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapTransformsTest {
  /** 3 wide, 2 high, red in the top-left corner, the rest blue. */
  private static Bitmap marked() {
    Bitmap b = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
    b.eraseColor(Color.BLUE);
    b.setPixel(0, 0, Color.RED);
    return b;
  }

  @Test public void rotateRightTurnsClockwise() {
    Bitmap r = BitmapTransforms.rotate(marked(), 90);
    assertEquals(2, r.getWidth());
    assertEquals(3, r.getHeight());
    assertEquals(Color.RED, r.getPixel(1, 0));
    assertEquals(Color.BLUE, r.getPixel(0, 0));
  }

  @Test public void rotateLeftTurnsAnticlockwise() {
    Bitmap r = BitmapTransforms.rotate(marked(), -90);
    assertEquals(Color.RED, r.getPixel(0, 2));
  }

  @Test public void flipsMirrorTheRightAxis() {
    Bitmap source = marked();
    assertEquals(Color.RED, BitmapTransforms.flipHorizontally(source).getPixel(2, 0));
    assertEquals(Color.RED, BitmapTransforms.flipVertically(source).getPixel(0, 1));
    assertEquals(Color.RED, source.getPixel(0, 0));
  }
}
