/*
 * Drives the premium purchase screen under Robolectric, clicking plan rows, carousel arrows and
 * the buy and restore buttons on a freshly created activity. After each click the test advances
 * the main looper's clock so posted work and animations run before it asserts. Paid state lives in
 * two places, the App singleton's isPremium field and AppPrefs, and both must stay false after an
 * unsuccessful purchase. The static showsText helper is also used by SettingActivityTest to detect
 * a message the screen adds to its content view.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {

  private PremiumActivity premium;

  @Before public void open() {
    // The flag lives on the shared App instance, so it is cleared before setup() builds the screen
    // in the unpaid state.
    App.getInstance().isPremium = false;
    premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
    // Running 100 ms of queued main-looper work lets whatever the screen posts during creation
    // settle before a test starts clicking.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
  }

  /** The toast texts shown on the screen's content view. */
  public static boolean showsText(android.app.Activity activity, String text) {
    // Only direct children of the content frame are scanned, and the whole text must match
    // exactly, so a nested view or a longer message gives false.
    ViewGroup content = activity.findViewById(android.R.id.content);
    for (int i = 0; i < content.getChildCount(); i++) {
      View child = content.getChildAt(i);
      if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) return true;
    }
    return false;
  }

  @Test public void plansSwitchAndTheCarouselTurns() {
    // The yearly plan starts out checked; each plan click shows its own check mark and hides the
    // one shown before.
    assertEquals(View.VISIBLE, premium.findViewById(R.id.iv_one_year_checked).getVisibility());

    premium.findViewById(R.id.cnst_one_month_premium).performClick();
    assertEquals(View.VISIBLE, premium.findViewById(R.id.iv_one_month_checked).getVisibility());
    assertEquals(View.GONE, premium.findViewById(R.id.iv_one_year_checked).getVisibility());

    premium.findViewById(R.id.cnst_half_year_premium).performClick();
    assertEquals(View.VISIBLE, premium.findViewById(R.id.iv_half_year_checked).getVisibility());
    assertEquals(View.GONE, premium.findViewById(R.id.iv_one_month_checked).getVisibility());

    TextView caption = premium.findViewById(R.id.tv_premium_item);
    premium.findViewById(R.id.iv_arrow_right_premium).performClick();
    // A one-second idle lets the carousel's move finish before the caption is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(premium.getString(R.string.premium_features), caption.getText().toString());
    premium.findViewById(R.id.iv_arrow_left_premium).performClick();
    // Two left clicks from where the right click left it, followed by one idle, must land on the
    // item whose caption is premium_amazing.
    premium.findViewById(R.id.iv_arrow_left_premium).performClick();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(premium.getString(R.string.premium_amazing), caption.getText().toString());
  }

  /** Buy and Restore: billing here never reports a purchase, so both end in 'no purchase' and unpaid. */
  @Test public void buyAndRestoreWithoutAPurchaseEndUnpaid() {
    // Both buttons run through the same checks on the one activity, so the second pass also shows
    // the screen survived the first.
    for (int button : new int[]{R.id.ll_purchase, R.id.tv_restore}) {
      premium.findViewById(button).performClick();
      // 300 ms lets the billing answer arrive and its message be added to the content view.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
      assertTrue(showsText(premium, premium.getString(R.string.premium_no_purchase)));
      // the screen stays open once the toast is gone, so a plan can still be bought
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
      assertFalse(App.getInstance().isPremium);
      // The persisted preference is checked as well as the in-memory flag, since either one could
      // mark the user as paid.
      assertFalse(AppPrefs.isUserPremium(RuntimeEnvironment.getApplication()));
      assertFalse(premium.isFinishing());
    }
  }
}
