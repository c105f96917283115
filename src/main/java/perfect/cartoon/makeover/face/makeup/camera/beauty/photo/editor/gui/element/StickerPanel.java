/*
 * Shows sticker categories read from a JSON object in a horizontal list and the stickers of the
 * chosen category in a grid. Each top-level key is a category name whose object holds an "icon"
 * path and sticker paths under every key other than "order" and "icon". The constructor binds the
 * views, reads the categories and then sets the adapters, in that order, since each step uses
 * fields the earlier ones fill. Category taps arrive through onIndexChanged and sticker taps
 * through loadImage, and both report to the optional StickerCallback.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;

import timber.log.Timber;

import org.json.JSONException;
import org.json.JSONObject;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter.StickerAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter.StickerCategoryAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.ImageLoader;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.JsonIndexListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.Sticker;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.StickerCategory;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ActivityUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ScrollArrows;

public class StickerPanel
        implements JsonIndexListener, ImageLoader, View.OnClickListener
{
    private JSONObject stickerJson;
    /**
     * Index of the open category, -1 until the first tap; a tap on the same index toggles the grid
     * instead of reloading it.
     */
    private int selectedCategory;
    private Context context;
    private RecyclerView stickerGrid;
    private HorizontalRecyclerView categoryList;
    private StickerCategoryAdapter categoryAdapter;
    private StickerAdapter stickerAdapter;
    private ArrayList<StickerCategory> categories;
    /**
     * Filled by onIndexChanged and shown by the StickerAdapter built in setupAdapters.
     */
    private ArrayList<Sticker> stickers;
    private StickerCallback callback;
    private View rootView;
    private ImageView leftArrow, rightArrow;
    private boolean showArrows;

    public StickerPanel(
            Context context,
            View rootView,
            JSONObject stickerJson,
            StickerCallback callback,
            ImageView leftArrow, ImageView rightArrow, boolean showArrows
    ) {
        this.context = context;
        this.rootView = rootView;
        this.stickerJson = stickerJson;
        this.callback = callback;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
        this.showArrows = showArrows;
        bindViews();
        loadCategories();
        setupAdapters();
    }

    /**
     * A category whose value lacks "icon" raises JSONException, which is logged and the category
     * left out.
     */
    private void loadCategories() {
        this.selectedCategory = -1;
        this.categories = new ArrayList<>();

        Iterator<String> keys = stickerJson.keys();

        String key;
        JSONObject category;
        while(keys.hasNext()) {
            key = keys.next();
            try {
                StickerCategory cat = new StickerCategory();

                cat.setName(key);
                category = (JSONObject) stickerJson.get(key);
                cat.setIcon((String) category.get("icon"));
                categories.add(cat);
            } catch (JSONException e) {
                Timber.e(e);
            }
        }
        this.stickers = new ArrayList<>();
    }

    /**
     * Uses the adapter's element height as the column size; offset 500 with 120 px columns gives
     * columnOrdinal 4, expectedOffset 360 and dx -140. categoryAdapter is only set by the posted
     * runnable in setupAdapters, so a click before that runs finds it null.
     */
    private void scrollLeft() {
        int offset = categoryList.computeHorizontalScrollOffset();
        int columnOrdinal = offset / categoryAdapter.getElementHeight();
        int expectedOffset = (columnOrdinal - 1) * categoryAdapter.getElementHeight();
        int dx = expectedOffset - offset;
        categoryList.smoothScrollBy(dx, 0);
    }

    /**
     * Same arithmetic as scrolling left, but lands the strip's right edge on the next column
     * boundary: strip width 1000 and column 120 give remain 40, and offset 500 gives dx (100 + 40)
     * % 120 = 20, ending at 1520 = 120 × 19 + 40.
     */
    private void scrollRight() {
        int remain = categoryAdapter.getElementHeight() - (categoryAdapter.getElementWidth() % categoryAdapter.getElementHeight());
        int offset = categoryList.computeHorizontalScrollOffset();
        int columnOrdinal = offset / categoryAdapter.getElementHeight();
        int expectedOffset = (columnOrdinal + 1) * categoryAdapter.getElementHeight();
        int dx = expectedOffset - offset;
        dx = (dx + remain) % categoryAdapter.getElementHeight();

        // Zero means the right edge already sits on a boundary, so a full column is scrolled
        // instead.
        if (dx <= 0) {
            dx += categoryAdapter.getElementHeight();
        }
        categoryList.smoothScrollBy(dx, 0);
    }

    private void setupAdapters() {
        // Posted so the real category adapter is built after the list has been through layout; a
        // failure is logged and the empty adapter from bindViews stays.
        this.categoryList.post(() -> {
            try {
                this.categoryAdapter = new StickerCategoryAdapter(
                        this.context, this, this.categoryList, this.categories
                );
                this.categoryList.setAdapter(this.categoryAdapter);
            } catch (Exception e) {
                Timber.e(e);
            }
        });
        this.stickerAdapter = new StickerAdapter(this.context, this.stickerGrid, this, this.stickers);
        this.stickerGrid.setAdapter(stickerAdapter);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.iv_arrow_left:
                scrollLeft();
                break;
            case R.id.iv_arrow_right:
                scrollRight();
                break;
        }
    }

    private void bindViews() {
        this.categoryList = rootView.findViewById(R.id.hrv_sticker_category);
        // An empty adapter is set at once, so the list has one until the posted adapter in
        // setupAdapters replaces it.
        categoryList.setAdapter(
                new StickerCategoryAdapter(
                        this.context,
                        this,
                        this.categoryList,
                        new ArrayList<>()
                )
        );

         this.stickerGrid = rootView.findViewById(R.id.grid_sticker_list);

         // Arrow clicks are wired only when showArrows is set, but the scroll listener below still
         // updates the arrows.
         if (showArrows) {
             this.leftArrow.setOnClickListener(this);
             this.rightArrow.setOnClickListener(this);
         }

        this.categoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ScrollArrows.updateArrows(recyclerView, leftArrow, rightArrow);
            }
        });
    }

    @Override
    public void onIndexChanged(int index) {
        // The callback hears of every tap, including one that only toggles the grid.
        if (this.callback != null) {
            this.callback.onCategoryChanging();
        }

        // Tapping the selected category again toggles the sticker grid
        if (this.selectedCategory == index) {
            if (stickerGrid.getVisibility() == View.VISIBLE) {
                stickerGrid.setVisibility(View.INVISIBLE);
            } else {
                stickerGrid.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Recorded before loading, so even if the load below fails, a second tap on this category
        // toggles the grid.
        this.selectedCategory = index;
        ((Activity) this.context).runOnUiThread(() -> {
            try {
                JSONObject categoryJson = null;
                String categoryName = null;

                stickerGrid.setVisibility(View.VISIBLE);

                {
                    categoryName = this.categories.get(index).getName();

                    Timber.d("Sticker Category Name: %s", categoryName);
                    categoryJson = (JSONObject) stickerJson.get(categoryName);
                }
                this.stickers.clear();

                Iterator<String> keys = categoryJson.keys();

                while(keys.hasNext()) {
                    String key = keys.next();

                    // These keys hold the category's own data, not stickers; every other value is
                    // taken as a sticker path.
                    if (key.equals("order") || key.equals("icon")) {
                        continue;
                    }
                    try {
                        Sticker sticker = new Sticker( );
                        sticker.setPath((String) categoryJson.get(key));
                        this.stickers.add(sticker);
                    } catch (JSONException e) {
                        Timber.e(e);
                    }
                }
                this.stickerAdapter.notifyDataSetChanged();
                rootView.invalidate();
            } catch (Exception e) {
                Timber.e(e);
            }
        });
    }

    @Override
    public void loadImage(String imagePath, ImageView imageView) {
        Timber.d("imagePath %s, imageView %s", imagePath, imageView);
        // Hides the grid and hands the callback the drawable already shown in the tapped view; the
        // selection is logged only when a callback exists.
        this.stickerGrid.setVisibility(View.INVISIBLE);
        if (callback != null) {
            this.callback.onStickerChosen(imageView.getDrawable());
            ActivityUtils.logStickerSelected(this.context, imagePath);
        }
    }
    public interface StickerCallback {
        void onStickerChosen(Drawable drawable);
        void onCategoryChanging();
    }
}
