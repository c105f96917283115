/*
 * Checks two face tools on the shared test photo from EyeToolsTest. The magic tool, driven to a
 * value of 1, must change pixels only inside ColourToolsTest's face box. The sticker panel must
 * build its category strip and sticker grid from the bundled stickers.json, and every image that
 * file names must decode. Setup runs EyeToolsTest's face-finding setup first, so the photo and
 * found face are ready, then gives App a host activity, a magnifier view and the photo.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest.changedOnlyIn;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest.photo;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest.render;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.Scanner;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.HorizontalRecyclerView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.StickerPanel;

/** Blemish (clone stamp), magic and the sticker data on the found face. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RetouchToolsTest {
    /**
     * Plain host activity built fresh for each test; the sticker test replaces its content view
     * with its own layout.
     */
    Activity activity;

    @Before
    public void setUp() {
        // EyeToolsTest's setup is called directly, so the shared photo and detected face are in
        // place before setBitmap below reads that photo.
        new EyeToolsTest().foundFace();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        App.getInstance().magnifierView = new ImageView(activity);
        App.getInstance().setBitmap(photo);
    }

    @Test
    public void magicBeautifiesTheFace() {
        // The tool gets the photo through both its constructor and setBitmap, and onValue(1f)
        // drives it as a slider moved to 1.
        MagicTool magic = new MagicTool(activity, photo, null);
        magic.setBitmap(photo);
        magic.onValue(1f);
        // The tool's rendered result is compared with the photo, and any change outside
        // ColourToolsTest.FACE fails the test under the label "magic".
        changedOnlyIn("magic", render(magic), ColourToolsTest.FACE);
    }

    @Test
    public void stickerPanelOffersTheShippedStickers() throws Exception {
        String json;
        try (InputStream in = activity.getAssets().open("stickers/stickers.json")) {
            // The \A delimiter makes Scanner return the whole stream as one token, so json holds
            // the entire file.
            json = new Scanner(in).useDelimiter("\\A").next();
        }
        try {   // Robolectric doesn't start the manifest's Picasso provider
            // Picasso.setSingletonInstance throws IllegalStateException once a singleton already
            // exists, as after an earlier test in the same JVM, so that exception is ignored.
            Picasso.setSingletonInstance(new Picasso.Builder(activity).build());
        } catch (IllegalStateException alreadySet) {
        }
        // The category strip and the grid carry the layout ids R.id.hrv_sticker_category and
        // R.id.grid_sticker_list under one root, and that root is passed to the panel below.
        FrameLayout root = new FrameLayout(activity);
        HorizontalRecyclerView categories = new HorizontalRecyclerView(activity);
        categories.setId(R.id.hrv_sticker_category);
        RecyclerView grid = new RecyclerView(activity);
        grid.setId(R.id.grid_sticker_list);
        root.addView(categories);
        root.addView(grid);
        activity.setContentView(root);
        StickerPanel panel = new StickerPanel(activity, root, new JSONObject(json), null, new ImageView(activity), new ImageView(activity), false);
        // Idling the main looper runs the work the panel posted; the strip must then hold two
        // categories, as the shipped data has.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, categories.getAdapter().getItemCount());
        // Selecting category 1 fills the grid, whose two items are counted after another idle.
        panel.onIndexChanged(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        // every sticker and icon the data names is an image in the assets
        JSONObject data = new JSONObject(json);
        for (java.util.Iterator<String> c = data.keys(); c.hasNext(); ) {
            JSONObject cat = data.getJSONObject(c.next());
            for (java.util.Iterator<String> k = cat.keys(); k.hasNext(); ) {
                String key = k.next();
                if (key.equals("order")) continue;
                try (InputStream in = activity.getAssets().open(cat.getString(key).replace("file:///android_asset/", ""))) {
                    // decodeStream returns null for data that is not an image, so the failure
                    // message names the entry that failed.
                    assertNotNull(key, BitmapFactory.decodeStream(in));
                }
            }
        }
    }
}
