/*
 * Opens the real editor on a demo picture, taps Save and works with the ShareDialog that appears.
 * The gallery test checks the written file against the edited bitmap, then the tile label, the
 * rate-us alert, and the StartActivity intent sent once the dialog closes. The app-strip tests
 * fake an installed package, which must come first and receive an ACTION_SEND with a readable
 * content URI; without it, the first tile's tap shows an install toast. FileProvider's cache is
 * cleared around each test, and appTile waits on the dialog's static temp path before reading the
 * strip.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.dialogs.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.MainActivity;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.MainActivityTest;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.StartActivity;

/** The editor's Save button: save to the gallery, or share the picture to an app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareDialogTest {

    /**
     * The test application, whose package manager is faked and whose folders hold the saved and
     * shared files.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openFromEditor; the tests read from it the activities the editor started.
     */
    private MainActivity editor;

    /**
     * FileProvider keeps the folders it read in a static map, which outlives a test, while each test
     * has folders of its own: forget them before and after these tests (the camera's picker shares it).
     */
    @Before @After
    public void forgetFileProviderFolders() throws Exception {
        // The field is private and static, so it is reached by reflection and read with get(null).
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    /** Opens the editor on a demo picture and taps Save, as a user does. */
    private ShareDialog openFromEditor() throws InterruptedException {
        // With checkActivities on, starting an activity that nothing can handle throws instead of
        // passing silently.
        shadowOf(app).checkActivities(true);
        // The demo extras name R.drawable.demo_face_1 as the picture the editor opens.
        Intent in = new Intent(app, MainActivity.class)
                .putExtra("USED_DEMO_PIC", true).putExtra("DEMO_PIC_RES", R.drawable.demo_face_1);
        editor = MainActivityTest.open(in);
        editor.findViewById(R.id.btnSave).performClick();
        // MainActivityTest.waitFor polls until the newest dialog is a ShareDialog, which is then
        // returned.
        MainActivityTest.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
        return (ShareDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The app tile at this place in the list, once the temp copy to share is written: the dialog
     * names it (tempImagePath, a static kept between tests) only after the file is complete.
     */
    private View appTile(ShareDialog dialog, int position) throws Exception {
        // The expected folder is the external cache when there is one, else the internal cache.
        File cache = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        Field temp = ShareDialog.class.getDeclaredField("tempImagePath");
        temp.setAccessible(true);
        // Polls up to 500 times at 10 ms, about five seconds, until the static path lies in this
        // test's folder; a path left over from an earlier test does not match, and String.valueOf
        // turns a null path into "null", which never matches either.
        for (int i = 0; i < 500 && !String.valueOf(temp.get(null)).startsWith(cache.getPath()); i++) Thread.sleep(10);
        RecyclerView apps = dialog.findViewById(R.id.hrv_apps);
        // Idling lets the strip lay out its tiles, so the view holder at the position exists.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, and
        // reading itemView would then throw.
        return apps.findViewHolderForAdapterPosition(position).itemView;
    }

    /** BitmapFactory.decodeFile can't close its file under Robolectric: read through a stream. */
    private static Bitmap decode(String path) throws IOException {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static String label(View tile) {
        return ((TextView) tile.findViewById(R.id.app_label)).getText().toString();
    }

    @Test
    public void saveWritesTheEditedImageToTheGalleryThenOffersRateUsAndTheEditorMovesOn() throws Exception {
        ShareDialog dialog = openFromEditor();
        // The bitmap read before the click is the one the saved file must equal.
        Bitmap edited = App.getInstance().getBitmap();
        View saveTile = dialog.findViewById(R.id.share_app_item_save);
        saveTile.performClick();

        File[] saved = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        Bitmap back = decode(saved[0].getPath());
        assertEquals(edited.getWidth(), back.getWidth());
        assertEquals(edited.getHeight(), back.getHeight());
        // sameAs compares dimensions, config and every pixel, so this holds only if the file
        // decodes back to identical pixels.
        assertTrue(edited.sameAs(back));
        assertEquals("Image\nSaved!", label(saveTile));

        // One second of main-looper time brings up the rate-us alert, whose title is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.rate_us_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Started intents are taken in order until one aimed at StartActivity, skipping those with
        // no component; if none matches, the loop ends on null and the next line fails.
        Intent next;
        do {
            next = shadowOf(editor).getNextStartedActivity();
        } while (next != null && !StartActivity.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
        assertTrue(next.getBooleanExtra("USER_SAVED_IMAGE", false));
    }

    @Test
    public void anInstalledAppIsListedFirstAndIsSentThePicture() throws Exception {
        // The package is installed before the editor opens, so the dialog finds it when it builds
        // its list.
        install("com.whatsapp");
        ShareDialog dialog = openFromEditor();
        View tile = appTile(dialog, 0);
        assertEquals("WhatsApp", label(tile));
        tile.performClick();

        // The picture goes out through startActivityForResult, so its intent is taken from the
        // record of that call.
        Intent sent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // a content URI the app lets the receiver read, not a path into the app's files
        assertEquals("content", stream.getScheme());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Bitmap shared;
        // Reading through the content resolver proves the URI resolves to the written temp file,
        // and the decoded size must equal the edited bitmap's.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            shared = BitmapFactory.decodeStream(in);
        }
        assertEquals(App.getInstance().getBitmap().getWidth(), shared.getWidth());
        assertEquals(App.getInstance().getBitmap().getHeight(), shared.getHeight());
    }

    @Test
    public void anAppThatIsNotInstalledGetsItsInstallMessage() throws Exception {
        ShareDialog dialog = openFromEditor();
        View tile = appTile(dialog, 0);
        assertEquals("Instagram", label(tile));
        tile.performClick();

        // The toast text is the please_install string, a space, and the app's label.
        assertEquals(app.getString(R.string.please_install) + " Instagram", ShadowToast.getTextOfLatestToast());
    }

    /** A fake app package with an activity that takes shared images. */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName share = new ComponentName(packageName, packageName + ".Share");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(share);
        // ACTION_SEND with the default category and any image type is what an implicit share
        // intent for a picture resolves against.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType throws only for a malformed type, so the checked exception becomes an
            // AssertionError instead of being declared.
            throw new AssertionError(e);
        }
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(share, filter);
    }
}
