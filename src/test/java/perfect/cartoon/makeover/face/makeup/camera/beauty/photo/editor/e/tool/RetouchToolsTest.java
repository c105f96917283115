package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest.around;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest.changedOnlyIn;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest.photo;
import static perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool.EyeToolsTest.render;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.HorizontalRecyclerView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.StickerPanel;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TouchImageView;

/** Blemish (clone stamp), magic and the sticker data on the found face. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RetouchToolsTest {
    Activity activity;

    @Before
    public void setUp() {
        new EyeToolsTest().foundFace();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        App.getInstance().magnifierView = new ImageView(activity);
        App.getInstance().setBitmap(photo);
    }

    @Test
    public void blemishCopiesTheDraggedSourceDiscOntoTheTarget() {
        TouchImageView view = new TouchImageView(activity);
        view.layout(0, 0, 320, 320);
        App.getInstance().previewEnabled = true;
        ColorTransferFilter clone = new ColorTransferFilter(activity, EffectType.BLEMISH, FilterToolsTest.slider(activity), view);
        clone.setBitmap(photo);
        clone.onValueChanged(60, true);   // radius 10 * 60 / 30 = 20
        // the first frame puts the target mid-view (160, 160) and the source 100 px lower right
        clone.draw(new Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)), new Matrix());
        long t = SystemClock.uptimeMillis();
        // the source is dragged onto the background at (60, 60)
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 258}, {MotionEvent.ACTION_MOVE, 58}, {MotionEvent.ACTION_UP, 58}})
            clone.getTouchListener().onTouch(view, MotionEvent.obtain(t, t, e[0], e[1], e[1], 0));
        Bitmap out = render(clone);
        changedOnlyIn("clone", out, new Rect(160 - 21, 160 - 21, 160 + 21, 160 + 21));
        assertEquals(photo.getPixel(60, 60), out.getPixel(160, 160));
        // confirmed, the clone stays in later frames
        clone.confirmApply();
        render(clone);
        clone.onValueChanged(30, true);
        assertEquals(photo.getPixel(60, 60), render(clone).getPixel(160, 160));
    }

    @Test
    public void magicBeautifiesTheFaceAndHonoursItsToggles() {
        MagicTool magic = new MagicTool(activity, photo, null);
        magic.setBitmap(photo);
        magic.onValue(1f);
        changedOnlyIn("magic", render(magic), ColourToolsTest.FACE);
        // only the last toggle (eye enlarging) on
        magic.setMask(new boolean[]{false, false, false, false, false, false, true});
        changedOnlyIn("magic eyes", render(magic), around(36, 47, 1f));
    }

    @Test
    public void stickerPanelOffersTheShippedStickers() throws Exception {
        String json;
        try (InputStream in = activity.getAssets().open("stickers/stickers.json")) {
            json = new Scanner(in).useDelimiter("\\A").next();
        }
        try {   // Robolectric doesn't start the manifest's Picasso provider
            Picasso.setSingletonInstance(new Picasso.Builder(activity).build());
        } catch (IllegalStateException alreadySet) {
        }
        FrameLayout root = new FrameLayout(activity);
        HorizontalRecyclerView categories = new HorizontalRecyclerView(activity);
        categories.setId(R.id.hrv_sticker_category);
        RecyclerView grid = new RecyclerView(activity);
        grid.setId(R.id.grid_sticker_list);
        root.addView(categories);
        root.addView(grid);
        activity.setContentView(root);
        StickerPanel panel = new StickerPanel(activity, root, new JSONObject(json), null, new ImageView(activity), new ImageView(activity), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, categories.getAdapter().getItemCount());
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
                    assertNotNull(key, BitmapFactory.decodeStream(in));
                }
            }
        }
    }
}
