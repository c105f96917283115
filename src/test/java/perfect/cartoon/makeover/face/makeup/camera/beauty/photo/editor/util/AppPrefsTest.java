/*
 * Checks AppPrefs' premium handling against the default SharedPreferences. Each subscription id
 * stores an end date one month, six months or one year ahead under PREMIUM_DATE. Premium lapses
 * once that date is yesterday. Restarting the application clears a lapsed premium and leaves the
 * first-edit flag off.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  /**
   * The app's package name plus a dot, put in front of each subscription id passed in.
   */
  private static final String PKG = "perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.";

  /**
   * Today moved by amount in the given Calendar field, formatted as yyyy-MM-dd in the default
   * locale; Calendar.add clamps the day, so a MONTH of 1 taken on a 31st before a 30-day month
   * gives the 30th.
   */
  private static String inDays(int field, int amount) {
    Calendar c = Calendar.getInstance();
    c.add(field, amount);
    return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(c.getTime());
  }

  @Test public void subscriptionStoresItsPeriod() {
    AppPrefs.setPremiumSubscription(ctx, PKG + "month.subscription");
    assertEquals(inDays(Calendar.MONTH, 1), PreferenceManager.getDefaultSharedPreferences(ctx).getString("PREMIUM_DATE", ""));
    AppPrefs.setPremiumSubscription(ctx, PKG + "half.year.subscription");
    assertEquals(inDays(Calendar.MONTH, 6), PreferenceManager.getDefaultSharedPreferences(ctx).getString("PREMIUM_DATE", ""));
    AppPrefs.setPremiumSubscription(ctx, PKG + "year.andtrial");
    assertEquals(inDays(Calendar.YEAR, 1), PreferenceManager.getDefaultSharedPreferences(ctx).getString("PREMIUM_DATE", ""));
  }

  @Test public void premiumEndsOnceItsDateHasPassed() {
    AppPrefs.setPremium(ctx, true);
    AppPrefs.setPremiumSubscription(ctx, PKG + "month.subscription");
    AppPrefs.checkPremiumExpired(ctx);
    assertTrue(AppPrefs.isUserPremium(ctx));

    // Setting PREMIUM_DATE to yesterday puts the end date in the past without waiting.
    PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("PREMIUM_DATE", inDays(Calendar.DAY_OF_MONTH, -1)).apply();
    AppPrefs.checkPremiumExpired(ctx);
    assertFalse(AppPrefs.isUserPremium(ctx));
  }

  @Test public void theAppsStartEndsALapsedPremiumAndTurnsTheOnboardingOnOnlyOnTheFirstRun() {
    assertTrue(AppPrefs.isFirstEditImage(ctx)); // this test's app started on a new install
    AppPrefs.setFirstEditImage(ctx, false); // as the onboarding's end does
    AppPrefs.setPremium(ctx, true);
    // Yesterday's end date is written before the restart, so onCreate finds a lapsed premium.
    PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("PREMIUM_DATE", inDays(Calendar.DAY_OF_MONTH, -1)).apply();
    RuntimeEnvironment.getApplication().onCreate(); // the app starts again
    assertFalse(AppPrefs.isUserPremium(ctx));
    // The first-edit flag, switched off before the restart, stays off, so onCreate turns the
    // onboarding on only for a new install.
    assertFalse(AppPrefs.isFirstEditImage(ctx));
  }
}
