/*
 * Exercises FiltersActivity built straight from intents shaped like the editor's, with a 40x30
 * flat-colour photo put into App's shared bitmap. In ArtBot mode the photo is also written to a
 * temporary PNG, and RetrofitClient's server property points at a FilterServer. Each test taps a
 * strip row with tapFilter, which waits until the row takes clicks, then presses Apply or Cancel.
 * The checks cover the result code, whether the screen finishes, and App's bitmap, or else the
 * toasts, dialogs and animation threads on the failure paths. tapFilter is shared with
 * EditorToolsTest.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.MainActivityTest.loadingAnimations;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.MainActivityTest.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;

import example.photoapp.filters.FilterServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.api.RetrofitClient;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.dialog.PremiumDialog;

/** The filters screen as the editor opens it (request 301): GPU presets, and ArtBot against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiltersActivityTest {

    /**
     * A single flat colour lets any pixel stand for the whole photo; the invert test derives its
     * expected value from these channels.
     */
    private static final int PHOTO = Color.rgb(200, 120, 40);
    private FilterServer server;

    @After
    public void tearDown() {
        // Tests that never use ArtBot leave server null, so it is stopped only when started.
        if (server != null) server.stop();
        System.clearProperty(RetrofitClient.SERVER_PROPERTY);
        App.getInstance().clear();
    }

    private static Bitmap photo() {
        // Returns a fresh bitmap on each call; ArtBot mode calls it twice, once for App and once
        // for the PNG file.
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(PHOTO);
        return b;
    }

    /** Opens the screen with the extras MainActivity.startFiltersActivity puts in. */
    private FiltersActivity open(boolean artbot) throws Exception {
        App.getInstance().setBitmap(photo());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FiltersActivity.class)
                .putExtra("ARTBOT_FILTERS", artbot);
        if (artbot) {
            // ArtBot mode needs the photo as a file path, which the screen receives through
            // URI_PIC_PATH.
            File file = File.createTempFile("photo", ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                photo().compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            intent.putExtra("URI_PIC_PATH", file.getPath());
        }
        return Robolectric.buildActivity(FiltersActivity.class, intent).setup().get();
    }

    private FiltersActivity openArtBot(String catalogue) throws Exception {
        // A null catalogue uses the server's default filter set; a JSON string gives a server with
        // just that catalogue. The property is set before open so the screen's first requests
        // already go there.
        server = catalogue == null ? FilterServer.start() : new FilterServer(catalogue);
        System.setProperty(RetrofitClient.SERVER_PROPERTY, server.getUrl());
        return open(true);
    }

    /** Taps row `position` of the filter strip (its view `clickableId`, NO_ID: the row) once it takes taps. */
    static void tapFilter(Activity activity, int position, int clickableId) throws InterruptedException {
        RecyclerView list = activity.findViewById(R.id.hrv_filters);
        // Polls until the row is bound and its target view has a click listener, since a click
        // before then would do nothing.
        waitFor(() -> {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
            return holder != null && part(holder.itemView, clickableId).hasOnClickListeners();
        });
        // Looks the holder up again because the polling lambda keeps nothing; the wait above
        // guarantees it is bound now.
        part(list.findViewHolderForAdapterPosition(position).itemView, clickableId).performClick();
    }

    private static View part(View row, int id) {
        // NO_ID selects the whole row; any other id selects that child, which is null if the row
        // lacks it.
        return id == View.NO_ID ? row : row.findViewById(id);
    }

    private static int shownPixel(Activity activity) {
        ImageView view = activity.findViewById(R.id.iv_filters_photo);
        // Reads pixel (5,5) of the preview, so the shown drawable must be a BitmapDrawable at
        // least 6 pixels on each side.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(5, 5);
    }

    private static boolean near(int expected, int actual) {
        // Each colour channel may differ by up to 3, ignoring alpha: against (55,135,215),
        // (57,133,215) passes but (51,135,215) fails.
        return Math.abs(Color.red(expected) - Color.red(actual)) <= 3
                && Math.abs(Color.green(expected) - Color.green(actual)) <= 3
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3;
    }

    /** A tapped filter's render of the photo replaces it on Apply; with Neutral (row 0) nothing is kept. */
    @Test
    public void gpuFilterIsAppliedAndKeptNeutralKeepsNothing() throws Exception {
        FiltersActivity activity = open(false);
        Bitmap before = App.getInstance().getBitmap();
        tapFilter(activity, 2, View.NO_ID);
        activity.findViewById(R.id.btn_filters_apply).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // Only checks that App now holds a different bitmap object, not that its pixels changed.
        assertNotSame(before, App.getInstance().getBitmap());

        activity = open(false);
        before = App.getInstance().getBitmap();
        tapFilter(activity, 0, View.NO_ID);
        activity.findViewById(R.id.btn_filters_apply).performClick();
        // With the Neutral row chosen, Apply gives RESULT_CANCELED and App keeps the same bitmap
        // object.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertSame(before, App.getInstance().getBitmap());
    }

    @Test
    public void cancelKeepsThePhoto() throws Exception {
        FiltersActivity activity = open(false);
        tapFilter(activity, 2, View.NO_ID);

        activity.findViewById(R.id.btn_filters_cancel).performClick();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        // After Cancel, App's photo still has the original colour, even though a filter was tapped
        // first.
        assertEquals(PHOTO, App.getInstance().getBitmap().getPixel(0, 0));
    }

    @Test
    public void artBotGroupsLoadFromTheServer() throws Exception {
        FiltersActivity activity = openArtBot(null);
        RecyclerView groups = activity.findViewById(R.id.hrv_filter_groups);
        RecyclerView filters = activity.findViewById(R.id.hrv_filters);
        // The group list gets its adapter only after the catalogue comes back from the server.
        waitFor(() -> groups.getAdapter() != null);

        assertEquals(3, groups.getAdapter().getItemCount());
        assertEquals(1 + 6, filters.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filters_bottom_bar).getVisibility());
    }

    @Test
    public void artBotFilterIsTransformedShownAndKept() throws Exception {
        FiltersActivity activity = openArtBot(null);
        // row 2: "Negative" (transform "invert")
        tapFilter(activity, 2, R.id.thumbnail_art_bot_container);
        // Inverting each channel of the photo: 255-200 = 55, 255-120 = 135, 255-40 = 215.
        int inverted = Color.rgb(255 - 200, 255 - 120, 255 - 40);
        waitFor(() -> near(inverted, shownPixel(activity)));

        activity.findViewById(R.id.btn_filters_apply).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Apply stores the inverted render in App's bitmap, checked at the same pixel as the
        // preview.
        assertTrue(near(inverted, App.getInstance().getBitmap().getPixel(5, 5)));
    }

    /** Leaving while an ArtBot filter loads: its answer still stops the loading animation. */
    @Test
    public void leavingWhileAFilterLoadsStopsTheLoadingAnimation() throws Exception {
        // Snapshot taken before the screen opens, so any animation thread started by this test is
        // not in it.
        Set<Thread> animations = loadingAnimations();
        FiltersActivity activity = openArtBot(null);
        tapFilter(activity, 2, R.id.thumbnail_art_bot_container);
        activity.findViewById(R.id.btn_filters_cancel).performClick();
        waitFor(() -> App.getInstance().loadingDialog == null); // the answer came
        Thread.sleep(300);
        // Once the answer has arrived and a short real-time pause has passed, every live animation
        // thread must already be in the snapshot, so none started here is still running.
        assertTrue(animations.containsAll(loadingAnimations()));
    }

    @Test
    public void premiumFilterWhileUnpaidShowsTheUnlockBanner() throws Exception {
        FiltersActivity activity = openArtBot(null);
        // row 4: "Poster", premium
        tapFilter(activity, 4, R.id.thumbnail_art_bot_container);
        // The premium check shows its banner as a dialog, and the test waits for that dialog type
        // to become the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PremiumDialog);
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());

        activity.findViewById(R.id.btn_filters_apply).performClick();

        // not kept: the banner stays, the screen stays open and the photo is unchanged
        assertTrue(banner.isShowing());
        assertFalse(activity.isFinishing());
        // Compared by colour at (0,0), which stays PHOTO as long as no filter is kept.
        assertEquals(PHOTO, App.getInstance().getBitmap().getPixel(0, 0));
    }

    /**
     * No server at the address: the group list's red toast gives the reason the upload's toast gives.
     * A server answering 500 to all: the upload's toast gives the code, as the group list's red one does.
     */
    @Test
    public void serverFailuresAreShown() throws Exception {
        FilterServer gone = FilterServer.start();
        System.setProperty(RetrofitClient.SERVER_PROPERTY, gone.getUrl());
        // Starting then stopping a server yields an address where nothing listens, so the
        // connection itself fails.
        gone.stop();
        FiltersActivity activity = open(true);
        // The toast text alone is not enough: the condition also needs
        // PremiumActivityTest.showsText to accept that text for this screen.
        waitFor(() -> ShadowToast.getLatestToast() != null
                && PremiumActivityTest.showsText(activity, ShadowToast.getTextOfLatestToast()));

        // Port 0 lets the system pick a free port on the loopback address; the chosen one is read
        // back below.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            // A length of -1 sends the 500 status with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty(RetrofitClient.SERVER_PROPERTY, "http://localhost:" + failing.getAddress().getPort());
        open(true);
        try {
            waitFor(() -> "Error code: 500".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Stopped in finally with no delay, so the port is released even if the wait times
            // out.
            failing.stop(0);
        }
    }

    @Test
    public void unknownFilterShowsTheErrorToast() throws Exception {
        // One group with one filter whose transform name the server does not know; it is row 1 of
        // the strip.
        FiltersActivity activity = openArtBot("{\"Test\": {\"filters\": {\"Broken\": "
                + "{\"premium\": false, \"thumb\": \"{server}/thumbs/broken.png\", \"transform\": \"nosuch\"}}}}");
        tapFilter(activity, 1, R.id.thumbnail_art_bot_container);
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(activity.getString(R.string.failed_to_load_artbot_filter), ShadowToast.getTextOfLatestToast());
        // The failed filter leaves the preview showing the unfiltered photo colour.
        assertEquals(PHOTO, shownPixel(activity));
    }
}
