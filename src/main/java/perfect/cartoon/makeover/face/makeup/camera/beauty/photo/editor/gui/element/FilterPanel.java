/*
 * Drives a horizontal strip of filter thumbnails for a GPUImage preview and keeps a second strip
 * of filter groups in step with it. The constructor wires the arrow buttons, binds GPUImage to the
 * GLSurfaceView, starts the LooperThread later handed to the adapter, and syncs the group strip on
 * each scroll. onImageLoaded must run before any selection or arrow click: it measures the layout,
 * builds the shared static model list, gives the bitmap to GPUImage and creates the
 * ImageFilterAdapter. A selection then scrolls the strip, flashes the model's label, applies its
 * filter (except at row 0) and forwards the event to the outer listener.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.FilterUtils.FilterType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.looper.LooperThread;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.AbigailFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.AddisonFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.AmeliaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.AvaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.AveryFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.CharlotteFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.ElaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.ElizabethFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.EmilyFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.EmmaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.EvelynFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.HarperFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.IsabellaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.MadisonFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.MiaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.OliviaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.SophiaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.adapter.ArtBotGroupAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.model.FilterItem;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter.ImageFilterAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.animation.ViewAnimations;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TouchImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.ModelSelectListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.OptionMarker;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.FilterModel;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ScrollArrows;

public class FilterPanel
        implements ModelSelectListener, OptionMarker, View.OnClickListener {
    /**
     * Static, so it is shared by every FilterPanel and by getFilterModels callers; it stays null
     * until the first initFilters call fills it.
     */
    private static ArrayList<FilterModel> filterModels;
    private TouchImageView imageView;
    private ArrayList<FilterItem> items;
    private TextView labelView;
    private Context context;
    private GPUImage gpuImage;

    private HorizontalRecyclerView filterList;

    private ImageFilterAdapter filterAdapter;
    private HorizontalRecyclerView groupList;
    private ModelSelectListener listener;
    /**
     * Bitmap size, set by onImageLoaded just before measureLayout reads it.
     */
    private int imageWidth, imageHeight;
    private int elementWidth, elementHeight;
    /**
     * Width in pixels of one thumbnail column, set by measureLayout; the scroll arithmetic below
     * divides by it.
     */
    private int columnWidth;

    private float aspectRatio, viewHeight, viewWidth;
    /**
     * Position last handled by onModelSelected; -1 until the first selection, so any position then
     * counts as new.
     */
    private int selectedIndex = -1;
    private GLSurfaceView glView;
    private LooperThread loader;

    public FilterPanel(
            Context context,
            GPUImage gpuImage,
            HorizontalRecyclerView filterList,
            HorizontalRecyclerView groupList,
            TouchImageView imageView,
            GLSurfaceView glView,
            TextView labelView,
            ModelSelectListener listener,
            ArrayList<FilterItem> items,
            ImageView leftArrow, ImageView rightArrow
    ) {
        this.context = context;
        this.items = items;
        this.imageView = imageView;
        this.filterList = filterList;
        this.labelView = labelView;
        this.glView = glView;

        leftArrow.setOnClickListener(this);
        rightArrow.setOnClickListener(this);

        this.gpuImage = gpuImage;
        // The preview renders into glView from here on, so later setImage and setFilter calls draw
        // there.
        this.gpuImage.setGLSurfaceView(this.glView);
        this.listener = listener;
        this.groupList = groupList;

        this.filterList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ScrollArrows.updateArrows(recyclerView, leftArrow, rightArrow);

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // The layout manager may not be set yet; the cast assumes a LinearLayoutManager
                // once it is.
                if (layoutManager == null) {
                    return;
                }

                // Keep the group strip in sync with the first visible filter
                int first = layoutManager.findFirstVisibleItemPosition();
                // Row 0 is Neutral, which has no group; row p shows items[p - 1], as in the adapter.
                FilterItem item = first > 0 ? items.get(first - 1) : null;

                if (item != null) {
                    int groupIndex = item.getGroupIndex();

                    // Scroll the group strip to the item's group and, when its adapter is an
                    // ArtBotGroupAdapter, mark that group selected.
                    groupList.scrollToPosition(groupIndex);

                    RecyclerView.Adapter groupAdapter = groupList.getAdapter();

                    if (groupAdapter instanceof ArtBotGroupAdapter) {
                        ((ArtBotGroupAdapter) groupAdapter).setSelectedPosition(groupIndex);
                    }
                }
            }
        });
        // Started here and passed to the ImageFilterAdapter in onImageLoaded.
        loader = new LooperThread();
        loader.start();
    }

    /**
     * Precondition: imageWidth and imageHeight are already set, since the aspect ratio divides by
     * them.
     */
    private void measureLayout() {
        elementWidth = filterList.getElementWidth();
        elementHeight = filterList.getElementHeight();
        // The view size read here is replaced by the bitmap size on the next lines, so aspectRatio
        // is the bitmap's: 1200x800 gives 1.5.
        viewWidth = imageView.getElementWidth();
        viewHeight = imageView.getElementHeight();
        viewWidth = imageWidth;
        viewHeight = imageHeight;
        aspectRatio = viewWidth / viewHeight;

        // One column per 4.5 of the strip width; a 1080 px strip gives a 240 px column.
        columnWidth = (int) (elementWidth / 4.5);

        timber.log.Timber.d("columnWidth %s", columnWidth);
    }

    public void onImageLoaded(Bitmap bitmap) {
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
        imageView.invalidate();
        measureLayout();

        // After measureLayout the view size equals the bitmap size, so both scales come out 1.0
        // for any non-empty bitmap.
        float scaleX = viewWidth / this.imageWidth;
        float scaleY = viewHeight / this.imageHeight;

        // Passing null asks for all filters, but this builds nothing if an earlier call already
        // filled the static list.
        initFilters(context, null);
        gpuImage.setImage(bitmap);

        gpuImage.requestRender();

        filterAdapter = new ImageFilterAdapter(
                context,
                loader,
                this,
                filterModels,
                items,
                bitmap
        );

        // The adapter is given the group strip as well as the filter models and items.
        filterAdapter.setRecyclerView(groupList);
        filterAdapter.setLayout(
                aspectRatio,
                columnWidth,
                elementHeight,
                scaleX,
                scaleY
        );
        filterList.setAdapter(filterAdapter);
        filterAdapter.notifyDataSetChanged();
        filterList.setVisibility(View.VISIBLE);

        // Only the adapter marks row 1; selectedIndex stays -1 and no filter is set on GPUImage
        // here.
        filterAdapter.setSelectedIndex(1);
        filterAdapter.notifyDataSetChanged();
    }

    public static ArrayList<FilterModel> getFilterModels() {
        return filterModels;
    }

    @Override
    public void onModelSelected(FilterModel model, int position) {
        // Repeated taps on the selected row do nothing, not even re-flashing the label.
        if (this.selectedIndex == position) {
            return;
        }
        setAdapterSelection(position);
        filterAdapter.notifyDataSetChanged();

        this.selectedIndex = position;

        // Scroll so the row before the chosen one sits at the left edge; with columnWidth 240,
        // position 5 and offset 350, expectedOffset is 960 and dx is 610.
        int offset = filterList.computeHorizontalScrollOffset();
        // For position 0 the target is negative; the list stops at its start.
        int expectedOffset = (position - 1) * columnWidth;
        int dx = expectedOffset - offset;

        timber.log.Timber.d(
                "filter clicked: position %s, model.getLabel() %s, columnWidth %s, offset %s, expectedOffset %s, dx %s, ",
                position, model.getLabel(), columnWidth, offset, expectedOffset, dx
        );

        filterList.smoothScrollBy(
                dx,
                0
        );
        labelView.setVisibility(View.VISIBLE);
        // Restore full alpha and scale before fading again, so the label is fully visible even if
        // an earlier fade changed them.
        labelView.setAlpha(1);
        labelView.setScaleX(1);
        labelView.setScaleY(1);
        labelView.setText(model.getLabel());
        ViewAnimations.fadeOutWithDuration(labelView, 1250);

        // Row 0 is Neutral: choosing it leaves GPUImage's current filter in place.
        if (position != 0) {
            gpuImage.setFilter(model.getFilter());
        }

        // The outer listener is told after the panel has updated its own state.
        if (this.listener != null) {
            this.listener.onModelSelected(model, position);
        }
    }

    /**
     * Builds the static model list once; later calls return at once, whatever context or filter
     * names they pass, so the filter objects keep the first caller's context.
     */
    public static void initFilters(
            Context context, ArrayList<String> filters
    ) {
        if (filterModels != null) {
            return;
        }
        // Maps each display name to a filter instance and its FilterType; only the entries picked
        // below become models.
        HashMap<String, Pair<GPUImageFilter, FilterType>> data =
                new HashMap();

        data.put("Emma", new Pair(
                new EmmaFilter(context),
                FilterType.I_EMMA
        ));
        data.put("Olivia", new Pair(
                new OliviaFilter(context),
                FilterType.I_OLIVIA
        ));
        data.put("Ava", new Pair(
                new AvaFilter(context),
                FilterType.I_AVA
        ));
        data.put("Isabella", new Pair(
                new IsabellaFilter(context),
                FilterType.I_ISABELLA
        ));
        data.put("Sophia", new Pair(
                new SophiaFilter(context),
                FilterType.I_SOPHIA
        ));
        data.put("Mia", new Pair(
                new MiaFilter(context),
                FilterType.I_MIA
        ));

        data.put("Charlotte", new Pair(
                new CharlotteFilter(context),
                FilterType.I_CHARLOTTE
        ));

        data.put("Amelia", new Pair(
                new AmeliaFilter(context),
                FilterType.I_AMELIA
        ));

        data.put("Evelyn", new Pair(
                new EvelynFilter(context),
                FilterType.I_EVELYN
        ));

        data.put("Abigail", new Pair(
                new AbigailFilter(context),
                FilterType.I_ABIGAIL
        ));

        data.put("Harper", new Pair(
                new HarperFilter(context),
                FilterType.I_HARPER
        ));

        data.put("Emily", new Pair(
                new EmilyFilter(context),
                FilterType.I_EMILY
        ));

        data.put("Elizabeth", new Pair(
                new ElizabethFilter(context),
                FilterType.I_ELIZABETH
        ));

        data.put("Avery", new Pair(
                new AveryFilter(context),
                FilterType.I_AVERY
        ));

        data.put("Addison", new Pair(
                new AddisonFilter(context),
                FilterType.I_SOFIA
        ));

        data.put("Ela", new Pair(
                new ElaFilter(context),
                FilterType.I_ELLA
        ));

        data.put("Madison", new Pair(
                new MadisonFilter(context),
                FilterType.I_MADISON
        ));

        data.put("Sketch", new Pair(
                new GPUImageSketchFilter(),
                FilterType.GPU_SKETCH
        ));
        data.put("Convolution3x3", new Pair(
                new jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter(),
                FilterType.THREE_X_THREE_CONVOLUTION
        ));
        data.put("Pixelation", new Pair(
                new GPUImagePixelationFilter(),
                FilterType.PIXELATION
        ));
        data.put("ColorInvert", new Pair(
                new jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter(),
                FilterType.INVERT
        ));

        data.put("Brightness", new Pair(
                new GPUImageBrightnessFilter(1.0f),
                FilterType.BRIGHTNESS
        ));

        data.put("Blend Overlay", new Pair(
                new GPUImageOverlayBlendFilter(),
                FilterType.BLEND_OVERLAY
        ));
        data.put("Temperature", new Pair(
                new GPUImageWhiteBalanceFilter(5000.0f, 0.0f),
                FilterType.WHITE_BALANCE
        ));

        data.put("Vignette", new Pair(
                new GPUImageVignetteFilter(
                        new PointF(0.5f, 0.5f),
                        new float[]{0.0f, 0.0f, 0.0f}, 0.3f, 0.75f),
                FilterType.VIGNETTE
        ));

        // The HashMap has been populated with filters.
        // Create the filter models with the loaded filters.
        filterModels = new ArrayList<>();

        // Neutral is always added first, so it is row 0, matching the scroll listener and the
        // position check in onModelSelected.
        FilterModel neutralModel = new FilterModel(
                "Neutral", new EmmaFilter(context), FilterType.I_NEUTRAL
        );


        filterModels.add(neutralModel);

        // With no name list every entry is added, in HashMap iteration order, which is not the
        // order of the put calls above.
        if (filters == null) {
            for (Map.Entry<String, Pair<GPUImageFilter, FilterType>> entry :
                    data.entrySet()) {

                Pair<GPUImageFilter, FilterType> pair = entry.getValue();
                GPUImageFilter filter = pair.first;
                FilterType type = pair.second;
                FilterModel filterModel = new FilterModel(
                        entry.getKey(), filter, type
                );

                filterModels.add(filterModel);
            }
        } else {
            // Names are added in the given order; unknown names are skipped, and a repeated name
            // adds another model sharing the same filter object.
            for (String filterName : filters) {
                // Obter a referência do filtro (Pair) a partir do HashMap
                Pair<GPUImageFilter, FilterType> pair = data.get(filterName);
                if (pair != null) {
                    // Se o filtro existir no HashMap, adiciona ao filterModels
                    FilterModel filterModel = new FilterModel(
                            filterName, pair.first, pair.second
                    );
                    filterModels.add(filterModel);
                }
            }
        }
    }

    private void setAdapterSelection(int position) {
        filterAdapter.setSelectedIndex(position);
    }

    /**
     * Snaps to the start of the previous column; with columnWidth 240 and offset 500,
     * columnOrdinal is 2, expectedOffset 240 and dx -260. Needs onImageLoaded first: until then
     * columnWidth is 0 and the integer division throws ArithmeticException.
     */
    private void scrollLeft() {
        int offset = filterList.computeHorizontalScrollOffset();
        int columnOrdinal = offset / columnWidth;
        int expectedOffset = (columnOrdinal - 1) * columnWidth;
        int dx = expectedOffset - offset;
        filterList.smoothScrollBy(dx, 0);
    }

    /**
     * Scrolls so the strip's right edge lands on the next column boundary; with elementWidth 1080
     * and columnWidth 240, remain is 120, and offset 500 gives dx (220 + 120) % 240 = 100, leaving
     * the right edge at 1680 = 7 × 240.
     */
    private void scrollRight() {
        int remain = columnWidth - (elementWidth % columnWidth);
        int offset = filterList.computeHorizontalScrollOffset();
        int columnOrdinal = offset / columnWidth;
        int expectedOffset = (columnOrdinal + 1) * columnWidth;
        int dx = expectedOffset - offset;
        dx = (dx + remain) % columnWidth;

        // A result of 0 means the right edge is already on a boundary, as at offset 600; a full
        // column is added so the tap still moves to 1920.
        if (dx <= 0) {
            dx += columnWidth;
        }
        filterList.smoothScrollBy(dx, 0);
    }

    @Override
    public void onClick(View view) {
        // Any view other than the two arrows is ignored.
        switch (view.getId()) {
            case R.id.iv_arrow_left_filters:
                scrollLeft();
                break;
            case R.id.iv_arrow_right_filters:
                scrollRight();
                break;
        }
    }
}
