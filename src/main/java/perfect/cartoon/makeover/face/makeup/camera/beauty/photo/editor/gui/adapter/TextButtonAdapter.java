/*
 * Shows a carousel of text buttons with bitmap icons, where the selected row is marked by swapping
 * its outline drawable. Each item stores its current holder through setViewHolder, and setSelected
 * reaches rows through those stored holders instead of notify calls. Rows are made elementHeight
 * wide, taken from the HorizontalRecyclerView at construction. Clicks are handled by
 * TextureViewHolder, which receives the listener.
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

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.HorizontalRecyclerView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder.TextureViewHolder;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.ItemClickListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.TextButtonItem;

/**
 * Adapter of filter effects
 */
public class TextButtonAdapter extends RecyclerView.Adapter<TextureViewHolder> {

    private Context context;
    private ItemClickListener listener;
    private ArrayList<TextButtonItem> items;

    /**
     * Starts at startPosition and changes only through setSelected(index, true).
     */
    private int selectedIndex;

    public TextButtonAdapter(Context context, WindowManager manager, ItemClickListener listener, ArrayList<TextButtonItem> items, int length, int startPosition, int dimenBottomHeight, boolean getAlash, 
							 boolean autoAdjust, HorizontalRecyclerView recyclerView) {
        this.context = context;
        this.listener = listener;
        DisplayMetrics displaymetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        recyclerView.getElementWidth();
        // The height is read once here, so later changes to the carousel size do not reach this
        // adapter.
        elementHeight = recyclerView.getElementHeight();

        this.items = items;
        selectedIndex = startPosition;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    /**
     * Height of an element in the carousel. This is set on layout.
     */
    private int elementHeight;

    /**
     * Gets the height of the elements in the carousel.
     *
     * @return The height of the elements.
     */
    public int getElementHeight() {
        return elementHeight;
    }

    @Override
    public void onBindViewHolder(TextureViewHolder holder, int position) {
        final TextButtonItem item = items.get(position);

        item.setViewHolder(holder);
        holder.icon.setImageBitmap(item.getIcon());

        holder.titleView.setText(item.getTitle());

        // The outline is recomputed on every bind, so a recycled row does not keep another row's
        // selected outline.
        if (selectedIndex == position) {
            setSelected(position, true);
        } else {
            setSelected(position, false);
        }
    }

    @Override
    public TextureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_button_text_row_detail, parent, false);

        // Sets the width of the items.
        itemView.getLayoutParams().width = elementHeight;

        TextureViewHolder itemHolder = new TextureViewHolder(listener, itemView);

        itemView.setTag(itemHolder);
        return itemHolder;
    }

    /**
     * Selecting a row does not clear the previous one, so callers need setSelected(old, false) as
     * well as setSelected(new, true). Negative indexes return at once. An index past the end
     * throws inside the try and is only logged. Items not yet bound have no holder and are
     * skipped.
     */
    public void setSelected(final int index, boolean isSelected) {
        if (index < 0)
            return;
        try {
            TextureViewHolder holder = items.get(index).getViewHolder();

            if (holder == null)
                return;

            if (!isSelected) {
                // Deactivates the previous item receiving a different background drawable.
                Drawable backgroundNormal = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_transparent_roundrect);
                holder.iconOutline.setImageDrawable(backgroundNormal);
            } else {
                // Activate the selected item.
                Drawable selected = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_square_roundrect);
                holder.iconOutline.setImageDrawable(selected);
                selectedIndex = index;
            }
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
    }
}
