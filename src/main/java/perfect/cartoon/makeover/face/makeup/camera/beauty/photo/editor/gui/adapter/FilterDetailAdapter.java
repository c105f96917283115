/*
 * Adapts ImageItem bitmaps into a strip of thumbnails, with an outline on the selected entry.
 * Sizes come from the HorizontalRecyclerView passed to the constructor. Each bind shows the bitmap
 * and calls updateSelection to draw the outline or the transparent one, so selectedIndex decides
 * the look whenever a row is rebound.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import timber.log.Timber;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.HorizontalRecyclerView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder.IconOutlineViewHolder;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.ItemClickListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.ImageItem;

public class FilterDetailAdapter extends RecyclerView.Adapter<IconOutlineViewHolder> {
    private Context context;

    private ItemClickListener listener;

    private int width;

    private int height;

    private ArrayList<ImageItem> items;

    private int selectedIndex;

    public FilterDetailAdapter(Context context, WindowManager windowManager,
                               ItemClickListener listener, ArrayList<ImageItem> items, int selectedIndex, int clickedColor, int unclickedColor, boolean hideBadges, boolean b, HorizontalRecyclerView view) {
        this.context = context;
        this.listener = listener;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        this.width = displaymetrics.widthPixels;
        // width ends as the footer's element width, and it is reported by getElementWidth but does
        // not size rows.
        this.width = view.getElementWidth();
        // Read once at construction, so later changes to the footer's size don't reach this
        // adapter.
        this.height = view.getElementHeight();
        this.items = items;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public int getElementHeight()
    {
        return height;
    }

    public int getElementWidth()
    {
        return width;
    }

    @Override
    public void onBindViewHolder(IconOutlineViewHolder holder, int position) {
        ImageItem filterItem = items.get(position);
        // The item is bound before updateSelection, which looks the holder up again through the
        // item.
        filterItem.bind(holder);

        holder.icon.setImageBitmap(filterItem.getBitmap());
        if (selectedIndex == position) {
            updateSelection(position, true);
        } else {
            updateSelection(position, false);
        }
    }

    @Override
    public IconOutlineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(
                R.layout.filter_button_row_detail, parent, false);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Row width is the element height, so an element height of 96 pixels gives rows 96 pixels
        // wide.
        lp.width = height;

        IconOutlineViewHolder iconOutlineViewHolder = new IconOutlineViewHolder(listener, view);
        view.setTag(iconOutlineViewHolder);
        return iconOutlineViewHolder;
    }

    /**
     * Moving the selection takes two calls. For example, with selectedIndex 2, updateSelection(5,
     * true) outlines item 5 and stores 5, but item 2 keeps its outline until updateSelection(2,
     * false) or a rebind.
     */
    public void updateSelection(int index, boolean selected) {
        if (index < 0) return;
        try {
            IconOutlineViewHolder holder = items.get(index).getViewHolder();
            // An item that has no holder yet is skipped, and its outline is set when it is bound.
            if (holder == null) return;
            if (!selected) {
                Drawable resource = ContextCompat.getDrawable(context,
                        R.drawable.lip_color_outline_transparent_roundrect);

                holder.iconOutline.setImageDrawable(resource);
            } else {
                Drawable resource = ContextCompat.getDrawable(context,
                        R.drawable.lip_color_outline_square_roundrect);

                holder.iconOutline.setImageDrawable(resource);
                // Only the selected branch moves selectedIndex. Clearing an item leaves the stored
                // selection as it was.
                selectedIndex = index;
            }
        }catch (Exception e){
            // An out-of-range index or a failed drawable lookup is logged, and the call does
            // nothing more.
            Timber.e(e);
        }
    }

}
