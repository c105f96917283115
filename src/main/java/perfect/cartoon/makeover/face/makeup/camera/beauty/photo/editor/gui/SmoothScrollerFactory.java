/*
 * Builds LinearSmoothScroller instances whose snap preference is SNAP_TO_START on both axes, so
 * the target item ends aligned with the list's start edge instead of the default minimal scroll
 * that merely brings it into view.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Smooth scrollers that bring the target item to the start of the list.
 */
public class SmoothScrollerFactory {

    /**
     * To run it, set its target position and pass it to the layout manager's startSmoothScroll.
     */
    public static RecyclerView.SmoothScroller createSmoothScroller(Context context, LinearLayoutManager layoutManager) {
        return new LinearSmoothScroller(context) {
            @Override
            protected int getHorizontalSnapPreference() {
                // Both axes are overridden, so the start alignment holds whether the list is
                // horizontal or vertical.
                return SNAP_TO_START;
            }

            @Override
            protected int getVerticalSnapPreference() {
                return SNAP_TO_START;
            }
        };
    }
}
