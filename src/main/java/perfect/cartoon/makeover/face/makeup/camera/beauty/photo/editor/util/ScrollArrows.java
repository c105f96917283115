package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollArrows {

    /**
     * Shows each arrow only while the list can still scroll that way; a hidden arrow keeps its
     * place in the layout.
     */
    public static void updateArrows(RecyclerView list, ImageView left, ImageView right) {
        left.setVisibility(list.canScrollHorizontally(-1) ? View.VISIBLE : View.INVISIBLE);
        right.setVisibility(list.canScrollHorizontally(1) ? View.VISIBLE : View.INVISIBLE);
    }
}
