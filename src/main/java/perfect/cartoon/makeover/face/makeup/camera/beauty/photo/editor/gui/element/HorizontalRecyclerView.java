/*
 * A RecyclerView that installs a horizontal, non-reversed LinearLayoutManager in its constructor
 * and reports its own laid-out width and height as the element size.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A horizontal strip: installs its own horizontal LinearLayoutManager; its element size is the
 * laid-out size of the strip.
 */
public class HorizontalRecyclerView extends RecyclerView {

    public HorizontalRecyclerView(Context context) {
        // The shorter constructors delegate down the chain so the layout manager is set in one
        // place.
        this(context, null);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Set after super returns, this replaces any layout manager RecyclerView built from XML
        // attributes.
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Both sizes are 0 until the first layout pass.
     */
    public int getElementWidth() {
        return getWidth();
    }

    public int getElementHeight() {
        return getHeight();
    }
}
