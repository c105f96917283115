/*
 * Checks that the history screen is declared and, once created, shows the history_premium text as
 * the first child of its layout's root view.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import static org.junit.Assert.assertEquals;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

@RunWith(RobolectricTestRunner.class)
public class SelfixHistoryActivityTest {

  @Test public void historyScreenIsDeclaredAndOpens() throws PackageManager.NameNotFoundException {
    SelfixHistoryActivity history = Robolectric.buildActivity(SelfixHistoryActivity.class).setup().get();
    // getActivityInfo throws NameNotFoundException when the activity is not declared, so this line
    // alone fails the test in that case.
    history.getPackageManager().getActivityInfo(new ComponentName(history, SelfixHistoryActivity.class), 0);

    ViewGroup root = (ViewGroup) ((ViewGroup) history.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals(history.getString(R.string.history_premium), ((TextView) root.getChildAt(0)).getText().toString());
  }
}
