package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import timber.log.Timber;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter.ColorAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter.FilterDetailAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter.TextButtonAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.ItemClickListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.BeautyTabItem;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.ImageItem;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.TextButtonItem;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ByteTable;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ScrollArrows;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern.TagInfo;

public class ItemPanel implements ItemClickListener, View.OnClickListener
{
    private EffectType toolsType;

    // context and window manager
    private Context context;
    private WindowManager windowManager;

    // arraylists for selector
    private ArrayList<BeautyTabItem> colorItems;
    private ArrayList<ImageItem> filterItems;
    private ArrayList<TextButtonItem> textItems;

    // selected (clicked) resources
    private int selectedFilter = -1;
    private int selectedText = 0;

    // color values
    private int footerClickedColor;
    private int footerUnclickedColor = -1;

    // recycler and adapters
    private HorizontalRecyclerView recycler;
    private TextButtonAdapter textAdapter;
    private ColorAdapter colorAdapter;
    private FilterDetailAdapter filterAdapter;

    // listener notified of item clicks
    private ItemClickListener listener;

    private boolean arrowsEnabled;
    private boolean recyclerEnabled = true;
    private int mode = 0;

    // ui elements
    private ImageView arrowLeft;
    private ImageView arrowRight;

    public ItemPanel(Context context, WindowManager windowManager, EffectType toolsType, ItemClickListener listener, HorizontalRecyclerView recyclerView, ImageView arrowLeft, ImageView arrowRight, boolean bArrowControl)
    {
        // create arraylists for selector items
        this.context = context;
        this.windowManager = windowManager;
        this.toolsType = toolsType;
        colorItems = new ArrayList<>();
        filterItems = new ArrayList<>();
        textItems = new ArrayList<>();

        // recycler and arrow view
        this.recycler = recyclerView;
        this.arrowLeft = arrowLeft;
        this.arrowRight = arrowRight;
        this.arrowsEnabled = bArrowControl;

        Timber.d("toolsType %s, bArrowControl %s", toolsType, bArrowControl);

        // set arrow click listeners
        if(bArrowControl)
        {
            this.arrowLeft.setOnClickListener(this);
            this.arrowRight.setOnClickListener(this);
        }
        else
        {
            hideArrows();
        }

        // save the listener
        this.listener = listener;

        // set item scroll listener
        this.recycler.addOnScrollListener(new RecyclerView.OnScrollListener(){
            // The arrows are only updated once a filter adapter exists; before that the arrow
            // state would have no item size to go by.
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                if (filterAdapter == null)
                {
                    return;
                }
                ScrollArrows.updateArrows(recyclerView, arrowLeft, arrowRight);
            }
        });

    }

    private void scrollLeft()
    {
        int offset = recycler.computeHorizontalScrollOffset();

        // get amount to scroll - find the left border of the current item and subtract the offset
        int amountToScroll = ((offset/filterAdapter.getElementHeight()  - 1) * filterAdapter.getElementHeight()) - offset;

        recycler.smoothScrollBy(amountToScroll, 0);

    }


    private void scrollRight()
    {
        // The right arrow scrolls by the gap to the next item's left border plus the slack left
        // because the element width is not a whole number of items; the element height serves as
        // the item pitch.
        int extra = filterAdapter.getElementHeight() - (filterAdapter.getElementWidth() % filterAdapter.getElementHeight());
        int offset = recycler.computeHorizontalScrollOffset();

        // get amount to scroll - find the left border of the next item and subtract the offset
        int amountToScroll = ((offset/filterAdapter.getElementHeight()  + 1) * filterAdapter.getElementHeight()) - offset + extra;

        // modulus prevents more than one item scroll at a time, and amountToScroll is kept above zero
        amountToScroll = amountToScroll % filterAdapter.getElementHeight();
        if(amountToScroll <= 0) amountToScroll += filterAdapter.getElementHeight();

        recycler.smoothScrollBy(amountToScroll, 0);
    }


    private void showArrows()
    {
        arrowLeft.setVisibility(View.VISIBLE);
        arrowRight.setVisibility(View.VISIBLE);
    }

    public void hideArrows()
    {
        arrowLeft.setVisibility(View.INVISIBLE);
        arrowRight.setVisibility(View.INVISIBLE);
    }


    public void showColorItems()
    {
        // get color values
        footerClickedColor = ContextCompat.getColor(context, R.color.footerClickedButton);
        footerUnclickedColor = ContextCompat.getColor(context, R.color.footerUnclickedButton);

        // get array of colors
        TypedArray array = context.getResources().obtainTypedArray(R.array.lipColorMatte);
        for (int i = 0; i < array.length(); i++)
        {
            int color = array.getResourceId(i, 0);

            colorItems.add(new BeautyTabItem(color, null, null));
        }
        array.recycle();

        // create the adapter and pass to recycler
        colorAdapter = new ColorAdapter(context, windowManager,this, colorItems, 0, footerClickedColor, footerUnclickedColor);
        recycler.setAdapter(colorAdapter);
        colorAdapter.notifyDataSetChanged();
    }


    public void showRecycler()
    {

        if(!recyclerEnabled) return;

        // update the buttons
        recycler.setVisibility(View.VISIBLE);
    }

    public void updateArrows()
    {
        ScrollArrows.updateArrows(recycler, arrowLeft, arrowRight);
    }


    @Override
    public void onClick(View v)
    {
        // A scroll that throws, for instance before any filter adapter is set, hides both arrows
        // instead of leaving dead controls visible.
        switch(v.getId())
        {
            // scroll the recycler left
            case R.id.iv_arrow_left:
                try
                {
                    scrollLeft();
                }
                catch(Exception e)
                {
                    Timber.e(e);
                    hideArrows();
                }
                break;

            // scroll recycler right
            case R.id.iv_arrow_right:
                try
                {
                    scrollRight();
                }
                catch(Exception e)
                {
                    Timber.e(e);
                    hideArrows();
                }
                break;

        }
    }

    public void setFilterItems(ArrayList<Bitmap> images, int dir)
    {
        // get color values
        footerClickedColor = ContextCompat.getColor(context, R.color.footerClickedButton);
        footerUnclickedColor = ContextCompat.getColor(context, R.color.footerUnclickedButton);

        // create arraylist of filter items
        filterItems.clear();
        for (int i = 0; i < images.size(); i++)
        {
            filterItems.add(new ImageItem(images.get(i), null, null));
        }

        // create the adapter and pass to recycler
        if(dir == 1 || dir == 2)
        {
            mode = 1;

            filterAdapter = new FilterDetailAdapter(context, windowManager,this, filterItems, selectedFilter, footerClickedColor, footerUnclickedColor, false, (toolsType != EffectType.LIP_COLOR), recycler);
            recycler.setAdapter(filterAdapter);
            filterAdapter.notifyDataSetChanged();
        }
        // The jump back to a saved position only happens when both selections are set; mode 1 and
        // 2 both restore selectedFilter.
        if(selectedFilter != -1 && selectedText != -1)
        {
            switch (mode)
            {
                case 1:
                case 2:
                    recycler.scrollToPosition(selectedFilter);
                    break;
                case 3:
                    recycler.scrollToPosition(selectedText);
                    break;
            }
        }

        // Arrows are shown only for more than ten items. This reads filterAdapter, so it needs a
        // filter adapter to have been built at least once.
        if(arrowsEnabled)
        {
            // show the arrows
            if (filterAdapter.getItemCount() > 10)
            {
                showArrows();
            }
            else
            {
                hideArrows();
            }
        }
    }

    /**
     * on action selected we will scroll so item is at left position and then notify the listener
     *
     * @param view view of the item
     * @param position position of item in list
     */
    @Override
    public void onActionClick(View view, int position)
    {
        if(view == null) return;

        // get offsets of view that was clicked
        int offset = recycler.computeHorizontalScrollOffset();
        int elementWidth = filterAdapter.getElementHeight();

        // get amount to scroll - find the left border of the current item and subtract the offset
        int amountToScroll = ((position - 1) * elementWidth) - offset;

        recycler.smoothScrollBy(amountToScroll, 0);

        // remember the selection for the current mode
        if(mode == 1)
        {
            selectedFilter = position;
        }
        else if(mode == 2)
        {
            selectedText = position;
        }

        // update selections
        for (int i = 0; i < filterItems.size(); i++)
        {
            filterAdapter.updateSelection(i, false);
        }
        filterAdapter.updateSelection(position, true);

        // see if listener should be called
        if (listener != null)
        {
            listener.onActionClick(view, position);
        }

    }

    @Override
    public void onTextureClick(View view, int position)
    {
        if(view == null) return;

        // get offsets of view that was clicked
        int offset = recycler.computeHorizontalScrollOffset();
        int elementWidth = textAdapter.getElementHeight();

        // get amount to scroll - find the left border of the current item and subtract the offset
        int amountToScroll = ((position - 1) * elementWidth) - offset;

        recycler.smoothScrollBy(amountToScroll, 0);

        // remember the text selection
        selectedText = position;

        // update selections
        for (int i = 0; i < textItems.size(); i++)
        {
            textAdapter.setSelected(i, false);
        }
        textAdapter.setSelected(position, true);

        // see if listener should be called
        if (listener != null)
        {
            // Text clicks are forwarded as onActionClick, not onTextureClick, so the listener
            // handles both kinds the same way.
            listener.onActionClick(view, position);
        }

    }

    public void setTextSelection(int position)
    {
        selectedText = position;
    }

    /**
     * set or refresh the text items
     *
     * @param images arraylsit of item images
     */
    public void setTextItems(ArrayList<Bitmap> images, ArrayList<String> names)
    {
        // get color values
        footerClickedColor = ContextCompat.getColor(context, R.color.footerClickedButton);
        footerUnclickedColor = ContextCompat.getColor(context, R.color.footerUnclickedButton);

        // create arraylist of text items
        textItems.clear();
        // names must have at least as many entries as images, or names.get throws.
        for (int i = 0; i < images.size(); i++)
        {
            textItems.add(new TextButtonItem(images.get(i), names.get(i), null, null));
        }

        // create the adapter and pass to recycler
        mode = 2;
        textAdapter = new TextButtonAdapter(context, windowManager,this, textItems, selectedText, footerClickedColor, footerUnclickedColor, false, true, recycler);
        recycler.setAdapter(textAdapter);
        textAdapter.notifyDataSetChanged();

        // Text items (mode 2) go back to the saved text selection.
        if(selectedText != -1)
        {
            switch (mode)
            {
                case 1:
                    recycler.scrollToPosition(selectedFilter);
                    break;
                case 2:
                case 3:
                    recycler.scrollToPosition(selectedText);
                    break;
            }
        }

        if(arrowsEnabled)
        {
            // show the arrows
            if (textAdapter.getItemCount() > 10)
            {
                showArrows();
            }
            else
            {
                hideArrows();
            }
        }
    }

    public void setCustomColors(ArrayList<TagInfo> colorData)
    {
        // get color values
        footerClickedColor = ContextCompat.getColor(context, R.color.footerClickedButton);
        footerUnclickedColor = ContextCompat.getColor(context, R.color.footerUnclickedButton);

        // clear buttons
        filterItems.clear();

        // add custom icon
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_custom_color);
        Bitmap iconBitmap = ByteTable.toBitmap(drawable);
        filterItems.add(new ImageItem(iconBitmap, null, null));

        // The loop starts at 1 because slot 0 holds the custom color icon, so colorData entry 0 is
        // never drawn.
        for(int i = 1; i < colorData.size(); i++)
        {
            // Each swatch is a 200x200 bitmap holding a filled circle of radius 100 centred at
            // (100, 100), touching all four edges.
            Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(colorData.get(i).getColorValue());
            paint.setStyle(Paint.Style.FILL);

            canvas.drawCircle(100.0f, 100.0f, 100.0f, paint);

            filterItems.add(new ImageItem(bitmap, null, null));
        }

        // create the adapter and pass to recycler
        filterAdapter = new FilterDetailAdapter(context, windowManager,this, filterItems, selectedText, footerClickedColor, footerUnclickedColor, true, false, recycler);
        recycler.setAdapter(filterAdapter);
        filterAdapter.notifyDataSetChanged();

        // update mode
        mode = 2;
        recycler.scrollToPosition(selectedText);

        if(arrowsEnabled)
        {
            // show the arrows
            if (filterAdapter.getItemCount() > 10)
            {
                showArrows();
            }
            else
            {
                hideArrows();
            }
        }
    }

    public void hide()
    {
        recycler.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(View view, int position)
    {
        if(view == null) return;

        // get offsets of view that was clicked
        int offset = recycler.computeHorizontalScrollOffset();
        // Color clicks assume showColorItems has already built colorAdapter.
        int elementWidth = colorAdapter.getElementHeight();

        // get amount to scroll - find the left border of the current item and subtract the offset
        int amountToScroll = ((position - 1) * elementWidth) - offset;

        recycler.smoothScrollBy(amountToScroll, 0);

        // update selections
        for (int i = 0; i < colorItems.size(); i++)
        {
            colorAdapter.updateSelection(i, false);
        }
        colorAdapter.updateSelection(position, true);

        // see if listener should be called
        if (listener != null)
        {
            listener.onItemClick(view, position);
        }
    }

    public void setFilterSelection(int position)
    {
        selectedFilter = position;
    }
}
