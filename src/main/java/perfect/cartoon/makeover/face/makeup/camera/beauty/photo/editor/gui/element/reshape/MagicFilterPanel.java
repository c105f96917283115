/*
 * Builds a horizontal list of filter items from two resource arrays, all switched on at the start,
 * and lets the user toggle them. After each toggle the full on/off set goes to the FlagsListener
 * as a boolean array. Optional arrow buttons step the list by one column, using the adapter's
 * element height as the column size. setup must run after construction and before any click or
 * selection, because it creates the items and the adapter.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.reshape;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.adapter.MagicFilterAdapter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.HorizontalRecyclerView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.FlagsListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.ItemSelectListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.MagicFilterItem;

public class MagicFilterPanel implements ItemSelectListener, View.OnClickListener {
    private HorizontalRecyclerView recyclerView;
    private ArrayList<MagicFilterItem> items;
    private Context context;
    private WindowManager windowManager;
    private MagicFilterAdapter adapter;
    private FlagsListener flagsListener;

    /**
     * When false, the arrow views never get click listeners.
     */
    private boolean arrowsEnabled;

    private ImageView leftArrow;
    private ImageView rightArrow;

    public MagicFilterPanel(Context context, WindowManager windowManager, HorizontalRecyclerView recyclerView, FlagsListener flagsListener,
                            ImageView leftArrow, ImageView rightArrow, boolean arrowsEnabled) {
        this.context = context;
        this.windowManager = windowManager;
        this.recyclerView = recyclerView;
        this.flagsListener = flagsListener;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
        this.arrowsEnabled = arrowsEnabled;
    }

    /**
     * Moves back to the column boundary before the current one. With element height 100 and offset
     * 250, 250/100 is 2 and (2-1)*100 is 100, so delta is 100-250 = -150.
     */
    private void scrollLeft(){
        int offset = recyclerView.computeHorizontalScrollOffset();
        int delta = (offset/adapter.getElementHeight() - 1)*adapter.getElementHeight() - offset;
        recyclerView.smoothScrollBy(delta, 0);
    }

    private void scrollRight(){
        // space is how far the element width falls short of a whole multiple of the element
        // height; for height 100 and width 250 it is 100-50 = 50.
        int space = adapter.getElementHeight() - adapter.getElementWidth() % adapter.getElementHeight();

        int offset = recyclerView.computeHorizontalScrollOffset();
        int columnOrdinal = offset/adapter.getElementHeight();
        // For height 100, width 250 and offset 120, column 1 gives (200-120+50)%100 = 30. A result
        // of 0, as at offset 150, becomes a full step of 100, so a click always moves the list.
        int delta = ((columnOrdinal+1)*adapter.getElementHeight() - offset + space)%adapter.getElementHeight();
        if (delta <= 0) delta += adapter.getElementHeight();
        recyclerView.smoothScrollBy(delta, 0);
    }

    public void setup(){
        TypedArray icons = context.getResources().obtainTypedArray(R.array.magicFilterIcons);
        TypedArray labels = context.getResources().obtainTypedArray(R.array.magicFilterLabels);

        items = new ArrayList<>();

        for (int i = 0; i <icons.length(); i++) {
            MagicFilterItem item = new MagicFilterItem(context.getString(labels.getResourceId(i, 0)), icons.getResourceId(i, 0));
            // Every filter starts enabled, so the first tap on an item turns it off.
            item.selected = true;
            items.add(item);
        }
        adapter = new MagicFilterAdapter(context, windowManager, items, this, recyclerView);
        recyclerView.setAdapter(adapter);

        if (arrowsEnabled) {
            leftArrow.setOnClickListener(this);
            rightArrow.setOnClickListener(this);
        }

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        icons.recycle();
        labels.recycle();
    }

    @Override
    public void onClick(View v) {
        // The arrows are told apart by view id, so the arrow views must carry iv_arrow_left and
        // iv_arrow_right.
        switch (v.getId()) {
            case R.id.iv_arrow_left : {
                scrollLeft();
                break;
            }
            case R.id.iv_arrow_right : {
                scrollRight();
                break;
            }
        }
    }

    @Override
    public void onItemSelected(View view, int position) {
        // Flips only the tapped item, then redraws the whole list and builds a fresh flag array in
        // item order, so the listener gets the complete state rather than just the change.
        items.get(position).selected = !items.get(position).selected;
        adapter.notifyDataSetChanged();
        if (this.flagsListener != null) {
            boolean[] flags = new boolean[items.size()];
            for (int i = 0; i < flags.length; i++) {
                flags[i] = items.get(i).selected;
            }
            this.flagsListener.onFlagsChanged(flags);
        }
    }

}
