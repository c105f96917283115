package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONException;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.HorizontalRecyclerView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.JsonIndexListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.StickerCategory;

public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.StickerCategoryHolder> {
    private Context context;
    private JsonIndexListener listener;
    private ArrayList<StickerCategory> items;
    /**
     * -1 means no category is outlined.
     */
    private int selectedPosition = -1;

    public StickerCategoryAdapter(Context context, JsonIndexListener listener, 
			HorizontalRecyclerView recyclerView, ArrayList<StickerCategory> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;

        elementWidth = recyclerView.getElementWidth();
        elementHeight = recyclerView.getElementHeight();
    }

    /**
     * Width of an element in the carousel. This is set on layout.
     */
    private int elementWidth;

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

    /**
     * Gets the width of the elements in the carousel.
     *
     * @return The width of the elements.
     */
    public int getElementWidth() {
        return elementWidth;
    }

    @Override
    public void onBindViewHolder(StickerCategoryHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }

        return 0;
    }

    @Override
    public StickerCategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker_category, parent, false);

        // Sets the width of the items.
        view.getLayoutParams().width = elementHeight;

        StickerCategoryHolder holder = new StickerCategoryHolder(view);

        view.setTag(holder);
        return holder;
    }

    class StickerCategoryHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView icon;
        RelativeLayout container;
        ImageView outline;

        StickerCategoryHolder(View itemView) {
            super(itemView);

            this.container = itemView.findViewById(R.id.sticker_category_container);
            this.icon = itemView.findViewById(R.id.icon);
            this.outline = itemView.findViewById(R.id.sticker_category_outline);
            this.title = itemView.findViewById(R.id.title);
        }

        void bind(StickerCategory data) {

            // Sets the text associated to this item.
            this.title.setText(data.getName());

            Picasso.get().load(data.getIcon()).into(icon);

            // Outline state is recomputed on every bind from selectedPosition compared with getAdapterPosition(),
            // so recycled rows show the right state.
            if (selectedPosition == getAdapterPosition()) {
                setOutlineOn(outline);
            } else {
                setOutlineOff(outline);
            }

            // Handles the clicking of elements in the carousel.
            container.setOnClickListener(view -> {
                // Clicking the already selected category skips the outline change but still
                // notifies the listener.
                if (selectedPosition != getAdapterPosition()) {
                    // notifyItemChanged() is given the old selectedPosition before it is overwritten. The new
                    // outline is set directly on this holder.
                    StickerCategoryAdapter.this.notifyItemChanged(selectedPosition);
                    selectedPosition = getAdapterPosition();
                    setOutlineOn(outline);
                }
                if (listener != null) {
                    try {
                        // A JSONException from the listener is only logged, and the selection
                        // change stays in place.
                        listener.onIndexChanged(getLayoutPosition());
                    } catch (JSONException e) {
                        timber.log.Timber.e(e);
                    }
                }
            });
        }

        void setOutlineOff(ImageView outline) {
            Drawable backgroundNormal = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_transparent_roundrect);
            outline.setImageDrawable(backgroundNormal);
        }

        void setOutlineOn(ImageView outline) {
            Drawable selected = ContextCompat.getDrawable(context, R.drawable.lip_color_outline_square_roundrect);
            outline.setImageDrawable(selected);
        }
    }
}
