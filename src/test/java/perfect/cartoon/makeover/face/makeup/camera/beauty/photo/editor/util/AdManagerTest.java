package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rate-us prompt after a gallery save: shown, then not again until its interval has passed. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
  @Test public void rateUsIsDueWhenNeverShownOrLongAgo() {
    long now = System.currentTimeMillis();
    assertTrue(AdManager.isRateUsDue(-1));
    assertFalse(AdManager.isRateUsDue(now - TimeUnit.DAYS.toMillis(1)));
    assertTrue(AdManager.isRateUsDue(now - TimeUnit.DAYS.toMillis(4)));
  }

  @Test public void rateUsShowsOnceThenWaits() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    assertTrue(AdManager.showRateUs(activity, false, null));
    assertFalse(AdManager.showRateUs(activity, false, null));
    assertTrue(AdManager.showRateUs(activity, true, null));
  }
}
