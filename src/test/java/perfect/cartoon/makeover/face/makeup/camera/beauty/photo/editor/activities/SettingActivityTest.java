/*
 * Exercises the settings list. Each row click is simulated on a laid-out ListView, and the main
 * looper is advanced so the row's action completes. The tests then check the restore result, the
 * analytics consent dialog, the store-link fallback to a web page, and an inert version row.
 * Another test checks that the screen's repeating immersive-mode task stops on destroy, and a
 * third that the consent dialog's two buttons store the choice in default shared preferences.
 * Premium state is reset on the App singleton before each screen is built.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

  private SettingActivity settings;
  private ListView list;

  @Before public void open() {
    App.getInstance().isPremium = false;
    settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    list = settings.findViewById(R.id.lv_setting);
    // A ListView creates its row views only once it is laid out, so measuring and laying it out at
    // 1000 by 2000 lets getChildAt return the rows clicked below.
    list.measure(0, 0);
    list.layout(0, 0, 1000, 2000);
  }

  private void clickRow(int position) {
    // The same index is passed as view position and as row id, so the list's item-click listener
    // sees the click a real tap would give.
    list.performItemClick(list.getChildAt(position), position, position);
    // 300 ms lets posted results, such as a message added to the content view, appear before
    // assertions.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
  }

  @Test public void eachEntryDoesItsAction() {
    // the prod flavor: restore, session analytics, rate, version
    assertEquals(4, list.getAdapter().getCount());
    // The fourth row's title holds the app's version name and code as the screen formats them.
    assertEquals("Version 1.0.0 (238)", ((TextView) list.getChildAt(3).findViewById(R.id.tv_title_setting)).getText().toString());

    clickRow(0);
    assertTrue(PremiumActivityTest.showsText(settings, settings.getString(R.string.premium_no_purchase)));
    assertFalse(App.getInstance().isPremium);
    assertFalse(AppPrefs.isUserPremium(settings));

    clickRow(1); // session analytics asks for the consent
    assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("appsee_consent"));

    // no store app: the market link fails and the web page opens
    Application app = RuntimeEnvironment.getApplication();
    // With activity checks on and no store app installed, the market link fails; only the web URL
    // for this package resolves, through the fake browser entry, so the started intent must carry
    // that Uri.
    shadowOf(app).checkActivities(true);
    Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "browser";
    browser.activityInfo.name = "Browser";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
    clickRow(2);
    Intent opened = shadowOf(settings).getNextStartedActivity();
    assertEquals(web.getData(), opened.getData());

    clickRow(3);
    // The version row starts nothing.
    assertEquals(null, shadowOf(settings).getNextStartedActivity());
  }

  /** Immersive mode is put back every 1.5 s while a screen lives, and its window is left alone once it is destroyed. */
  @Test public void immersiveModeRepeatsUntilDestroy() {
    // The preference is written before a second SettingActivity is built, so that screen is
    // created with it off.
    AppPrefs.setFirstEditImage(settings, false);
    ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
    View decor = controller.get().getWindow().getDecorView();
    // The decor's flags are cleared, then 1.6 s runs, just over one 1.5 s period, so the repeated
    // task must have written the immersive flags (3846) back.
    decor.setSystemUiVisibility(0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    assertEquals(3846, decor.getSystemUiVisibility());

    // After destroy, the same clearing and wait must leave the flags at 0, which shows the repeat
    // was removed with the screen.
    controller.pause().stop().destroy();
    decor.setSystemUiVisibility(0);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    assertEquals(0, decor.getSystemUiVisibility());
  }

  @Test public void consentChoiceIsStored() {
    settings.openAnalyticsConsent();
    // The looper is idled so the shown dialog is attached and can be found by its tag.
    shadowOf(Looper.getMainLooper()).idle();
    Fragment consent = settings.getSupportFragmentManager().findFragmentByTag("appsee_consent");
    assertNotNull(consent);

    consent.getView().findViewById(R.id.second_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The second button declines: analytics stays off, and appsee_asked records that the question
    // was answered.
    assertFalse(AppPrefs.isAppseeEnabled(settings));
    assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("appsee_asked", false));

    settings.openAnalyticsConsent();
    shadowOf(Looper.getMainLooper()).idle();
    // Opening the dialog again and choosing the first button turns analytics on, so a later choice
    // replaces an earlier one.
    settings.getSupportFragmentManager().findFragmentByTag("appsee_consent").getView()
        .findViewById(R.id.first_button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(AppPrefs.isAppseeEnabled(settings));
  }
}
