package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.animation.Transformation;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The adjust label's pop-in/shrink-out and the save screen's open/close: scale about the centre. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewAnimatorTest {
  private static float[] at(int effect, long time, Transformation t) {
    ViewAnimator a = new ViewAnimator(new View(RuntimeEnvironment.getApplication()), effect);
    a.initialize(100, 50, 100, 50);
    a.setStartTime(0);
    a.getTransformation(time, t);
    float[] corner = {0, 0};
    t.getMatrix().mapPoints(corner);
    return corner;
  }

  @Test public void openGrowsFromTheCentreAndFadesIn() {
    Transformation t = new Transformation();
    assertArrayEquals(new float[]{50, 25}, at(9, 0, t), 0.01f);
    assertEquals(0f, t.getAlpha(), 0.01f);
    assertArrayEquals(new float[]{0, 0}, at(9, 300, t), 0.01f);
    assertEquals(1f, t.getAlpha(), 0.01f);
  }

  @Test public void shrinkOutEndsAtTheCentre() {
    Transformation t = new Transformation();
    assertArrayEquals(new float[]{0, 0}, at(12, 0, t), 0.01f);
    assertArrayEquals(new float[]{50, 25}, at(12, 300, t), 0.01f);
    assertEquals(1f, t.getAlpha(), 0.01f);
  }
}
