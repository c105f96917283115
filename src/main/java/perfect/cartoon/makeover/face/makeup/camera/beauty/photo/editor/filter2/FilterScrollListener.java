/*
 * Scroll listener for the filter list that refreshes the arrow images and moves the category strip
 * to the category of the first visible filter. It reads the same row list FilterPanel gives the
 * filter adapter.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter2;

import android.util.Pair;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.artbot.adapter.CategoryAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model.ArtBotItem;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ScrollArrows;

class FilterScrollListener extends RecyclerView.OnScrollListener {

    final FilterPanel panel;
    /**
     * Rows of (group, filter) name pairs with their items; row 0 carries a null item.
     */
    final ArrayList filters;

    FilterScrollListener(FilterPanel panel, ArrayList filters) {

        this.panel = panel;
        this.filters = filters;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        ScrollArrows.updateArrows(recyclerView, panel.leftArrow, panel.rightArrow);

        // The filter list must use a LinearLayoutManager; with none attached, only the arrows are
        // updated.
        LinearLayoutManager linLayout = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (linLayout == null) {
            return;
        }
        int visibleItem = linLayout.findFirstVisibleItemPosition();

        Pair<Pair<String, String>, ArtBotItem> filter = (Pair) filters.get(visibleItem);
        ArtBotItem filterItem = filter.second;

        // keep the category strip in sync with the first visible filter
        if (filterItem != null) {
            // Example: first visible position 4 holds a filter with group index 1, so the strip
            // scrolls to category 1 and selects it; at position 0 the null item leaves the strip
            // unchanged.
            int categoryPosition = filterItem.getGroupIndex();

            panel.categoryList.scrollToPosition(categoryPosition);

            RecyclerView.Adapter adapterRaw = panel.categoryList.getAdapter();
            if (adapterRaw instanceof CategoryAdapter) {
                CategoryAdapter categoryAdapter = (CategoryAdapter) adapterRaw;
                categoryAdapter.setSelectedPosition(categoryPosition);
            }
        }
    }
}
