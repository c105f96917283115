/*
 * Shows stickers in a four-column grid, and its constructor installs the GridLayoutManager on the
 * given RecyclerView. Each cell loads its image with Picasso, forwards clicks to the ImageLoader
 * and, after layout, fixes its own height relative to its width.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder.SimpleIconViewHolder;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.ImageLoader;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.Sticker;

/**
 * Class in charge of making sure that pictures appear on the scroll view
 */
public class StickerAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<Sticker> items;
    private ImageLoader listener;

    public StickerAdapter(Context context, 
                          RecyclerView recyclerView, ImageLoader listener, ArrayList<Sticker> items) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        // Installing the layout manager here ties this adapter to the grid shape, whatever layout
        // the caller set before.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sticker, parent, false);

        return new SimpleIconViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Sticker item = items.get(position);
        // Picasso loads asynchronously, so the icon stays without a drawable until the image
        // arrives.
        Picasso.get().load(item.getImage()).into(((SimpleIconViewHolder) holder).icon);

        ((SimpleIconViewHolder) holder).rootView.setOnClickListener(view -> {
            if (listener != null) {
                // Clicks before the image has loaded are ignored, because the drawable is still
                // null.
                if (((SimpleIconViewHolder) holder).icon.getDrawable() != null) {
                    timber.log.Timber.d("model %s; %s; %s", item, item.getId(), item.getImage());
                    listener.loadImage(item.getImage(), ((SimpleIconViewHolder) holder).icon);
                }
            }
        });

        final View root = ((SimpleIconViewHolder) holder).rootView;

        root.post(() -> {
            // Keeps every cell at a fixed height-to-width ratio.
            ViewGroup.LayoutParams params = root.getLayoutParams();
            params.width = root.getWidth();
            // A cell 200 px wide gets a height of 162 px; the cast drops the fraction.
            params.height = (int) (root.getWidth() * 0.81395346F);
            root.setLayoutParams(params);
        });
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items != null)
            return items.size();

        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever the list is reordered.
        return position;
    }

}
