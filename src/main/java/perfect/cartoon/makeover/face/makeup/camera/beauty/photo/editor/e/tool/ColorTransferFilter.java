/*
 * Runs an interactive clone tool over a 3-bytes-per-pixel copy of the image. TouchHandler moves
 * whichever of two points is closer to the finger, and the slider callbacks scale the radius both
 * points share. draw renders the two markers and an arrow between them, and during a drag it puts
 * a magnified crop into the app's magnifier view. Each processMat call restores workingBuffer from
 * baseBuffer and runs the clone engine only when dirty is set and a target exists. After
 * confirmApply sets commitPending, the result becomes the new base. setBitmap must run before the
 * buffers and radius are usable.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.selfie.fix.engine.FilterEngine.CloneEngine;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import timber.log.Timber;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.MatImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.imaging.RoundedBitmapUtil;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TouchImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.PanelListener;

/**
 * Lets the user drag two circles of equal radius, a solid source and a dashed target, and has the
 * clone engine copy the source area onto the target. baseBuffer holds the committed image and
 * workingBuffer the per-frame working copy.
 */
public class ColorTransferFilter extends MatImageTool implements PanelListener {
    /**
     * Matches the 30.0f divisor in the radius formulas of setOption and onValueChanged, so a
     * progress of PROGRESS_MAX gives initialRadius.
     */
    public static int PROGRESS_MAX = 30;
    private byte[] baseBuffer;
    private byte[] workingBuffer;
    /**
     * Circle grabbed by the current gesture. ACTION_DOWN sets it and setBitmap resets it to NONE;
     * with NONE, ACTION_MOVE moves neither circle.
     */
    private TouchTarget touchTarget;
    /**
     * Bounds used by isInsideImage. It is built on first use and reused by every later call.
     */
    private Rect hitRect;
    /**
     * -1 means no target; processMat skips the clone while either target coordinate is -1.
     */
    private int targetX = -1;
    private int targetY = -1;
    private int sourceX = -1;
    private int sourceY = -1;
    private int radius = 0;
    /**
     * When true, the next processMat runs the clone and then clears this flag. Drags and radius
     * changes clear it, so until a release the preview shows the base image without the clone.
     */
    private boolean dirty = false;
    /**
     * Set only by confirmApply; it tells processMat to make the current clone result the new base
     * image.
     */
    private boolean commitPending = false;
    /**
     * Gates marker and magnifier drawing in draw, and while false lets resetPoints clear the
     * target. It starts true, and cancel, confirmApply and centerPoints set it true again.
     */
    private boolean resetPending = true;
    private boolean isDragging = false;
    private boolean firstFrame = true;
    /**
     * Image point the magnifier centers on: the touch point at ACTION_DOWN, then the center of the
     * dragged circle.
     */
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Radius at full slider progress, also used as the side length of the arrowhead.
     */
    private int initialRadius = 0;
    /**
     * Makes setOption ignore its first call.
     */
    private boolean firstProgress = true;
    private Context context;
    private TouchImageView touchImageView;
    private View.OnTouchListener touchListener;
    private CloneEngine cloneEngine;

    public enum TouchTarget {
        NONE,
        SRC,
        TARGET
    }

    /**
     * ACTION_MASK keeps the action code without the pointer index. Gestures with more than one
     * pointer are ignored.
     */
    private class TouchHandler implements View.OnTouchListener {
        /**
         * Finger position at ACTION_DOWN and the grabbed circle's center at that moment. Each move
         * sets the circle to start plus the finger's offset from down, so the circle keeps its
         * offset from the finger instead of jumping under it.
         */
        int downX;
        int downY;
        int startX;
        int startY;

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    if (event.getPointerCount() != 1) {
                        return false;
                    }
                    ColorTransferFilter.this.dirty = true;
                    ColorTransferFilter.this.commitPending = false;
                    // Squared distances are compared, which avoids a square root, and a tie grabs
                    // the target. Example: a touch at (110,100) with the target at (100,100) and
                    // the source at (200,200) compares 100 with 18100, so TARGET is grabbed.
                    float targetDx = event.getX() - ColorTransferFilter.this.targetX;
                    float targetDy = event.getY() - ColorTransferFilter.this.targetY;
                    float sourceDx = event.getX() - ColorTransferFilter.this.sourceX;
                    float sourceDy = event.getY() - ColorTransferFilter.this.sourceY;
                    // Grab whichever circle is closer to the touch point
                    if (((targetDx * targetDx) + (targetDy * targetDy)) > ((sourceDx * sourceDx) + (sourceDy * sourceDy))) {
                        ColorTransferFilter.this.touchTarget = TouchTarget.SRC;
                        this.startX = ColorTransferFilter.this.sourceX;
                        this.startY = ColorTransferFilter.this.sourceY;
                    } else {
                        ColorTransferFilter.this.touchTarget = TouchTarget.TARGET;
                        this.startX = ColorTransferFilter.this.targetX;
                        this.startY = ColorTransferFilter.this.targetY;
                    }
                    this.downX = (int) event.getX();
                    this.downY = (int) event.getY();
                    ColorTransferFilter.this.lastX = (int) event.getX();
                    ColorTransferFilter.this.lastY = (int) event.getY();
                    return false;
                case MotionEvent.ACTION_UP:
                    if (event.getPointerCount() == 1) {
                        ColorTransferFilter.this.dirty = true;
                        ColorTransferFilter.this.commitPending = false;
                        ColorTransferFilter.this.isDragging = false;
                        // The magnifier shown during the drag is hidden on release. Setting dirty
                        // makes the next processMat run the clone at the final positions.
                        App.getInstance().magnifierView.setVisibility(View.INVISIBLE);
                        ColorTransferFilter.this.notifyBounds(null);
                        return true;
                    }
                    return false;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() != 1) {
                        return false;
                    }
                    App.getInstance().magnifierView.setVisibility(View.VISIBLE);
                    // dirty is cleared so that processMat shows the base image without the clone
                    // while the circle moves.
                    ColorTransferFilter.this.dirty = false;
                    ColorTransferFilter.this.commitPending = false;
                    ColorTransferFilter.this.isDragging = true;
                    int deltaX = ((int) event.getX()) - this.downX;
                    int deltaY = ((int) event.getY()) - this.downY;
                    if (ColorTransferFilter.this.touchTarget == TouchTarget.SRC) {
                        // A move that would put the center outside hitRect is dropped, and the
                        // circle stays at its last accepted position.
                        if (!ColorTransferFilter.this.isInsideImage(this.startX + deltaX, this.startY + deltaY)) {
                            return false;
                        }
                        ColorTransferFilter.this.sourceX = this.startX + deltaX;
                        ColorTransferFilter.this.sourceY = this.startY + deltaY;
                        ColorTransferFilter.this.lastX = ColorTransferFilter.this.sourceX;
                        ColorTransferFilter.this.lastY = ColorTransferFilter.this.sourceY;
                    } else if (ColorTransferFilter.this.touchTarget == TouchTarget.TARGET) {
                        if (!ColorTransferFilter.this.isInsideImage(this.startX + deltaX, this.startY + deltaY)) {
                            return false;
                        }
                        ColorTransferFilter.this.targetX = this.startX + deltaX;
                        ColorTransferFilter.this.targetY = this.startY + deltaY;
                        ColorTransferFilter.this.lastX = ColorTransferFilter.this.targetX;
                        ColorTransferFilter.this.lastY = ColorTransferFilter.this.targetY;
                    }
                    ColorTransferFilter.this.notifyBounds(null);
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * Creates and initializes the clone engine before any image exists. Pixels reach the engine
     * later through setImage in setBitmap, cancel and the commit in processMat.
     */
    public ColorTransferFilter(Context context, EffectType effectType, EffectSettings effectSettings, TouchImageView touchImageView) {
        this.context = context;
        this.touchImageView = touchImageView;
        this.target = effectType;
        this.autoPreview = true;
        this.touchListener = new TouchHandler();
        this.cloneEngine = new CloneEngine();
        this.cloneEngine.init();
        this.opacity = 0.3f;
        setController(this);
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return this.touchListener;
    }

    /**
     * Setting the target to -1 turns the clone off in processMat. That happens only while
     * resetPending is false; otherwise the points are kept and only dirty is set.
     */
    public void resetPoints() {
        if (!this.resetPending) {
            this.targetX = -1;
            this.targetY = -1;
        }
        this.dirty = true;
    }

    /**
     * Discards uncommitted clones by reloading baseBuffer from resultMat and handing it to the
     * engine again. Clearing commitPending keeps an earlier confirm from being applied.
     */
    public void cancel() {
        this.resetPending = true;
        this.dirty = true;
        this.commitPending = false;
        this.applied = false;
        this.resultMat.get(0, 0, this.baseBuffer);
        this.cloneEngine.setImage(this.baseBuffer, this.sourceMat.width(), this.sourceMat.height());
        notifyBounds(null);
    }

    /**
     * Setting both dirty and commitPending makes the next processMat clone at the current points
     * and then copy that result into baseBuffer.
     */
    public void confirmApply() {
        this.resetPending = true;
        this.dirty = true;
        this.commitPending = true;
        this.applied = true;
        notifyBounds(null);
        Timber.d("Apply button clicked");
    }

    /**
     * Asks for a re-clone only while resetPending is true.
     */
    public void refresh() {
        this.dirty = this.resetPending;
        notifyBounds(null);
    }

    @Override
    public void onFinish() {
        this.dirty = true;
        notifyBounds(null);
    }

    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        super.setBitmap(bitmap);
        this.touchTarget = TouchTarget.NONE;
        if (this.resultMat != null) {
            // The radius is 2% of the shorter side. A 1000x1500 image gives 1000*40/2000 = 20; a
            // 400-pixel side gives 8, which the next line raises to 10.
            this.initialRadius = (Math.min(this.resultMat.width(), this.resultMat.height()) * 40) / 2000;
        }
        this.initialRadius = Math.max(10, this.initialRadius);
        this.radius = this.initialRadius;
        // Both buffers hold 3 bytes per element of sourceMat.width() * sourceMat.height(), and every
        // get/put below assumes that size.
        this.baseBuffer = new byte[this.sourceMat.width() * 3 * this.sourceMat.height()];
        if (this.resultMat != null) {
            this.resultMat.get(0, 0, this.baseBuffer);
        }
        this.workingBuffer = new byte[this.sourceMat.width() * 3 * this.sourceMat.height()];
        // The engine gets setImage again each time baseBuffer is reloaded or replaced: here, in
        // cancel, and in processMat's commit.
        this.cloneEngine.setImage(this.baseBuffer, this.sourceMat.width(), this.sourceMat.height());
        resetPoints();
    }

    @Override
    public void copyTo(Bitmap sourceBitmap) {
        Mat mat = new Mat();
        // bitmapToMat gives a 4-channel RGBA Mat; converting it to RGB yields the 3 bytes per
        // pixel the buffers are sized for.
        Utils.bitmapToMat(sourceBitmap, mat, false);
        Imgproc.cvtColor(mat, mat, Imgproc.COLOR_RGBA2RGB);
        mat.get(0, 0, this.baseBuffer);
        mat.get(0, 0, this.workingBuffer);
    }

    @Override
    public Mat processMat(Mat sourceMat, Mat destinationMat, org.opencv.core.Rect roi) {
        try {
            // Fallback for when setBitmap has not filled baseBuffer. The base comes from
            // destinationMat, or from a clone of sourceMat when destinationMat is null.
            if (this.baseBuffer == null) {
                this.baseBuffer = new byte[sourceMat.width() * 3 * sourceMat.height()];
                if (destinationMat == null) {
                    destinationMat = sourceMat.clone();
                }
                destinationMat.get(0, 0, this.baseBuffer);
            }
            if (this.workingBuffer == null) {
                this.workingBuffer = new byte[sourceMat.width() * 3 * sourceMat.height()];
            }
            // Every call starts from a fresh copy of the base, so an uncommitted clone is redrawn
            // at the current points instead of stacking on earlier ones. After a release, for
            // example, workingBuffer holds the base image plus exactly one clone.
            System.arraycopy(this.baseBuffer, 0, this.workingBuffer, 0, this.baseBuffer.length);
            if (this.dirty && this.targetX != -1 && this.targetY != -1) {
                this.cloneEngine.cloneRegion(this.workingBuffer, this.sourceX, this.sourceY, this.targetX, this.targetY, this.radius, true);
                this.dirty = false;
            }
            destinationMat.put(0, 0, this.workingBuffer);
            // Commit the preview into the base buffer
            if (this.commitPending) {
                // clone gives baseBuffer its own array, so later copies into workingBuffer do not
                // overwrite the committed image.
                this.baseBuffer = this.workingBuffer.clone();
                this.cloneEngine.setImage(this.baseBuffer, sourceMat.width(), sourceMat.height());
                this.commitPending = false;
            }
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the error is logged and destinationMat is returned with whatever
            // was written so far.
            Timber.e(e);
        }
        return destinationMat;
    }

    @Override
    public Rect getRegion() {
        return null;
    }

    @Override
    public void prepare() {
    }

    @Override
    public void setOption(int progress) {
        // Skipping the first call keeps the initial slider position from overriding the radius set
        // in setBitmap.
        if (!this.firstProgress) {
            // Progress 30 gives initialRadius, and 15 gives half of it. The result is capped at
            // sourceMat.width() / 2.
            this.radius = (int) ((this.initialRadius * progress) / 30.0f);
            if (this.sourceMat != null && this.radius >= this.sourceMat.width() / 2) {
                this.radius = this.sourceMat.width() / 2;
            }
            // dirty is cleared, so the markers show the new radius but the clone does not run
            // again until something sets dirty.
            this.dirty = false;
            notifyBounds(null);
        }
        this.firstProgress = false;
    }

    /**
     * Maps the canvas center through the inverse of stateMatrix into image coordinates and puts
     * the target there, with the source 100 pixels right and down. Example: an identity matrix on
     * a 1080x1920 canvas gives target (540,960) and source (640,1060) before clamping.
     */
    public void centerPoints(Canvas canvas, Matrix stateMatrix) {
        float[] center = {canvas.getWidth() / 2, canvas.getHeight() / 2};
        Matrix inverse = new Matrix();
        stateMatrix.invert(inverse);
        inverse.mapPoints(center);
        this.targetX = (int) center[0];
        this.targetY = (int) center[1];
        this.sourceX = this.targetX + 100;
        this.sourceY = this.targetY + 100;
        // Only the upper edges are clamped, to sourceMat.width() - 1 and sourceMat.height() - 1.
        if (this.sourceX >= this.sourceMat.width()) {
            this.sourceX = this.sourceMat.width() - 1;
        }
        if (this.sourceY >= this.sourceMat.height()) {
            this.sourceY = this.sourceMat.height() - 1;
        }
        this.resetPending = true;
        this.dirty = true;
    }

    @Override
    public void draw(Canvas canvas, Matrix stateMatrix) {
        super.draw(canvas, stateMatrix);
        // While previewEnabled is false, every frame re-centers both points, so dragged positions
        // last only while preview is on; otherwise this runs on the first frame alone.
        if (!App.getInstance().previewEnabled || this.firstFrame) {
            centerPoints(canvas, stateMatrix);
        }
        this.firstFrame = false;
        if (this.resetPending) {
            canvas.concat(stateMatrix);
            if (this.isDragging) {
                // The magnifier shows resultMat around lastX and lastY, scaled to a square as wide
                // as the magnifier view. The temporary bitmap and Mat are released after the
                // rounded bitmap is set.
                org.opencv.core.Rect touchRect = RoundedBitmapUtil.cropRegion(this.resultMat, this.lastX, this.lastY);
                Mat touchMat = this.resultMat.submat(touchRect);
                double width = App.getInstance().magnifierView.getWidth();
                Imgproc.resize(touchMat, touchMat, new Size(width, width));
                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                Bitmap magnified = Bitmap.createBitmap(touchMat.width(), touchMat.height(), config);
                Utils.matToBitmap(touchMat, magnified);
                Bitmap rounded = RoundedBitmapUtil.roundBitmap(magnified, this.context);
                if (rounded != null) {
                    App.getInstance().magnifierView.setImageBitmap(rounded);
                }
                magnified.recycle();
                touchMat.release();
            }
            drawMarkers(canvas);
            try {
                canvas.save();
                canvas.restore();
            } catch (Exception e) {
                Timber.e(e);
            }
        }
    }

    /**
     * The solid circle marks the source and the dashed circle marks the target. Both use the
     * current radius.
     */
    private void drawMarkers(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3.0f);
        paint.setAntiAlias(true);
        canvas.drawCircle(this.sourceX, this.sourceY, this.radius, paint);
        drawArrow(paint, canvas, this.sourceX, this.sourceY, this.targetX, this.targetY);
        // The style is set back to STROKE because drawArrow left the paint in FILL.
        paint.setPathEffect(new DashPathEffect(new float[]{4.0f, 4.0f}, 0.0f));
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(this.targetX, this.targetY, this.radius, paint);
    }

    /**
     * The shaft runs from the edge of the source circle to the edge of the target circle along the
     * line between centers. A filled head at the target edge has two sides of length
     * initialRadius, each 45 degrees off the shaft. Example: source (0,0), target (100,0) and
     * radius 20 give a shaft from (20,0) to (80,0), with head corners near (80-0.71L, ±0.71L),
     * where L is initialRadius.
     */
    private void drawArrow(Paint paint, Canvas canvas, float startX, float startY, float endX, float endY) {
        paint.setStyle(Paint.Style.FILL);
        float headLength = this.initialRadius;
        double angle = (float) Math.atan2(endY - startY, endX - startX);
        float tipX = (float) (endX - Math.cos(angle) * this.radius);
        float tipY = (float) (endY - Math.sin(angle) * this.radius);
        canvas.drawLine((float) (startX + Math.cos(angle) * this.radius), (float) (startY + Math.sin(angle) * this.radius), tipX, tipY, paint);
        Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.moveTo(tipX, tipY);
        double halfHeadAngle = (float) (90.0f * Math.PI / 180.0) / 2.0;
        double leftAngle = angle - halfHeadAngle;
        float leftX = (float) (tipX - Math.cos(leftAngle) * headLength);
        path.lineTo(leftX, (float) (tipY - Math.sin(leftAngle) * headLength));
        double rightAngle = angle + halfHeadAngle;
        path.lineTo((float) (tipX - Math.cos(rightAngle) * headLength), (float) (tipY - headLength * Math.sin(rightAngle)));
        path.close();
        canvas.drawPath(path, paint);
    }

    @Override
    public void onValueChanged(int progress, boolean fromUser) {
        // Same mapping as setOption, but it applies from the first call. Example: initialRadius 20
        // and progress 45 give 30, which is then capped at half the image width.
        this.radius = (int) ((this.initialRadius * progress) / 30.0f);
        if (this.radius >= this.sourceMat.width() / 2) {
            this.radius = this.sourceMat.width() / 2;
        }
        this.dirty = false;
        notifyBounds(null);
        Timber.d("seekBar progress_log1: %s, radius %s", progress, this.radius);
    }

    @Override
    public void setEnabled(boolean visible) {
    }

    @Override
    public void onSlideStart() {
    }

    /**
     * Returns false while the app has no bitmap. hitRect spans the bitmap width minus one, and its
     * height is cut to what 14/15 of the view shows at the fit scale; Rect.contains excludes the
     * right and bottom edges. Example: a 1001x2001 bitmap in a 500x900 view gives scale min(0.5,
     * 0.45) = 0.45 and 900*14/15 = 840; 840/0.45 truncates to 1866, so the rect is
     * (0,0,1000,1866).
     */
    private boolean isInsideImage(int x, int y) {
        if (App.getInstance().getBitmap() == null) {
            return false;
        }
        if (this.hitRect == null) {
            int width = App.getInstance().getBitmap().getWidth() - 1;
            int height = App.getInstance().getBitmap().getHeight() - 1;
            int viewWidth = this.touchImageView.getWidth();
            int viewHeight = this.touchImageView.getHeight();
            float scale = Math.min(((float) viewWidth) / width, ((float) viewHeight) / height);
            this.hitRect = new Rect(0, 0, width, Math.min(height, (int) (viewHeight * 14 / 15 / scale)));
        }
        return this.hitRect.contains(x, y);
    }

    @Override
    public Bitmap apply(Bitmap sourceBitmap) {
        return sourceBitmap;
    }

}
