/*
 * Shows a list of category names and, when one is tapped, highlights it and smooth-scrolls the
 * RecyclerView passed in at construction to the position groupIndexes holds for that category.
 * Every holder reads and writes the one selectedPosition field. A tap restyles its own row at
 * once, asks the adapter to rebind the old row so it loses the highlight, and then records the new
 * position. setSelectedPosition lets outside code move the highlight without any scrolling.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.artbot.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.SmoothScrollerFactory;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.GroupHolder> {

    /**
     * -1 means no row is highlighted; bind then only logs and leaves whatever colors and weight
     * the recycled row view already had.
     */
    private int selectedPosition = -1;
    private Context context;
    private ArrayList<String> names;
    private Typeface typeface;
    private RecyclerView.SmoothScroller smoothScroller;
    private RecyclerView recyclerView;
    /**
     * Parallel to names: entry i is the position in recyclerView to scroll to when category i is
     * tapped, so with groupIndexes [0, 5, 12] tapping the third name scrolls to item 12.
     */
    private ArrayList<Integer> groupIndexes;

    public CategoryAdapter(Context context, ArrayList<String> names, ArrayList<Integer> groupIndexes,
                           RecyclerView recyclerView) {
        this.context = context;
        this.names = names;
        this.groupIndexes = groupIndexes;
        this.typeface = androidx.core.content.res.ResourcesCompat.getFont(context, R.font.roboto);
        this.recyclerView = recyclerView;
        // One scroller is built here and reused for every tap with a fresh target; the cast
        // requires recyclerView to use a LinearLayoutManager.
        this.smoothScroller = SmoothScrollerFactory.createSmoothScroller(context,
                (LinearLayoutManager) this.recyclerView.getLayoutManager());
    }

    /**
     * notifyDataSetChanged rebinds every row, so the old row drops the selected style and the new
     * one gains it.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(CategoryAdapter.GroupHolder holder, int position) {
        holder.bind(names.get(position));
    }

    @Override
    public CategoryAdapter.GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_art_bot_group, parent, false);
        return new CategoryAdapter.GroupHolder(view);
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    class GroupHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ConstraintLayout container;

        GroupHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.art_bot_group_name);
            this.container = itemView.findViewById(R.id.art_bot_group_container);
        }

        private void setSelectedStyle() {
            int color = androidx.core.content.ContextCompat.getColor(context, R.color.colorAccent);
            nameView.setTextColor(color);
            nameView.setTypeface(typeface, Typeface.BOLD);
        }

        private void setNormalStyle() {
            int color = androidx.core.content.ContextCompat.getColor(context, R.color.tool_text_color);
            nameView.setTextColor(color);
            nameView.setTypeface(typeface);
        }

        void bind(String name) {

            if (selectedPosition == -1) {
                timber.log.Timber.d("none selected in artbot groups");
            } else if (selectedPosition == getAdapterPosition()) {
                setSelectedStyle();
            } else {
                setNormalStyle();
            }
            nameView.setText(name);
            container.setOnClickListener(v -> {
                // The tapped row is styled first, and notifyItemChanged below rebinds the previous
                // row in its normal style; tapping the already selected row neither rebinds nor
                // scrolls.
                setSelectedStyle();
                int position = getAdapterPosition();
                if (selectedPosition != position) {
                    CategoryAdapter.this.notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    // The category position is translated through groupIndexes, and nothing
                    // scrolls if the list has no layout manager.
                    Integer index = groupIndexes.get(position);
                    LinearLayoutManager layoutManager =
                            (LinearLayoutManager) recyclerView.getLayoutManager();
                    if (layoutManager != null) {
                        smoothScroller.setTargetPosition(index);
                        layoutManager.startSmoothScroll(smoothScroller);
                    }
                }
            });
        }
    }
}
