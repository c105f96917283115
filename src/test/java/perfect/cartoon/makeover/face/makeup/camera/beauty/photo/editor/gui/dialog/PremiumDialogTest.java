/*
 * Drives two upsell dialogs on a bare activity. The purchase dialog's continue button, with no
 * purchase made, shows the no-purchase text and leaves premium off in both App and AppPrefs. Its
 * close icon appears only after a wait of one second. The no-credits dialog is opened twice: its
 * upgrade button runs the callback and closes it, and its no-thanks button closes it without
 * running the callback.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.dialog;

import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.PremiumActivityTest.showsText;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class PremiumDialogTest {

  @Test public void purchaseScreenBuysUnpaidAndCloses() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    // Premium is switched off first, so the dialog starts for an unpaid user.
    App.getInstance().isPremium = false;
    PremiumDialog dialog = new PremiumDialog(host, R.layout.screen_purchase_screen_first, true);
    dialog.show();
    assertTrue(dialog.isShowing());

    dialog.findViewById(R.id.continue_btn).performClick();
    // 300 ms of main-looper time lets any work posted by the click run before the message is
    // looked for.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    assertTrue(showsText(host, host.getString(R.string.premium_no_purchase)));
    assertFalse(App.getInstance().isPremium);
    assertFalse(AppPrefs.isUserPremium(host));

    // the close icon shows after a second and is the only way out
    View close = dialog.findViewById(R.id.iv_icon_x);
    assertEquals(View.INVISIBLE, close.getVisibility());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertEquals(View.VISIBLE, close.getVisibility());
    close.performClick();
    assertFalse(dialog.isShowing());
  }

  @Test public void noMoreCreditsUpgradeCallsBackAndCloses() {
    Activity host = Robolectric.buildActivity(Activity.class).setup().get();
    boolean[] upgraded = {false};
    NoMoreCreditsDialog dialog = new NoMoreCreditsDialog(host, () -> upgraded[0] = true);
    dialog.show();
    dialog.findViewById(R.id.dialog_upgrade_action).performClick();
    assertTrue(upgraded[0]);
    assertFalse(dialog.isShowing());

    // This callback would set the flag back to false, so a flag that stays true proves no-thanks
    // did not call it.
    NoMoreCreditsDialog again = new NoMoreCreditsDialog(host, () -> upgraded[0] = false);
    again.show();
    again.findViewById(R.id.tv_magic_no_thanks).performClick();
    assertTrue(upgraded[0]);
    assertFalse(again.isShowing());
  }
}
