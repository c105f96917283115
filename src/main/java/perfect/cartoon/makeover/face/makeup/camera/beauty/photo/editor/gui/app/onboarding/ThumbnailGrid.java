/*
 * Rebuilds a GridLayout with one centre-cropped square ImageView per entry of the
 * premium_thumbnails array, all sharing the given click listener. Square size comes from the
 * screen width and the grid's column count.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.app.onboarding;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;

/**
 * Fills the paywall's grid with thumbnails of the premium features; a tap on one goes to the
 * given listener.
 */
public class ThumbnailGrid {

    public static void populateThumbnails(Context context, GridLayout grid, View.OnClickListener listener) {
        // Clears earlier children so a repeated call does not add a second set of thumbnails.
        grid.removeAllViews();
        TypedArray thumbnails = context.getResources().obtainTypedArray(R.array.premium_thumbnails);
        // Floors the column count at 1, so the divisor below is at least 2 and never zero or
        // negative.
        int columns = Math.max(1, grid.getColumnCount());
        // Reserves one extra column's width as slack; for example a 1080 px wide screen with 3
        // columns gives 270 px squares, 810 px in total.
        int size = context.getResources().getDisplayMetrics().widthPixels / (columns + 1);
        for (int i = 0; i < thumbnails.length(); i++) {
            ImageView thumbnail = new ImageView(context);
            // An entry that is not a resource id yields the default 0.
            thumbnail.setImageResource(thumbnails.getResourceId(i, 0));
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
            thumbnail.setOnClickListener(listener);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            grid.addView(thumbnail, params);
        }
        // Recycled only after the loop, because the ids are read from it inside the loop.
        thumbnails.recycle();
    }
}
