/*
 * Passes the image, a precomputed 15x15 box-blurred copy, a center and two radii to the native
 * blurFilter. A one-finger drag moves the center, clamped to the image, and a two-finger pinch
 * scales radiusFactor between 0.05 and 1. The slider sets featherFactor. Both factors are
 * fractions of half the larger image side, and processMat turns them into the inner and outer
 * radius. processMat calls the native code only while dirty is set, which happens initially, when
 * a finger lifts and in onFinish. draw outlines the inner circle over the image.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.selfie.fix.engine.JniTools.JniTools;

import timber.log.Timber;

import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.MatImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.PanelListener;

public class RadialBlurFilter extends MatImageTool implements PanelListener {
    public static int PROGRESS_MAX = 30;
    /**
     * Larger of rows and cols; both radii are scaled by half of it.
     */
    private int maxDimension;
    private Mat blurredMat;
    /**
     * 0 is idle, 1 is a one-finger drag and 2 is a pinch. Only 1 moves the center, and only 2 lets
     * onScale resize.
     */
    private int touchMode = 0;
    /**
     * Pointer count as last seen by the touch listener; onScale and onScaleBegin act only when it
     * is 2.
     */
    private int pointerCount = 0;
    private float centerX = 0.0f;
    private float centerY = 0.0f;
    /**
     * Inner radius as a fraction of maxDimension / 2, kept in [0.05, 1] by onScale.
     */
    private float radiusFactor = 0.0f;
    /**
     * Width of the band beyond the inner radius, also in units of maxDimension / 2. The slider
     * sets it to progress / 100.
     */
    private float featherFactor = 0.0f;
    private boolean dirty = true;
    /**
     * Makes setOption ignore its first call.
     */
    private boolean initialLoad = true;
    private View.OnTouchListener touchListener;
    private ScaleGestureDetector scaleDetector;

    private class DragTouchListener implements View.OnTouchListener {
        private float lastX = 0.0f;
        private float lastY = 0.0f;

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            // Every event reaches the scale detector before the switch updates touchMode and
            // pointerCount, so its callbacks see the values left by the previous event.
            RadialBlurFilter.this.scaleDetector.onTouchEvent(event);
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    this.lastX = event.getX();
                    this.lastY = event.getY();
                    RadialBlurFilter.this.touchMode = 1;
                    RadialBlurFilter.this.pointerCount = 1;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                // Any lifted finger ends a drag and sets dirty, so the blur is recomputed after a
                // gesture step ends rather than during moves. A pinch leaves touchMode at 2 until
                // the next ACTION_DOWN.
                case MotionEvent.ACTION_POINTER_UP:
                    RadialBlurFilter.this.pointerCount = 0;
                    if (RadialBlurFilter.this.touchMode == 1) {
                        RadialBlurFilter.this.touchMode = 0;
                    }
                    RadialBlurFilter.this.dirty = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    RadialBlurFilter.this.pointerCount = event.getPointerCount();
                    if (RadialBlurFilter.this.touchMode == 1) {
                        // The center moves by the finger's change since the last event and is then
                        // clamped to the image size. Example: center x 100 and a move of -150
                        // gives -50, clamped to 0.
                        RadialBlurFilter.this.centerX += event.getX() - this.lastX;
                        RadialBlurFilter.this.centerY += event.getY() - this.lastY;
                        if (RadialBlurFilter.this.sourceMat != null) {
                            RadialBlurFilter.this.centerX = Math.min((float) RadialBlurFilter.this.sourceMat.size().width, Math.max(RadialBlurFilter.this.centerX, 0.0f));
                            RadialBlurFilter.this.centerY = Math.min((float) RadialBlurFilter.this.sourceMat.size().height, Math.max(RadialBlurFilter.this.centerY, 0.0f));
                        }
                        this.lastX = event.getX();
                        this.lastY = event.getY();
                    }
                    RadialBlurFilter.this.notifyBounds(null);
                    return true;
                // A second finger switches to pinch mode.
                case MotionEvent.ACTION_POINTER_DOWN:
                    RadialBlurFilter.this.touchMode = 2;
                    RadialBlurFilter.this.pointerCount = 2;
                    RadialBlurFilter.this.notifyBounds(null);
                    return true;
                default:
                    RadialBlurFilter.this.notifyBounds(null);
                    return true;
            }
            RadialBlurFilter.this.notifyBounds(null);
            return true;
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (RadialBlurFilter.this.pointerCount != 2) {
                return false;
            }
            if (RadialBlurFilter.this.touchMode != 2) {
                return false;
            }
            // Example: 0.5 with a scale factor of 1.5 gives 0.75; another 1.5 gives 1.125, which
            // is clamped to 1.
            RadialBlurFilter.this.radiusFactor *= detector.getScaleFactor();
            RadialBlurFilter.this.radiusFactor = Math.max(0.05f, Math.min(1.0f, RadialBlurFilter.this.radiusFactor));
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            if (RadialBlurFilter.this.pointerCount != 2) {
                return false;
            }
            RadialBlurFilter.this.touchMode = 2;
            return true;
        }
    }

    public RadialBlurFilter(Context context, EffectSettings effectSettings) {
        this.target = EffectType.BLUR;
        this.autoPreview = true;
        this.touchListener = new DragTouchListener();
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        this.radiusFactor = 0.5f;
        this.featherFactor = effectSettings.getBaseSize() / effectSettings.getScaledSize();
        setController(this);
        this.opacity = 0.3f;
    }

    @Override
    public void onFinish() {
        this.dirty = true;
        notifyBounds(null);
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return this.touchListener;
    }

    @Override
    public void setOption(int progress) {
        if (!this.initialLoad) {
            // Example: progress 30 gives 0.3. Neither this nor onValueChanged sets dirty, so the
            // new feather reaches the image only in a processMat run after dirty is set.
            this.featherFactor = progress / 100.0f;
            notifyBounds(null);
        }
        this.initialLoad = false;
    }

    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        super.setBitmap(bitmap);
        // Recenters the circle and rebuilds the blurred copy for the new image, releasing the
        // previous one first.
        this.maxDimension = Math.max(this.sourceMat.rows(), this.sourceMat.cols());
        this.centerX = (float) (this.sourceMat.size().width / 2.0d);
        this.centerY = (float) (this.sourceMat.size().height / 2.0d);
        if (this.blurredMat != null) this.blurredMat.release();
        this.blurredMat = new Mat();
        // Computed once per bitmap and reused by every processMat call.
        Imgproc.blur(this.sourceMat, this.blurredMat, new Size(15.0d, 15.0d));
    }

    @Override
    public void recycle() {
        super.recycle();
        if (this.blurredMat != null) this.blurredMat.release();
    }

    @Override
    public void onValueChanged(int progress, boolean fromUser) {
        Timber.d("seekBar progress_log3: %s", progress);
        this.featherFactor = progress / 100.0f;
        notifyBounds(null);
    }

    @Override
    public void draw(Canvas canvas, Matrix stateMatrix) {
        super.draw(canvas, stateMatrix);
        canvas.concat(stateMatrix);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5.0f);
        // Example: radiusFactor 0.5 with a 2000-pixel larger side draws a 500-pixel circle.
        float innerRadius = (this.radiusFactor * this.maxDimension) / 2.0f;
        canvas.drawCircle(this.centerX, this.centerY, innerRadius, paint);
        try {
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public Mat processMat(Mat sourceMat, Mat destinationMat, org.opencv.core.Rect roi) {
        try {
            if (this.dirty) {
                // Example: maxDimension 2000, radiusFactor 0.5 and featherFactor 0.3 give inner
                // 500 and outer 500 + 300 = 800.
                float innerRadius = (this.radiusFactor * this.maxDimension) / 2.0f;
                float outerRadius = innerRadius + ((this.featherFactor * this.maxDimension) / 2.0f);
                JniTools.blurFilter(sourceMat.getNativeObjAddr(), destinationMat.getNativeObjAddr(), this.blurredMat.getNativeObjAddr(), this.centerX, this.centerY, innerRadius, outerRadius);
                this.dirty = false;
            }
        } catch (NullPointerException e) {
            // A NullPointerException, for example from a null destinationMat or from blurredMat
            // before setBitmap, is logged and destinationMat is returned.
            Timber.e(e);
        }
        return destinationMat;
    }

    @Override
    public Bitmap apply(Bitmap sourceBitmap) {
        return sourceBitmap;
    }

    @Override
    public void onSlideStart() {
    }

    @Override
    public void setEnabled(boolean visible) {
    }

    @Override
    public Rect getRegion() {
        return null;
    }

    @Override
    public void prepare() {
    }

}
