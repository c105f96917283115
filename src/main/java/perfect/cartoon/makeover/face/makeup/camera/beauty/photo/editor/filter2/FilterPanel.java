/*
 * Fills two linked horizontal lists, a flat list of filters and a strip of their categories, from
 * the groups FilterService loads. loadFilters builds the flat list, gives each filter its position
 * and category index, and records where each category begins. Its load callback installs both
 * adapters, shows the filter list, hides progress and attaches a FilterScrollListener that makes
 * the category strip follow the filter list.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter2;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import timber.log.Timber;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.activities.FiltersActivity;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.artbot.adapter.CategoryAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.artbot.adapter.FilterAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.HorizontalRecyclerView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.api.FilterService;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model.ArtBotGroup;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.model.ArtBotItem;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.listener.OnResultListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ActivityUtils;

public class FilterPanel {
    private Context context = null;
    private HorizontalRecyclerView filterList = null;
    /**
     * Package-visible, like both arrows, so FilterScrollListener can scroll and select categories
     * and update the arrows.
     */
    HorizontalRecyclerView categoryList = null;
    private OnResultListener selectionListener = null;
    ImageView leftArrow;
    ImageView rightArrow;

    public FilterPanel(Context context, ImageView leftArrow, ImageView rightArrow, HorizontalRecyclerView filterList, HorizontalRecyclerView categoryList, OnResultListener selectionListener) {
        this.context = context;
        this.filterList = filterList;
        this.categoryList = categoryList;
        this.selectionListener = selectionListener;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;

        bindArrowClicks();
    }

    private void bindArrowClicks() {

        leftArrow.setOnClickListener(view -> scrollLeft());
        rightArrow.setOnClickListener(view -> scrollRight());
    }

    private void scrollLeft() {
    }

    private void scrollRight() {
    }

    public void loadFilters() {
        // Each row pairs (group name, filter name) with its item, in the iteration order of the
        // loaded maps.
        ArrayList<Pair<Pair<String, String>, ArtBotItem>> filterWrapper = new ArrayList<>();
        // Row 0 has a null item and belongs to no category, so real filters start at position 1.
        filterWrapper.add(new Pair<>(new Pair<>("-", context.getString(R.string.str_save_original)), null));

        ArrayList<String> categories = new ArrayList<>();
        ArrayList<Integer> categoricalIndexes = new ArrayList<>();

        // An anime state of 0 hides every filter of the group whose name matches the anime string,
        // ignoring case.
        boolean removeAnime = App.getInstance().getAnimeState() == 0;

        final String stringAnime = context.getString(R.string.anime);
        FilterService.loadFilterGroups(context, groups -> {
            int slot = filterWrapper.size();
            // Starts at -1 so the first group that contributes a filter gets index 0.
            int groupIndex = -1;
            for (Iterator groupIterator = groups.entrySet().iterator(); groupIterator.hasNext(); ) {
                Map.Entry<String, ArtBotGroup> group = (Map.Entry) groupIterator.next();
                String groupName = group.getKey();
                categories.add(groupName);

                boolean first = true;
                Iterator filterIterator = (group.getValue()).getFilters().entrySet().iterator();

                while (filterIterator.hasNext()) {
                    Map.Entry<String, ArtBotItem> entry = (Map.Entry) filterIterator.next();
                    // Skipped filters take no slot and, since first stays true, open no category.
                    if (removeAnime && groupName.equalsIgnoreCase(stringAnime)) {
                        continue;
                    }
                    ArtBotItem filter = entry.getValue();
                    // the first filter of each group opens a new category
                    if (first) {
                        // Example: with groups A (3 filters) and B (2 filters), A gets index 0 and
                        // slots 1 to 3, B gets index 1 and slots 4 to 5, and categoricalIndexes
                        // becomes [1, 4].
                        ++groupIndex;
                        filter.reset();
                        categoricalIndexes.add(slot);
                    }
                    first = false;

                    // The slot equals this filter's index in filterWrapper.
                    filter.setSlot(slot);
                    filter.setGroupIndex(groupIndex);

                    ++slot;

                    String filterName = entry.getKey();
                    filterWrapper.add(new Pair<>(new Pair<>(groupName, filterName), filter));
                }
            }

            if (removeAnime) {
                // The anime name was added to categories before its filters were skipped, so it is
                // removed here to keep names aligned with group indexes.
                categories.removeIf(name -> name.equalsIgnoreCase(stringAnime));
            }

            FilterAdapter filterAdapter = new FilterAdapter(context, filterWrapper, selectionListener, categoryList);
            filterList.setAdapter(filterAdapter);
            filterAdapter.notifyDataSetChanged();

            filterList.setVisibility(View.VISIBLE);

            ActivityUtils.hideProgress(context);

            // Receives the same list the adapter shows, so an adapter position indexes straight
            // into it.
            filterList.addOnScrollListener(new FilterScrollListener(FilterPanel.this, filterWrapper));


            CategoryAdapter categoryAdapter = new CategoryAdapter(context, categories, categoricalIndexes, filterList);
            categoryList.setAdapter(categoryAdapter);

            // The bottom bar needs a FiltersActivity context; with any other context the cast
            // fails and is only logged.
            try {
                ((FiltersActivity) context).showBottomBar();
            } catch (Exception e) {
                Timber.e(e);
            }
        });
    }


}
