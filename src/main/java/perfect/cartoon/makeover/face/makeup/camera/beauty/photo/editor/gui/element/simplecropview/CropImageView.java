/*
 * Keeps a crop frame, in view pixels, over the rectangle where the fitted drawable is drawn, and
 * lets the user move and resize it by touch. updateImageRect recomputes that image rectangle from
 * the drawable's size and the image matrix. From it, fitFrame derives the largest centred frame of
 * the crop mode's ratio, which is applied when a drawable is set, when the layout changes and,
 * animated, when the mode changes. On down, touch events pick a corner or the interior, and on
 * move they reshape frame; onDraw dims everything outside it. getCropRect maps the frame to bitmap
 * pixels, and saved state carries it as image fractions that are applied at the next changed
 * layout.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.simplecropview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.simplecropview.animation.AnimationDriver;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.simplecropview.animation.AnimationListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.simplecropview.animation.InterpolatedAnimator;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.simplecropview.animation.ScheduledAnimator;

/**
 * A crop frame over the fitted photo. The frame keeps the ratio of its CropMode (none: the whole
 * photo, free), can be dragged and resized by its corners, and is read back in bitmap pixels.
 */
public class CropImageView extends ImageView {

    /**
     * Each mode is a width:height ratio; fitFrame and resizeFrame divide by both parts, so neither
     * may be zero.
     */
    public enum CropMode {
        RATIO_1_1(1, 1), RATIO_2_3(2, 3), RATIO_3_2(3, 2), RATIO_4_3(4, 3), RATIO_16_9(16, 9),
        RATIO_9_16(9, 16), RATIO_3_4(3, 4), RATIO_4_5(4, 5), RATIO_5_4(5, 4),
        RATIO_1200_630(1200, 630), RATIO_853_1280(853, 1280), RATIO_1024_512(1024, 512);

        final int ratioX;
        final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    public enum ShowMode {
        SHOW_ALWAYS, NOT_SHOW
    }

    /**
     * Null means free cropping: fitFrame then returns the whole image, and resizeFrame lets width
     * and height change independently.
     */
    private CropMode cropMode;
    private ShowMode guideShowMode = ShowMode.SHOW_ALWAYS;
    private ShowMode handleShowMode = ShowMode.SHOW_ALWAYS;
    /**
     * Crop frame in view coordinates, kept inside imageRect by fitFrame, the drag clamp and
     * resizeFrame; while it is empty, nothing is drawn and touches are ignored.
     */
    private final RectF frame = new RectF();
    /**
     * Where the drawable is drawn, in view coordinates including padding; it is only current after
     * updateImageRect has returned true.
     */
    private final RectF imageRect = new RectF();
    private float touchRadius;
    private int minFrameSize;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final AnimationDriver animator;
    private float lastX, lastY;
    private int touchArea; // 0 none, 1 inside, 2..5 corners lt, rt, lb, rb
    // frame to restore (fractions of the image) once the view is laid out again
    private RectF pendingFrame;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = getResources().getDisplayMetrics().density;
        // Corner hit radius and minimum frame side scale with screen density; at density 2 they
        // are 48 px and 100 px.
        touchRadius = 24 * density;
        minFrameSize = (int) (50 * density);
        // One of two animation drivers is picked by platform level, and both are given the same
        // decelerating interpolator.
        animator = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new InterpolatedAnimator(new DecelerateInterpolator())
                : new ScheduledAnimator(new DecelerateInterpolator());
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        // Without a drawable or a laid-out size, only the mode is stored; the next
        // setImageDrawable or changed onLayout fits the frame to it.
        if (!updateImageRect()) {
            return;
        }
        // The start is copied because frame itself is rewritten on every animation update.
        final RectF from = new RectF(frame);
        final RectF to = fitFrame();
        animator.setListener(new AnimationListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onUpdate(float progress) {
                // Each edge moves linearly with progress; a left edge going from 10 to 50 sits at
                // 30 when progress is 0.5.
                frame.set(from.left + (to.left - from.left) * progress, from.top + (to.top - from.top) * progress,
                        from.right + (to.right - from.right) * progress, from.bottom + (to.bottom - from.bottom) * progress);
                invalidate();
            }

            @Override
            public void onEnd() {
                // Ends on the exact target, whatever progress the last update carried.
                frame.set(to);
                invalidate();
            }
        });
        animator.start(150);
    }

    /**
     * The frame in the pixels of a bitmap of the given size shown fitted in this view.
     */
    public Rect getCropRect(int bitmapWidth, int bitmapHeight) {
        // Without a usable image rectangle, the whole bitmap is returned.
        if (!updateImageRect() || imageRect.width() <= 0 || imageRect.height() <= 0) {
            return new Rect(0, 0, bitmapWidth, bitmapHeight);
        }
        // Scale from view pixels to bitmap pixels, per axis: with imageRect 200 wide at left 10
        // and a 1000-pixel-wide bitmap, sx is 5, so a frame left of 30 maps to (30 - 10) * 5 =
        // 100.
        float sx = bitmapWidth / imageRect.width();
        float sy = bitmapHeight / imageRect.height();
        // Each edge is rounded and then clamped to the bitmap, so rounding cannot push the rect
        // past its border.
        int left = Math.max(0, Math.round((frame.left - imageRect.left) * sx));
        int top = Math.max(0, Math.round((frame.top - imageRect.top) * sy));
        int right = Math.min(bitmapWidth, Math.round((frame.right - imageRect.left) * sx));
        int bottom = Math.min(bitmapHeight, Math.round((frame.bottom - imageRect.top) * sy));
        return new Rect(left, top, right, bottom);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The old frame is dropped; if the view has no size yet, it stays empty until onLayout
        // fits it.
        frame.setEmpty();
        if (updateImageRect()) {
            frame.set(fitFrame());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a changed layout refits, so layouts that keep the same bounds leave the user's
        // frame alone.
        if (changed && updateImageRect()) {
            if (pendingFrame != null) {
                // Saved fractions become view pixels: fraction 0.25 on an image rect at left 10
                // and 200 wide gives 10 + 0.25 * 200 = 60.
                frame.set(imageRect.left + pendingFrame.left * imageRect.width(), imageRect.top + pendingFrame.top * imageRect.height(),
                        imageRect.left + pendingFrame.right * imageRect.width(), imageRect.top + pendingFrame.bottom * imageRect.height());
                // Cleared so that later layout changes fit a fresh frame instead.
                pendingFrame = null;
            } else {
                frame.set(fitFrame());
            }
        }
    }

    /**
     * The fitted image rectangle in view coordinates; false while there is no image or no size.
     */
    private boolean updateImageRect() {
        Drawable d = getDrawable();
        // A non-positive intrinsic width means the drawable has no size to fit.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0) {
            return false;
        }
        imageRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The image matrix holds the fit-centre scale and offset; ImageView draws it inside the
        // padding, hence the extra offset.
        getImageMatrix().mapRect(imageRect);
        imageRect.offset(getPaddingLeft(), getPaddingTop());
        return true;
    }

    /**
     * The largest frame of the crop mode's ratio centred in the image (the whole image if none).
     */
    private RectF fitFrame() {
        if (cropMode == null) {
            return new RectF(imageRect);
        }
        // Starts from the full image width and shrinks only if the height overflows: on a 300x400
        // image, 16:9 gives 300x168.75, while 9:16 would need 533.3 tall, so h becomes 400 and w
        // 225.
        float w = imageRect.width();
        float h = w * cropMode.ratioY / cropMode.ratioX;
        if (h > imageRect.height()) {
            h = imageRect.height();
            w = h * cropMode.ratioX / cropMode.ratioY;
        }
        float cx = imageRect.centerX(), cy = imageRect.centerY();
        return new RectF(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame.isEmpty()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        // Four bands dim the image outside the frame: full-width strips above and below, then left
        // and right strips only between the frame's top and bottom, so no area is darkened twice.
        paint.setColor(0xBB000000);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, paint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, paint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        canvas.drawRect(frame, paint);
        if (guideShowMode == ShowMode.SHOW_ALWAYS) {
            paint.setStrokeWidth(1);
            // Draws the two guide lines at one and two thirds in each direction.
            for (int i = 1; i < 3; i++) {
                float x = frame.left + frame.width() * i / 3, y = frame.top + frame.height() * i / 3;
                canvas.drawLine(x, frame.top, x, frame.bottom, paint);
                canvas.drawLine(frame.left, y, frame.right, y, paint);
            }
        }
        if (handleShowMode == ShowMode.SHOW_ALWAYS) {
            paint.setStyle(Paint.Style.FILL);
            // Handle dots are a third of the touch radius, so the hit area stays larger than what
            // is drawn.
            float r = touchRadius / 3;
            canvas.drawCircle(frame.left, frame.top, r, paint);
            canvas.drawCircle(frame.right, frame.top, r, paint);
            canvas.drawCircle(frame.left, frame.bottom, r, paint);
            canvas.drawCircle(frame.right, frame.bottom, r, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when disabled or with no frame lets the gesture go to other views.
        if (!isEnabled() || frame.isEmpty()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Corners are tested before the interior, so a touch within the radius of a corner
                // resizes even when it also lies inside the frame.
                touchArea = near(x, y, frame.left, frame.top) ? 2 : near(x, y, frame.right, frame.top) ? 3
                        : near(x, y, frame.left, frame.bottom) ? 4 : near(x, y, frame.right, frame.bottom) ? 5
                        : frame.contains(x, y) ? 1 : 0;
                lastX = x;
                lastY = y;
                // Returning false on a miss gives up the rest of the gesture, so later moves are
                // not delivered here.
                return touchArea != 0;
            case MotionEvent.ACTION_MOVE:
                if (touchArea == 1) {
                    // The step is clamped so no edge leaves imageRect: with the left edge 5 px
                    // from the image border, a drag of -20 moves by only -5.
                    float dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, x - lastX));
                    float dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, y - lastY));
                    frame.offset(dx, dy);
                } else if (touchArea > 1) {
                    resizeFrame(x, y);
                }
                // The last position is updated on every move, so each step is a delta from the
                // previous event.
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            default:
                // Up, cancel and any other action end the drag.
                touchArea = 0;
                return true;
        }
    }

    private boolean near(float x, float y, float cx, float cy) {
        return (x - cx) * (x - cx) + (y - cy) * (y - cy) <= touchRadius * touchRadius;
    }

    /**
     * Moves the touched corner to (x, y), keeping the opposite corner, the ratio, the minimum size
     * and the image bounds.
     */
    private void resizeFrame(float x, float y) {
        // Corners 2 and 4 are on the left and 2 and 3 on top; the opposite corner (ax, ay) stays
        // put.
        boolean left = touchArea == 2 || touchArea == 4, top = touchArea == 2 || touchArea == 3;
        float ax = left ? frame.right : frame.left, ay = top ? frame.bottom : frame.top;
        // The room from the anchor to the image border on the dragged sides caps width and height.
        float maxW = left ? ax - imageRect.left : imageRect.right - ax;
        float maxH = top ? ay - imageRect.top : imageRect.bottom - ay;
        // Width and height follow the finger's distance from the anchor, clamped between the
        // minimum size and that room.
        float w = Math.max(minFrameSize, Math.min(maxW, Math.abs(x - ax)));
        float h = Math.max(minFrameSize, Math.min(maxH, Math.abs(y - ay)));
        if (cropMode != null) {
            float ratio = (float) cropMode.ratioX / cropMode.ratioY;
            // With a ratio, width leads and height follows; if the height would leave the image,
            // it is capped and width recomputed. At 4:3 with w 400 and maxH 240, h 300 is capped
            // to 240 and w becomes 320.
            h = w / ratio;
            if (h > maxH) {
                h = maxH;
                w = h * ratio;
            }
        }
        // The frame is rebuilt outward from the anchor on the dragged sides.
        frame.set(left ? ax - w : ax, top ? ay - h : ay, left ? ax : ax + w, top ? ay : ay + h);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        SavedState ss = new SavedState(super.onSaveInstanceState());
        ss.cropMode = cropMode;
        ss.guideShowMode = guideShowMode;
        ss.handleShowMode = handleShowMode;
        Drawable d = getDrawable();
        if (d != null) {
            ss.imageWidth = d.getIntrinsicWidth();
            ss.imageHeight = d.getIntrinsicHeight();
        }
        // the frame is kept as fractions of the fitted image, so it survives a new view size
        if (updateImageRect() && !frame.isEmpty()) {
            // A frame left of 60 on an image rect at left 10 and 200 wide is stored as 0.25.
            ss.frameLeft = (frame.left - imageRect.left) / imageRect.width();
            ss.frameTop = (frame.top - imageRect.top) / imageRect.height();
            ss.frameRight = (frame.right - imageRect.left) / imageRect.width();
            ss.frameBottom = (frame.bottom - imageRect.top) / imageRect.height();
        }
        ss.touchRadius = touchRadius;
        ss.minFrameSize = minFrameSize;
        ss.viewWidth = getWidth();
        ss.viewHeight = getHeight();
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State that this view did not save goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        cropMode = ss.cropMode;
        guideShowMode = ss.guideShowMode;
        handleShowMode = ss.handleShowMode;
        touchRadius = ss.touchRadius;
        minFrameSize = ss.minFrameSize;
        // A frame is only kept pending when the saved fractions describe a non-empty rectangle;
        // otherwise the next changed layout fits a fresh one.
        if (ss.frameRight > ss.frameLeft && ss.frameBottom > ss.frameTop) {
            pendingFrame = new RectF(ss.frameLeft, ss.frameTop, ss.frameRight, ss.frameBottom);
        }
    }
}
