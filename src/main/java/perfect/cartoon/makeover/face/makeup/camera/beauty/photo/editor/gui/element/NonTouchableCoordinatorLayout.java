package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

/**
 * The editor's root layout: it watches every touch going to its children without taking any,
 * and reports the size of the finger that touched.
 */
public class NonTouchableCoordinatorLayout extends CoordinatorLayout {

    public interface OnFingerSizeCaughtListener {
        void onFingerSizeCaught(float fingerSize);
    }

    private OnFingerSizeCaughtListener fingerSizeListener;

    public NonTouchableCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFingerSizeCaughtListener(OnFingerSizeCaughtListener listener) {
        this.fingerSizeListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the first finger's down is reported. Devices without touch size report 0, and that
        // case is skipped. ViewGroup resets disallow-intercept on down, so the down is always seen
        // here.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && fingerSizeListener != null && ev.getTouchMajor() > 0) {
            fingerSizeListener.onFingerSizeCaught(ev.getTouchMajor());
        }
        // Always false, so every touch still reaches the child under the finger.
        return false;
    }
}
