/*
 * Binds magic-filter entries to rows, each with an icon, a title and a dot that is visible only
 * for items whose selected flag is set. Sizes come from the HorizontalRecyclerView passed to the
 * constructor, and each row's width is set to elementHeight. Clicks are left to DotViewHolder,
 * which receives the listener when the row is created.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ImageViewUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.HorizontalRecyclerView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder.DotViewHolder;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.ItemSelectListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.MagicFilterItem;

public class MagicFilterAdapter extends RecyclerView.Adapter<DotViewHolder> {

    private ArrayList<MagicFilterItem> items;

    private ItemSelectListener listener;

    private int elementWidth;

    private int elementHeight;

    private int unclickedColor;

    public MagicFilterAdapter(Context context, WindowManager windowManager, ArrayList<MagicFilterItem> filters, ItemSelectListener listener, HorizontalRecyclerView recyclerView) {
        super();

        this.items = filters;
        this.listener = listener;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;

        elementWidth = width;
        elementWidth = recyclerView.getElementWidth();
        // The row size is 18% of the carousel element width: an element width of 600 gives 108.
        elementHeight = (int) (elementWidth * 0.18f);

        ContextCompat.getColor(context, R.color.footerClickedButton1);
        unclickedColor = ContextCompat.getColor(context, R.color.footerUnclickedButton);
    }

    @Override
    public void onBindViewHolder(DotViewHolder holder, int position) {
        final MagicFilterItem item = items.get(position);

        // The item keeps a reference to the holder it is currently bound to.
        item.setViewHolder(holder);

        holder.titleView.setText(item.getTitle());

        holder.icon.setImageResource(item.getIconRes());
        // Icon tint and title colour always use the unclicked colour, so selection is shown only
        // by the dot.
        ImageViewUtils.setTint(holder.icon, unclickedColor);

        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        holder.titleView.setTextColor(unclickedColor);

        // INVISIBLE, unlike GONE, keeps the dot's space, so rows do not shift when the selection
        // changes.
        holder.dotView.setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
    }

    public int getElementHeight() {
        return elementHeight;
    }

    public int getElementWidth() {
        return elementWidth;
    }

    @Override
    public DotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.magic_filter_item, parent, false);

        // Rows are made elementHeight wide, for example 108 px when the element width is 600.
        view.getLayoutParams().width = elementHeight;

        final DotViewHolder holder = new DotViewHolder(view, listener);

        view.setTag(holder);
        return holder;
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;

        return items.size();
    }


}
