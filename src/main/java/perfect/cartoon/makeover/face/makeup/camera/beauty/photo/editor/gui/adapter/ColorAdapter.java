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
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder.IconViewHolder;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.ItemClickListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.BeautyTabItem;

/**
 * Adapter for a strip of BeautyTabItem icons. The cell width comes from the strip's height, not
 * from the footer arguments.
 */
public class ColorAdapter extends RecyclerView.Adapter<IconViewHolder> {

    private Context context;

    private ItemClickListener listener;

    private int height;

    private ArrayList<BeautyTabItem> items;

    private int selectedIndex;

    public ColorAdapter(Context context, WindowManager windowManager,
                        ItemClickListener listener, ArrayList<BeautyTabItem> items, int selectedIndex, int clickedColor, int unclickedColor) {

        this.context = context;
        this.listener = listener;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // The full display height in pixels, until onCreateViewHolder takes the strip's height.
        this.height = displaymetrics.heightPixels;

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

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        BeautyTabItem beautyTabItem = items.get(position);
        beautyTabItem.setViewHolder(holder);

        holder.icon.setImageResource(beautyTabItem.getIconRes());

        // The selected item gets the outline, every other one the transparent outline.
        if (selectedIndex == position) {
            updateSelection(position, true);
        } else {
            updateSelection(position, false);
        }
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(
                R.layout.filter_button_row_detail, parent, false);

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Square cells: as wide as the strip is high (ItemPanel scrolls by this width too).
        height = parent.getHeight();
        lp.width = height;

        IconViewHolder iconViewHolder = new IconViewHolder(listener, view);
        view.setTag(iconViewHolder);
        return iconViewHolder;
    }

    public void updateSelection(int index, boolean selected) {
        if (index < 0) return;
        // Unlike FilterDetailAdapter, the selection moves here on every call that gets past the
        // index check, including calls with selected false.
        selectedIndex = index;
        try {
            IconViewHolder holder = items.get(index).getViewHolder();
            if (holder == null) return;
            if (!selected) {
                Drawable resource = ContextCompat.getDrawable(context,
                        R.drawable.lip_color_outline_transparent_roundrect);

                holder.iconOutline.setImageDrawable(resource);
            } else {
                Drawable resource = ContextCompat.getDrawable(context,
                        R.drawable.lip_color_outline_roundrect);

                holder.iconOutline.setImageDrawable(resource);
            }
        }catch (Exception e){
            Timber.e(e);
        }
    }

}
