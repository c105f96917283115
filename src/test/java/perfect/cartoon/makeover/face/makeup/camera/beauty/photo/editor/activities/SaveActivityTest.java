/*
 * Tests the result screen shown after an edit, which is given a bitmap on the App singleton before
 * it is built. One test walks the "edit next" path: two storage permission requests answered one
 * at a time, a picker started for a result, and a faked picked file that must open MainActivity
 * with its path and close this screen. The other tests check two cases: sharing to an app that
 * cannot be resolved shows a message and starts nothing, and a demo-picture intent hides sharing
 * and sends HD quality to PremiumActivity.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

/** The result screen: "Edit next" asks for storage, opens the picker and the editor on the picked photo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveActivityTest {

    /**
     * Robolectric's application, used here to grant permissions, read strings and hold the picked
     * file in its cache.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void editNextAsksForStorageThenOpensThePickedPhotoInTheEditor() throws Exception {
        // The screen shows App's current bitmap, so one must be set before the activity is built;
        // any small non-empty bitmap serves.
        App.getInstance().setBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
        save.findViewById(R.id.ll_edit_next).performClick();

        String[] order = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        for (int i = 0; i < order.length; i++) {
            // Permissions are asked one per request, read first, then write, with codes 4401 and
            // then 4402.
            ShadowActivity.PermissionsRequest asked = shadowOf(save).getLastRequestedPermission();
            assertEquals(4401 + i, asked.requestCode);
            assertArrayEquals(new String[]{order[i]}, asked.requestedPermissions);
            shadowOf(app).grantPermissions(order[i]);
            // Robolectric does not answer permission requests itself, so each grant is made in the
            // shadow and its result delivered by hand before the next request is read.
            save.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }

        // The picker is started only after the second grant, for request code 9999.
        ShadowActivity.IntentForResult picker = shadowOf(save).getNextStartedActivityForResult();
        assertEquals(9999, picker.requestCode);
        File photo = new File(app.getCacheDir(), "picked.png");
        // A real PNG is written so that whatever the screen reads from the returned Uri is a
        // decodable 8 by 6 image.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picker answers with a file Uri in the result's data, as a gallery app would.
        shadowOf(save).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent editor = shadowOf(save).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the file's path rather than the Uri; the demo flag is read with a
        // default of true, so false proves the screen set it.
        assertEquals(photo.getPath(), editor.getStringExtra("URI_PIC_PATH"));
        assertFalse(editor.getBooleanExtra("USED_DEMO_PIC", true));
        assertTrue(save.isFinishing());
    }

    @Test
    public void sharingToGmailWhenItIsNotInstalledShowsItsMessage() {
        // With activity checks on, starting an intent that nothing resolves fails as on a device,
        // and that is the case that must produce the install message.
        shadowOf(app).checkActivities(true);
        App.getInstance().setBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class).setup().get();
        save.findViewById(R.id.iv_share_gmail).performClick();

        ViewGroup content = save.findViewById(android.R.id.content);
        // The message is taken to be the last child added to the content view.
        TextView toast = (TextView) content.getChildAt(content.getChildCount() - 1);
        assertEquals(app.getString(R.string.share_gmail_install), toast.getText().toString());
        assertNull(shadowOf(save).getNextStartedActivity());
    }

    @Test
    public void aDemoPictureHidesSharingAndOffersEditNextAndHdQuality() {
        App.getInstance().setBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        // DEMO_PIC_RES marks the result as coming from a demo picture.
        Intent demo = new Intent(app, SaveActivity.class).putExtra("DEMO_PIC_RES", true);
        SaveActivity save = Robolectric.buildActivity(SaveActivity.class, demo).setup().get();

        assertEquals(View.INVISIBLE, save.findViewById(R.id.ll_share_bar).getVisibility());
        assertEquals(View.VISIBLE, save.findViewById(R.id.ll_edit_next_premium_container).getVisibility());
        assertEquals(View.VISIBLE, save.findViewById(R.id.ll_demo_description).getVisibility());

        save.findViewById(R.id.ll_hd_quality).performClick();
        ShadowActivity.IntentForResult premium = shadowOf(save).getNextStartedActivityForResult();
        assertEquals(PremiumActivity.class.getName(), premium.intent.getComponent().getClassName());
        // HD quality opens the premium screen for a result, with request code 5.
        assertEquals(5, premium.requestCode);
    }
}
