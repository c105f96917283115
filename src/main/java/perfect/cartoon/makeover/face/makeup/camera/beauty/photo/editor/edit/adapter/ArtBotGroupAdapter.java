/*
 * Shows filter group category names as rows and keeps one row highlighted. Tapping a row restyles
 * it at once, asks the adapter to rebind the row that was selected before, and smooth-scrolls the
 * RecyclerView given to the constructor to that group's first filter. The scroll target is read
 * from filterStartIndexes at the same index as the group. The selection lives in selectedPosition,
 * which bind reads for every row and which setSelectedPosition or a click changes. The given
 * RecyclerView must use a LinearLayoutManager, because the constructor and the click handler cast
 * its layout manager to that type.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import timber.log.Timber;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.model.FilterGroup;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.SmoothScrollerFactory;

public class ArtBotGroupAdapter extends RecyclerView.Adapter<ArtBotGroupAdapter.GroupViewHolder> {

    private Context context;
    private ArrayList<FilterGroup> groups;
    /**
     * Parallel to groups: entry i is the position to scroll to when group i is tapped, e.g. [0,
     * 12, 30] sends a tap on the second group to position 12.
     */
    private ArrayList<Integer> filterStartIndexes;
    private RecyclerView recyclerView;
    /**
     * A single scroller, built once and given a new target on every click instead of being created
     * per tap.
     */
    private RecyclerView.SmoothScroller scroller;

    private int selectedPosition = -1; // holds selected position

    private Typeface typeface;

    /**
     * Rebinds every row so that bind can move the accent style to the new position; -1 leaves rows
     * unstyled by bind.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public ArtBotGroupAdapter(Context context,
                              ArrayList<FilterGroup> dataset,
                              ArrayList<Integer> filterStartIndexes,
                              RecyclerView recyclerView) {
        this.context = context;
        this.groups = dataset;
        this.filterStartIndexes = filterStartIndexes;
        // Loaded once here and shared by both styles; the accent style differs only by colour and
        // bold weight.
        typeface = ResourcesCompat.getFont(context, R.font.roboto);
        this.recyclerView = recyclerView;
        scroller = SmoothScrollerFactory.createSmoothScroller(context,
                (LinearLayoutManager) recyclerView.getLayoutManager());
    }

    @Override
    public void onBindViewHolder(final GroupViewHolder holder, int position) {
        holder.bind(groups.get(position));
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_art_bot_group, parent, false);
        return new GroupViewHolder(view);
    }

    class GroupViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ConstraintLayout container;

        GroupViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.art_bot_group_name);
            container = itemView.findViewById(R.id.art_bot_group_container);
        }

        private void applyAccentStyle() {
            int colorAccent = ContextCompat.getColor(context, R.color.colorAccent);
            nameView.setTextColor(colorAccent);
            nameView.setTypeface(typeface, Typeface.BOLD);
        }

        private void applyNormalStyle() {
            int normalColor = ContextCompat.getColor(context, R.color.tool_text_color);
            nameView.setTextColor(normalColor);
            nameView.setTypeface(typeface);
        }

        /**
         * With no selection (-1) bind only logs and leaves the row's current colour and typeface
         * as they were; otherwise the selected row gets the accent style and every other row the
         * normal style.
         */
        void bind(FilterGroup group) {
            if (selectedPosition == -1) {
                Timber.d("none selected in artbot groups");
            } else if (selectedPosition == getAdapterPosition()) {
                applyAccentStyle();
            } else {
                applyNormalStyle();
            }
            String name = group.getCategory();
            nameView.setText(name);
            container.setOnClickListener(v -> {
                // The accent is applied before the position check, so tapping the row that is
                // already selected only restyles it and does not scroll.
                applyAccentStyle();

                int clickedPosition = getAdapterPosition();
                if (selectedPosition != clickedPosition) {
                    // Rebinding the old row is what returns it to the normal style, because bind
                    // now sees a different selectedPosition.
                    ArtBotGroupAdapter.this.notifyItemChanged(selectedPosition);
                    selectedPosition = clickedPosition;
                    // Falls back to position 0 when the adapter position is -1 (row not attached)
                    // or has no entry in filterStartIndexes.
                    Integer pos = 0;
                    if (clickedPosition >= 0 && selectedPosition < filterStartIndexes.size()) {
                        pos = filterStartIndexes.get(clickedPosition);
                    }
                    Timber.d("pos %s - filterGroup.getFilters().toString() %s", pos,
                        group.getFilters().toString());
                    LinearLayoutManager layoutManager =
                        (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        scroller.setTargetPosition(pos);
                        layoutManager.startSmoothScroll(scroller);
                    }
                }
            });
        }
    }
}
