/*
 * Fills a horizontal carousel with filter previews, each row showing the photo rendered through
 * one GPUImage filter over a title tinted by its group colour. setLayout must be called before
 * rows are created: onCreateViewHolder reads elementWidth, and loadOriginal reads baseHeight,
 * aspectRatio and scale. Each created row posts a job to the LooperThread handler that builds one
 * scaled preview and gives it to GPUImage, but only if no preview exists yet. Bind jobs on the
 * same handler apply each item's filter to that shared preview, cache the result by item name and
 * post it back to the main looper. A click notifies the listener and selects the matching group in
 * the adapter of the view given to setRecyclerView.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.percentlayout.widget.PercentRelativeLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.looper.LooperThread;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.adapter.ArtBotGroupAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.model.FilterItem;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.HorizontalRecyclerView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.cache.BitmapCache;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder.FilterViewHolder;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.ModelSelectListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.FilterModel;

/**
 * Adapter of filter effects
 */
public class ImageFilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

    private Context context;
    private ModelSelectListener listener;
    private ArrayList<FilterModel> items;
    private ArrayList<FilterItem> groups;
    private HorizontalRecyclerView recyclerView;
    private BitmapCache bitmapCache;
    private LooperThread handlerHolder;
    private String[] colors;
    /**
     * Position drawn with the selected border and accent title on bind; it starts at 1, so
     * position 0 is not highlighted at first.
     */
    private int selectedIndex = 1;

    public ImageFilterAdapter(Context context, LooperThread handlerHolder, ModelSelectListener listener, ArrayList<FilterModel> items, ArrayList<FilterItem> groups, Bitmap original) {
        super();
        this.context = context;

        // GPUImage throws IllegalStateException when the device lacks OpenGL ES 2.0; the adapter
        // then keeps going with gpuImage null, logging the error and showing a toast.
        try {
            gpuImage = new GPUImage(context);
        } catch (IllegalStateException e) {
            gpuImage = null;
            timber.log.Timber.e(e);
            Toast.makeText(context, "OpenGL ES 2.0 is not supported on this phone.", Toast.LENGTH_LONG).show();
        }

        this.originalBitmap = original;
        this.items = items;
        this.groups = groups;
        this.listener = listener;
        // getMemoryClass is in megabytes, so cacheSize is in bytes: a class of 256 gives
        // 268435456, and the cache is built with a quarter of that, 67108864.
        int memClass = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        int cacheSize = 1024 * 1024 * memClass;
        this.bitmapCache = new BitmapCache(cacheSize / 4);
        this.handlerHolder = handlerHolder;
        // Group colour strings; onBindViewHolder picks one by group index modulo the array length.
        colors = context.getResources().getStringArray(R.array.filters_colors);
    }

    public void setRecyclerView(HorizontalRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /**
     * Width of an element in the carousel. This is set on layout.
     */
    private int elementWidth;

    /**
     * Height of an element in the carousel. This is set on layout.
     */
    private int baseHeight;

    /**
     * The aspect ratio of the elements.
     */
    private float aspectRatio;

    /**
     * Factor applied to both sides of originalBitmap when loadOriginal builds previewBitmap.
     */
    private float scale;

    private GPUImage gpuImage;

    /**
     * Source photo from the constructor; it is read only when the preview is built.
     */
    private Bitmap originalBitmap;

    /**
     * Scaled copy of the original used for the previews; created once on first layout.
     */
    private Bitmap previewBitmap;

    /**
     * Stores the geometry read later, so it must run before the first onCreateViewHolder;
     * loadOriginal reads it on the handler thread.
     */
    public void setLayout(float aspectRatio, int elementWidth, int baseHeight, float scale, float percentHeight) {
        this.aspectRatio = aspectRatio;
        this.elementWidth = elementWidth;
        this.baseHeight = baseHeight;
        this.scale = scale;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_filter_row, parent, false);

        FilterViewHolder holder = new FilterViewHolder(view);

        // Sets the width of the items.
        view.getLayoutParams().width = elementWidth;
        // This job goes to the same handler as the render jobs in onBindViewHolder, which are
        // queued later through iconView.post. The preview is therefore built and handed to
        // GPUImage before any filter render runs, and the null check keeps later rows from
        // rebuilding it.
        if (handlerHolder != null && handlerHolder.handler != null) {
            handlerHolder.handler.post(() -> {
                if (previewBitmap != null) return;

                View rlPreview = view.findViewById(R.id.rl_preview);
                float heightInPercent = getPercentHeight(rlPreview);

                timber.log.Timber.d("heightInPercent %s", heightInPercent);
                loadOriginal(heightInPercent);
            });
        }

        view.setTag(holder);
        return holder;
    }

    private void loadOriginal(float heightPercent) {
        // These two sizes are only logged: a baseHeight of 400 at 0.7 gives 280, and times an
        // aspectRatio of 1.5 gives 420.
        int imgPreviewHeight = (int) (baseHeight * heightPercent);
        int imgPreviewWidth = (int) (imgPreviewHeight * aspectRatio);

        timber.log.Timber.d("imgPreviewHeight %s", imgPreviewHeight);
        timber.log.Timber.d("imgPreviewWidth %s", imgPreviewWidth);


        try {
            // The whole photo resized by scale: a 1000x800 original at scale 0.25 gives 250x200.
            int width = (int) (originalBitmap.getWidth() * scale);
            int height = (int) (originalBitmap.getHeight() * scale);
            previewBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);
            timber.log.Timber.d("originalBitmap %s", previewBitmap);
            // Makes previewBitmap the input that every later getBitmapWithFilterApplied call
            // renders from.
            gpuImage.setImage(previewBitmap);
        } catch (RuntimeException | OutOfMemoryError ex) {
            ((Activity) context).runOnUiThread(() -> {
                Toast.makeText(context, "Low Memory", Toast.LENGTH_SHORT).show();
                ((Activity) context).finish();
            });
            timber.log.Timber.e(ex);
        }
    }

    /**
     * Called from the handler thread; the bitmap is set on the view by a job posted to the main
     * looper.
     */
    private void showBitmap(FilterViewHolder holder, Bitmap bitmap) {
        new Handler(context.getMainLooper()).post(() -> holder.iconView.setImageBitmap(bitmap));
    }

    /**
     * Assumes the view sits in a PercentRelativeLayout and returns the height as a fraction, for
     * example 0.7 for 70%.
     */
    private float getPercentHeight(View view) {
        PercentRelativeLayout.LayoutParams layoutParams = (PercentRelativeLayout.LayoutParams) view.getLayoutParams();

        return layoutParams.getPercentLayoutInfo().heightPercent;
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        final FilterModel item = items.get(position);

        item.setViewHolder(holder);
        // After layout, the icon's height is set to its measured width so the preview becomes
        // square; the change applies on the view's next layout pass.
        holder.iconView.post(() -> {
            int width = holder.iconView.getWidth();
            holder.iconView.getLayoutParams().height = width;
        });

        holder.titleView.setText(item.getName());
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

        // The neutral entry is recognised by its name matching R.string.neutral. Other items read
        // groups at position - 1, so groups is offset by one from items (position 3 uses
        // groups.get(2)), and the neutral entry is expected at position 0.
        if (item.getName().equals(context.getString(R.string.neutral))) {
            holder.titleView.setBackgroundColor(context.getColor(R.color.footerBackground));
        } else {
            int groupIndex = groups.get(position - 1).getGroupIndex();

            timber.log.Timber.d("groupIndex %s", groupIndex);
            // Colours wrap around: group index 7 with 5 colours uses colors[2].
            holder.titleView.setBackgroundColor(Color.parseColor(colors[groupIndex % colors.length]));
        }

        // Border and title highlight are applied only when the icon is a RoundedImageView.
        if (holder.iconView instanceof RoundedImageView) {
            if (position == selectedIndex) {
                ((RoundedImageView) holder.iconView).setBorderWidth(R.dimen.filter_item_border_selected);
                setTextHighlight(holder, true);
            } else {
                ((RoundedImageView) holder.iconView).setBorderWidth(0f);
                setTextHighlight(holder, false);
            }
        }


        holder.iconView.post(() -> {
            holder.iconView.invalidate();

            if (handlerHolder != null && handlerHolder.handler != null) {
                handlerHolder.handler.post(() -> {
                    try {
                        Bitmap bitmap;
                        // gpuImage and its filter are shared state, so setFilter and
                        // getBitmapWithFilterApplied must run in this order on the single handler
                        // thread. The cache is keyed by name, so items with the same name share
                        // one rendered bitmap. The neutral item shows the unfiltered preview.
                        if (!item.getName().equals(context.getString(R.string.neutral))) {
                            bitmap = bitmapCache.get(item.getName());
                            if (bitmap == null) {
                                gpuImage.setFilter(item.getFilter());
                                bitmap = gpuImage.getBitmapWithFilterApplied();
                                bitmapCache.put(item.getName(), bitmap);
                            }
                            showBitmap(holder, bitmap);
                        } else {
                            showBitmap(holder, previewBitmap);
                        }
                    } catch (Exception ex) {
                        timber.log.Timber.e(ex);
                        ((Activity) context).runOnUiThread(() -> {
                            Toast.makeText(context, context.getString(R.string.low_memory), Toast.LENGTH_SHORT).show();
                            ((Activity) context).finish();
                        });
                    }
                });

            }

            // Handles the clicking of elements in the carousel.
            holder.rootView.setOnClickListener(view -> {
                // The title highlight and the listener call happen only when a listener is set.
                // selectedIndex is left unchanged here, so the border follows setSelectedIndex on
                // the next bind.
                if (listener != null) {
                    setTextHighlight(holder, true);
                    listener.onModelSelected(item, position);
                }
                if (!item.getName().equals(context.getString(R.string.neutral))) {
                    // Uses the same position - 1 offset into groups, and updates the group
                    // carousel only when the view from setRecyclerView has an ArtBotGroupAdapter.
                    int groupIndex = groups.get(position - 1).getGroupIndex();
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter instanceof ArtBotGroupAdapter) {
                        ArtBotGroupAdapter groupAdapter = (ArtBotGroupAdapter) adapter;

                        groupAdapter.setSelectedPosition(groupIndex);
                    }
                }
            });
        });

    }

    private void setTextHighlight(FilterViewHolder holder, boolean set) {
        int accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        int normalColor = ContextCompat.getColor(context, R.color.tool_text_color);

        holder.titleView.setTextColor(set ? accentColor : normalColor);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (items != null)
            return items.size();

        return 0;
    }


}
