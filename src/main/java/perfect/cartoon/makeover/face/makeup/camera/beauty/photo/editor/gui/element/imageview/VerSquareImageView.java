/*
 * Image view that sets its measured width equal to its measured height, so it lays out as a square
 * sized by the vertical space it gets.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class VerSquareImageView extends AppCompatImageView {

    public VerSquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int newWidth, newHeight = getMeasuredHeight();
        // The width spec is not consulted here: a measured height of 240 yields 240 by 240 even if
        // the parent offered less width.
        newWidth = newHeight;
        this.setMeasuredDimension(newWidth, newHeight);
    }

    public VerSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
