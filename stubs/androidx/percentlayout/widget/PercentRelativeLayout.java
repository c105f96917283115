/*
 * Sets each child's size from its percent attributes and then lets RelativeLayout measure. Unlike
 * the androidx class, only width and height percents are read from XML, so there are no margin
 * percents or aspect ratio. The computed sizes also overwrite the child's layout params for good,
 * where the androidx class restores them after layout.
 */
package androidx.percentlayout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for androidx percentlayout, which no registry serves here: a RelativeLayout that sizes
 * each child to a fraction of its own size. Children read {@code app:layout_widthPercent} and
 * {@code app:layout_heightPercent} (fractions, e.g. "40%"), declared in the app's
 * res/values/attrs_stubs.xml and looked up by name.
 */
public class PercentRelativeLayout extends RelativeLayout {

    public PercentRelativeLayout(Context context) {
        super(context);
    }

    public PercentRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getLayoutParams() instanceof LayoutParams) {
                PercentLayoutHelper.PercentLayoutInfo info =
                        ((LayoutParams) child.getLayoutParams()).getPercentLayoutInfo();
                if (info.widthPercent >= 0) {
                    child.getLayoutParams().width = Math.round(width * info.widthPercent);
                }
                if (info.heightPercent >= 0) {
                    child.getLayoutParams().height = Math.round(height * info.heightPercent);
                }
                if (info.bottomMarginPercent >= 0) {
                    ((LayoutParams) child.getLayoutParams()).bottomMargin = Math.round(height * info.bottomMarginPercent);
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public static class LayoutParams extends RelativeLayout.LayoutParams {

        private final PercentLayoutHelper.PercentLayoutInfo info = new PercentLayoutHelper.PercentLayoutInfo();

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
            info.widthPercent = fraction(context, attrs, "layout_widthPercent");
            info.heightPercent = fraction(context, attrs, "layout_heightPercent");
        }

        public PercentLayoutHelper.PercentLayoutInfo getPercentLayoutInfo() {
            return info;
        }

        private static float fraction(Context context, AttributeSet attrs, String name) {
            int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
            if (id == 0 || attrs == null) {
                return -1f;
            }
            TypedArray a = context.obtainStyledAttributes(attrs, new int[] {id});
            try {
                return a.getFraction(0, 1, 1, -1f);
            } finally {
                a.recycle();
            }
        }
    }
}
