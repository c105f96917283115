/*
 * Image view that sets its measured height equal to its measured width, so it lays out as a square
 * sized by the horizontal space it gets.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class HorSquareImageView extends AppCompatImageView {

    public HorSquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super must measure first so the width read next comes from this pass; for example, a
        // measured width of 300 gives a 300 by 300 view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int newWidth = getMeasuredWidth(), newHeight;

        newHeight = newWidth;  // to make the ImageView have squared width (equal to width after scaling with its width).

        this.setMeasuredDimension(newWidth, newHeight);
    }

    public HorSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorSquareImageView (Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
