package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.ImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.DetailToolsBar;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;

/**
 * The photo view of the editor: the photo fitted in the view (zoom 1), pinch-zoomed up to the
 * maximum zoom and panned while zoomed. With a tool set, one-finger touches go to the tool in
 * bitmap coordinates, and the finger's view position is kept in App's viewTouchPoint for the
 * trail. The saved zoom (App's zoomScale about zoomPoint, as view fractions; -1 = none) is applied
 * by refresh() unless zoomLocked.
 */
public class TouchImageView extends BaseImageViewImp {

    public interface OnZoomFinishedListener {
        void onZoomFinished();
    }

    /**
     * Relative to the fitted photo, not to bitmap pixels.
     */
    private static final float MAX_ZOOM = 3f;

    /**
     * True once the saved zoom is applied; refresh() applies it again only after this is cleared.
     */
    public boolean zoomLocked;

    private Matrix matrix;
    /**
     * normalizedScale is the zoom relative to the fitted photo, where 1 is fitted. fitScale maps
     * bitmap pixels to view pixels at zoom 1.
     */
    private float normalizedScale = 1f;
    private float fitScale = 1f;
    private float focusX = 0.5f, focusY = 0.5f;
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    /**
     * Blocks pinch and pan only; tool touches still go through.
     */
    private boolean lockMovement;
    private ImageTool tool;
    private View.OnTouchListener toolTouchListener;
    private ConstraintLayout tabBar;
    private EffectSettings filterToolsBar;
    private int drawableWidth, drawableHeight;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor compounds on each event; zoomTo clamps the result.
                zoomTo(normalizedScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    public float getCurrentZoom() {
        return normalizedScale;
    }

    public float getMaxZoom() {
        return MAX_ZOOM;
    }

    public boolean isZoomed() {
        // An exact compare works because zoomTo clamps to exactly 1 at the lower end.
        return normalizedScale != 1f;
    }

    /**
     * Width of the photo as fitted in the view at zoom 1.
     */
    public float getMatchViewWidth() {
        // For example, a 4000x3000 photo in a 1080x1920 view has fitScale 0.27 and fits as
        // 1080x810.
        return drawableWidth * fitScale;
    }

    public float getMatchViewHeight() {
        return drawableHeight * fitScale;
    }

    public int getViewWidth() {
        return getWidth();
    }

    public int getViewHeight() {
        return getHeight();
    }

    public int getDrawableWidth() {
        return drawableWidth;
    }

    public int getDrawableHeight() {
        return drawableHeight;
    }

    public int getElementWidth() {
        return getWidth();
    }

    public int getElementHeight() {
        return getHeight();
    }

    /**
     * Animates the zoom to scale about the point at (focusX, focusY), given as fractions of the
     * view, and then tells the listener.
     */
    public void setZoomAnimated(float scale, float focusX, float focusY, OnZoomFinishedListener listener) {
        // Stored first, so onZoomFinished saves this point and not an older one.
        this.focusX = focusX;
        this.focusY = focusY;
        ValueAnimator animator = ValueAnimator.ofFloat(normalizedScale, scale);
        animator.setDuration(300);
        // zoomTo scales relative to the current zoom, so each frame moves the matrix only by the
        // step since the last frame.
        animator.addUpdateListener(animation -> zoomTo((Float) animation.getAnimatedValue(), focusX * getWidth(), focusY * getHeight()));
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (listener != null) {
                    listener.onZoomFinished();
                }
            }
        });
        animator.start();
    }

    /**
     * Keeps the reached zoom as the saved zoom.
     */
    public void onZoomFinished() {
        App.getInstance().zoomScale = normalizedScale;
        App.getInstance().zoomPoint.set(focusX, focusY);
        // Stops the next refresh from applying the saved zoom on top of the current one.
        zoomLocked = true;
    }

    @Override
    public void refresh() {
        // Waits until both the view and the drawable have a size. Until then it stays unlocked, so
        // a later refresh applies the saved zoom.
        if (!zoomLocked && getWidth() > 0 && drawableWidth > 0) {
            fitMatrix();
            App app = App.getInstance();
            // A zoomScale or x of -1 means no saved zoom, and only the fit is applied.
            if (app.zoomScale > 0 && app.zoomPoint != null && app.zoomPoint.x >= 0) {
                focusX = app.zoomPoint.x;
                focusY = app.zoomPoint.y;
                // zoomTo clamps, so a saved zoom above 3 is applied as 3.
                zoomTo(app.zoomScale, focusX * getWidth(), focusY * getHeight());
            }
            zoomLocked = true;
        }
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor can call this before the fields are set, when matrix is still
        // null.
        if (matrix == null) {
            return; // called from the super constructor
        }
        int w = drawable == null ? 0 : drawable.getIntrinsicWidth();
        int h = drawable == null ? 0 : drawable.getIntrinsicHeight();
        // Refits only on a size change, so swapping in an edited bitmap of the same size keeps the
        // zoom and pan.
        if (w != drawableWidth || h != drawableHeight) {
            drawableWidth = w;
            drawableHeight = h;
            fitMatrix();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Unlocked so the saved zoom is applied again at the new size.
        zoomLocked = false;
        fitMatrix();
        refresh();
    }

    private void fitMatrix() {
        // Zoom goes back to 1 even when sizes are unknown; the matrix is then the identity.
        normalizedScale = 1f;
        matrix.reset();
        if (drawableWidth > 0 && drawableHeight > 0 && getWidth() > 0 && getHeight() > 0) {
            // In the example above, min(1080/4000, 1920/3000) is 0.27. The vertical offset is
            // (1920 - 810) / 2 = 555.
            fitScale = Math.min((float) getWidth() / drawableWidth, (float) getHeight() / drawableHeight);
            matrix.setScale(fitScale, fitScale);
            matrix.postTranslate((getWidth() - drawableWidth * fitScale) / 2f, (getHeight() - drawableHeight * fitScale) / 2f);
        }
        setImageMatrix(matrix);
    }

    /**
     * Zooms to scale (kept within 1 and the maximum zoom) about a view point.
     */
    private void zoomTo(float scale, float px, float py) {
        // For example, at zoom 2 a request for 4 becomes 3, and the matrix scales by 1.5.
        float target = Math.max(1f, Math.min(MAX_ZOOM, scale));
        float factor = target / normalizedScale;
        normalizedScale = target;
        matrix.postScale(factor, factor, px, py);
        // Scaling about a point near an edge can open a gap, which this removes.
        fixTranslation();
        setImageMatrix(matrix);
    }

    /**
     * Centres the photo along an axis where it is smaller than the view, and leaves no gap at the
     * edges where it is larger.
     */
    private void fixTranslation() {
        RectF r = new RectF(0, 0, drawableWidth, drawableHeight);
        matrix.mapRect(r);
        // At zoom 1 the fitted photo never exceeds the view, so it is centred on both axes.
        float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2f - r.left
                : r.left > 0 ? -r.left : r.right < getWidth() ? getWidth() - r.right : 0;
        float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2f - r.top
                : r.top > 0 ? -r.top : r.bottom < getHeight() ? getHeight() - r.bottom : 0;
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        if (!lockMovement) {
            // The detector sees every event, even with a tool set, so a two-finger pinch still
            // zooms.
            scaleDetector.onTouchEvent(event);
        }
        // Only one-finger events outside a pinch go to the tool; a second finger ends the tool
        // routing.
        if (toolTouchListener != null && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            // Kept in view coordinates, unlike the event passed to the tool.
            App.getInstance().viewTouchPoint.set(event.getX(), event.getY());
            Matrix inverse = new Matrix();
            // The inverse maps view points to bitmap pixels.
            matrix.invert(inverse);
            // A copy, so the original event is not transformed; it is recycled after the tool has
            // it.
            MotionEvent bitmapEvent = MotionEvent.obtain(event);
            bitmapEvent.transform(inverse);
            toolTouchListener.onTouch(this, bitmapEvent);
            bitmapEvent.recycle();
            return true;
        }
        if (!lockMovement && event.getPointerCount() == 1) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Panning needs zoom, and fixTranslation keeps the edges covered.
                    if (isZoomed()) {
                        matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                        fixTranslation();
                        setImageMatrix(matrix);
                    }
                    // Tracked at zoom 1 too, so a pan after zooming does not jump.
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
            }
        }
        // The whole gesture is consumed so that its later events keep arriving here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tool != null) {
            // Uses the same matrix, so the tool's bitmap coordinates line up with the photo.
            tool.draw(canvas, matrix);
        }
    }

    @Override
    public void setTabBar(ConstraintLayout tabBar) {
        this.tabBar = tabBar;
    }

    /**
     * Accepted; the bar is not used by this view.
     */
    @Override
    public void setDetailToolsBar(DetailToolsBar detailToolsBar) {
    }

    @Override
    public void setFilterToolsBar(EffectSettings filterToolsBar) {
        this.filterToolsBar = filterToolsBar;
    }

    @Override
    public void setLockMovement(boolean value) {
        lockMovement = value;
    }

    @Override
    public void setTool(ImageTool imageTool) {
        tool = imageTool;
        // The tool's own listener replaces any listener given through setToolTouchListener.
        toolTouchListener = imageTool == null ? null : imageTool.getTouchListener();
        invalidate();
    }

    /**
     * Accepted; the layout is not used by this view.
     */
    @Override
    public void setIntensityLayout(RelativeLayout content) {
    }

    /**
     * Accepted; the layout is not used by this view.
     */
    @Override
    public void setHorizontalSeekBarLayout(RelativeLayout horizontalSeekBarLayout) {
    }

    /**
     * Drops the tool and fits the photo again.
     */
    @Override
    public void reset() {
        setTool(null);
        // Drops the zoom but leaves zoomLocked and the saved zoom as they are.
        fitMatrix();
    }

    @Override
    public void showToolBar() {
        if (tabBar != null) {
            tabBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showFilterBar() {
        if (filterToolsBar != null) {
            filterToolsBar.show();
        }
    }

    @Override
    public void setToolTouchListener(View.OnTouchListener listener) {
        // Routes one-finger touches in bitmap coordinates even without a tool. A later setTool
        // replaces this listener.
        toolTouchListener = listener;
    }
}
