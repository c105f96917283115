/*
 * Manual teeth whitening tool that mixes a whitened copy of the image into the source through a
 * mask painted with a brush. The constructor converts the given bitmap to an RGB mat and sets the
 * whitening scale and brush intensity, deriving intensity from the distance between the lips when
 * the app has one. setBitmap builds whitenedSource with the native teeth calls and allocates an
 * empty float mask and a constant draw mask. BrushListener collects touch points and, when the
 * finger lifts, stamps them into the mask on a worker thread; processMat either whitens the whole
 * frame with the engine when ready is true, or blends input and whitenedSource through the mask
 * inside the editor region. copyTo and extractRegion move the mask to and from 8-bit bitmaps, and
 * draw shows a magnified preview of the stroke.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selfie.fix.engine.JniTools.JniTools;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.SelfixApp;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.MatImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.imaging.RoundedBitmapUtil;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.animation.ViewAnimations;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TouchImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TrailView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.PanelListener;

public class TeethWhitenTool extends MatImageTool implements PanelListener {

    private Context context;
    /**
     * RGB copy of the constructor's bitmap with alpha dropped; setBitmap passes it, or a clone of
     * it, to the native teeth calls.
     */
    private Mat sourceCopy;
    // image processing
    private Mat mask;
    /**
     * Clone of sourceMat handed to teethWhitenMapImage; processMat blends it with the input
     * wherever the mask is set.
     */
    private Mat whitenedSource;
    /**
     * Single-channel 8-bit mat filled with 100 in setBitmap and passed to every draw or erase
     * stamp.
     */
    private Mat drawMask;
    /**
     * Used as the stamp radius, the trail width and, halved, the marker radius; -1 only until the
     * constructor reads the slider's base size.
     */
    private int brushSize = -1;
    private int touchX = 0;
    private int touchY = 0;
    private boolean drawing = false;
    private BrushListener brushListener;
    /**
     * Written on the stamping worker thread and read by onTouch on the UI thread, hence volatile.
     */
    private volatile boolean busy = false;
    // interpolation
    private ArrayList<PointF> currentPoints = new ArrayList<>();
    private ArrayList<PointF> historyPoints = new ArrayList<>();
    // UI
    private Paint paint = new Paint();
    private Path path = new Path();
    /**
     * The magnifier preview is drawn at 1/2.5 of resultMat's size, so path coordinates, stroke
     * width and crop region are all divided by this factor.
     */
    private float previewScale = 2.5f;
    private TextView label;
    private TrailView trailView;
    private EffectSettings slider;
    /**
     * Makes the first setOption call skip drawing the slider circle.
     */
    private boolean firstChange = true;

    /**
     * Union of every stroke's bounds; prepare clears it and getRegion clamps it to the mask.
     */
    Rect dirtyRect = new Rect();

    public TeethWhitenTool(Context context, Bitmap sourceCopy, EffectSettings slider, TextView label, TouchImageView imageTouch, TrailView trailView) {
        this.context = context;
        this.label = label;
        this.trailView = trailView;
        firstChange = true;
        target = EffectType.TEETH_WHITENING_MANUAL;
        this.slider = slider;

        Mat original = new Mat();
        // Read from the bitmap whether it is mutable or not (a decoded photo is immutable).
        Utils.bitmapToMat(sourceCopy, original, false);
        this.sourceCopy = new Mat();
        Imgproc.cvtColor(original, this.sourceCopy, Imgproc.COLOR_RGBA2RGB);
        original.release();

        // Brush starts at the slider's base size until setOption rescales it.
        brushSize = (int) slider.getBaseSize();
        brushListener = new BrushListener();

        setController(this);
        prepare();
        // Starting ready makes processMat use the whole-frame whitenTeeth path until
        // setEnabled(false).
        ready = true;
        // init panels
        this.scale = App.getInstance().featureFlags[1] ? 0.1f : 0.5f;
        this.intensity = 0.05f;
        // update panels based on distance between lips
        int distanceBetweenLips = App.getInstance().getDistanceBetweenLips();
        // -1 means no distance is known, so intensity keeps its 0.05 default.
        if (distanceBetweenLips != -1) {
            // 0.5f comes first, so the math is in float: a distance of 80 gives 0.5 * 80 / 100 =
            // 0.4, while 300 gives 1.5, which the next line caps at 1.
            this.intensity = 0.5f * distanceBetweenLips / 100;
            timber.log.Timber.d("distanceBetweenLips: %s -> intensityManual %s", distanceBetweenLips, intensity);
            if (this.intensity > 1) this.intensity = 1f;
        }
    }

    @Override
    public void onFinish() {
        // Only while ready does finishing a slide animate the label and notify listeners.
        if (ready) {
            ViewAnimations.anticipate(label);
            notifyBounds(null);
        }
    }

    @Override
    public void prepare() {
        dirtyRect.setEmpty();
    }

    @Override
    public Rect getRegion() {
        // Before setBitmap there is no mask to clamp against, so the rectangle is returned
        // unchanged.
        if (mask == null) return dirtyRect;
        // Clamps dirtyRect in place to the mask's last row and column; with a mask 1000 wide,
        // right = 1010 becomes 999.
        if (dirtyRect.left < 0) dirtyRect.left = 0;
        if (dirtyRect.top < 0) dirtyRect.top = 0;
        if (dirtyRect.right >= mask.width()) dirtyRect.right = mask.width() - 1;
        if (dirtyRect.bottom >= mask.height()) dirtyRect.bottom = mask.height() - 1;
        return dirtyRect;
    }

    @Override
    public void copyTo(Bitmap bitmap) {
        // load the mask from the bitmap and scale it down to a float mask
        Utils.bitmapToMat(bitmap, mask, false);
        // The bitmap is read into mask as RGBA, reduced to one gray channel, then made float and
        // scaled by 1/256, so a byte of 255 becomes about 0.996.
        Imgproc.cvtColor(mask, mask, Imgproc.COLOR_RGBA2GRAY);
        mask.convertTo(mask, CvType.CV_32F);
        Core.multiply(mask, new Scalar(0.00390625), mask);
    }

    @Override
    public Bitmap extractRegion(Rect dirtyRect) {
        // saveable is set by the worker after a stroke is stamped and consumed here, so each
        // stroke yields at most one extracted bitmap.
        if (!saveable) return null;
        saveable = false;
        Bitmap result = null;
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        if (mask == null) return null;

        Mat dest = mask.clone();
        // Undoes copyTo's 1/256 scale; convertTo to 8-bit saturates, so a mask value of 1.0 (256)
        // is stored as 255.
        Core.multiply(dest, new Scalar(256.0), dest);
        dest.convertTo(dest, CvType.CV_8U);
        try {
            // A null or zero-sized rectangle exports the whole mask instead of a crop.
            if (dirtyRect != null && dirtyRect.width() != 0 && dirtyRect.height() != 0) {
                if (dirtyRect.left < 0) dirtyRect.left = 0;
                else if (dirtyRect.left > dest.width())
                    dirtyRect.left = dest.width() - 1;

                if (dirtyRect.top < 0) dirtyRect.top = 0;
                else if (dirtyRect.top > dest.height())
                    dirtyRect.top = dest.height() - 1;

                if (dirtyRect.right < 0) dirtyRect.right = 0;
                else if (dirtyRect.right > dest.width())
                    dirtyRect.right = dest.width() - 1;

                if (dirtyRect.bottom < 0) dirtyRect.bottom = 0;
                else if (dirtyRect.bottom > dest.height())
                    dirtyRect.bottom = dest.height() - 1;

                // swap to make sure it's ok
                if (dirtyRect.left >= dirtyRect.right) {
                    int tmp = dirtyRect.right;
                    dirtyRect.right = dirtyRect.left;
                    dirtyRect.left = tmp;
                }
                if (dirtyRect.top >= dirtyRect.bottom) {
                    int tmp = dirtyRect.bottom;
                    dirtyRect.bottom = dirtyRect.top;
                    dirtyRect.top = tmp;
                }

                // submat is a view sharing dest's data, so no pixels are copied until matToBitmap.
                Mat subDest = dest.submat(new org.opencv.core.Rect(dirtyRect.left, dirtyRect.top, dirtyRect.width(), dirtyRect.height()));
                if (subDest != null && subDest.width() > 0 && subDest.height() > 0) {
                    result = Bitmap.createBitmap(subDest.width(), subDest.height(), config);
                    Utils.matToBitmap(subDest, result);
                }
            } else {
                result = Bitmap.createBitmap(mask.width(), mask.height(), config);
                Utils.matToBitmap(dest, result);
            }
        } catch (OutOfMemoryError e) {
            timber.log.Timber.e(e);
        }
        dest.release();
        return result;
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return brushListener;
    }

    /**
     * Brush listener
     */
    private class BrushListener implements View.OnTouchListener {
        /**
         * Start of the current interpolation segment; set on ACTION_DOWN and moved by
         * interpolateStroke only when it stamps.
         */
        private float lastX, lastY;
        /**
         * Cleared at the start of every event, then grown to cover just that event's brush area.
         */
        private Rect strokeBounds = new Rect();

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            strokeBounds.setEmpty();
            // Events arriving while the worker is still stamping the last stroke are ignored, so
            // the point lists are not changed during its loops.
            if (busy) return false;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    lastX = event.getX();
                    lastY = event.getY();
                    drawing = true;
                    // View coordinates used by draw to crop the magnifier and place the circle
                    // marker.
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    path.reset();
                    trailView.path.reset();
                    trailView.setVisibility(View.VISIBLE);
                    trailView.setTrailWidth(brushSize);
                    // The path is held in preview coordinates (touch / previewScale), matching the
                    // downscaled bitmap that onDraw draws on.
                    path.moveTo(event.getX() / (previewScale), event.getY() / (previewScale));
                    // The trail follows the app's viewTouchPoint rather than the event
                    // coordinates.
                    trailView.path.moveTo(App.getInstance().viewTouchPoint.x, App.getInstance().viewTouchPoint.y);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    drawing = true;
                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    // Samples the system batched between this MOVE and the previous one; they are
                    // interpolated later, not stamped directly.
                    for (int i = 0; i < event.getHistorySize(); i++) {
                        historyPoints.add(new PointF(
                                event.getHistoricalX(i),
                                event.getHistoricalY(i)));
                    }
                    currentPoints.add(new PointF(event.getX(), event.getY()));
                    App.getInstance().magnifierView.setVisibility(View.VISIBLE);
                    path.lineTo(event.getX() / previewScale, event.getY() / previewScale);
                    trailView.path.lineTo(App.getInstance().viewTouchPoint.x, App.getInstance().viewTouchPoint.y);
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    ViewAnimations.fadeOutWithDuration(trailView, 300);
                    drawing = false;
                    // Stamping happens off the UI thread; the main thread is notified only after
                    // every point has been written to the mask.
                    // busy is set before the thread starts, so no new stroke adds points while the
                    // thread reads and clears them.
                    busy = true;
                    // History points are interpolated first, starting from lastX/lastY, then each
                    // current point is stamped; posting to the main looper sets saveable and
                    // notifies on the UI thread before the worker clears the lists and releases
                    // busy.
                    new Thread(() -> {
                        for (int i = 0; i < historyPoints.size(); i++) {
                            interpolateStroke(historyPoints.get(i).x, historyPoints.get(i).y, brushSize);
                        }
                        for (int i = 0; i < currentPoints.size(); i++) {
                            stampBrush(currentPoints.get(i).x, currentPoints.get(i).y, brushSize);
                        }
                        new Handler(context.getMainLooper()).post(() -> {
                            saveable = true;
                            notifyBounds(null);
                        });
                        currentPoints.clear();
                        historyPoints.clear();
                        busy = false;
                    }).start();
                    App.getInstance().magnifierView.setVisibility(View.INVISIBLE);
                }
                default:
            }
            // Every event grows strokeBounds by the brush radius: brushSize 20 at (100, 50) gives
            // (80, 30, 120, 70).
            expandBounds(event.getX(), event.getY(), brushSize);

            // With a brush size of zero or less the union adds nothing, so the event is not
            // consumed and nothing is notified.
            if (strokeBounds.isEmpty()) return false;
            dirtyRect.union(strokeBounds);
            notifyBounds(strokeBounds);
            trailView.invalidate();
            return true;
        }

        private void expandBounds(float x, float y, float brushRadius) {
            strokeBounds.union((int) (x - brushRadius), (int) (y - brushRadius),
                    (int) (x + brushRadius), (int) (y + brushRadius));
        }

        /**
         * Spacing is half the radius: with radius 20 and lastX/lastY at (0, 0), a point at (35, 0)
         * has length 35, gives 3 steps and stamps at about 11.7, 23.3 and 35; a point no farther
         * than 10 stamps nothing and leaves lastX/lastY in place, so distance builds up.
         */
        private void interpolateStroke(float x, float y, float brushRadius) {
            float spacing = brushRadius / 2f;
            float dx = x - lastX;
            float dy = y - lastY;

            float len = (float) Math.hypot(dx, dy);
            if (len > spacing) {
                int steps = (int) (len / spacing);
                for (int i = 1; i <= steps; i++) {
                    stampBrush(lastX + dx * i / steps, lastY + i * dy / steps, brushRadius);
                }
                lastX = x;
                lastY = y;
            }
        }

        private void stampBrush(float x, float y, float brushRadius) {
            if (mask == null) return;
            // mode 0 paints the mask; any other mode erases it. Coordinates are truncated to int
            // for the native call.
            if (mode == 0) {
                JniTools.teethWhitenDrawToMask(mask.getNativeObjAddr(), drawMask.getNativeObjAddr(),
                        brushRadius, (int) x, (int) y);
            } else {
                JniTools.teethWhitenEraseToMask(mask.getNativeObjAddr(), drawMask.getNativeObjAddr(),
                        brushRadius, (int) x, (int) y);
            }
            strokeBounds.union((int) (x - brushRadius), (int) (y - brushRadius),
                    (int) (x + brushRadius), (int) (y + brushRadius));
        }
    }

    @Override
    public void setBitmap(Bitmap source) throws OutOfMemoryError {
        ((Activity) context).runOnUiThread(() -> slider.setProgress(scale, false));
        super.setBitmap(source);
        // whitenedSource must be cloned from sourceMat after super.setBitmap has set it.
        whitenedSource = sourceMat.clone();
        Mat whitedSampleSource = sourceMat.clone();
        Mat sourceCopy = this.sourceCopy.clone();
        // The clones keep this.sourceCopy and sourceMat untouched by analyzeTeeth and are released
        // right after.
        SelfixApp.getMakeupEngine().analyzeTeeth(sourceCopy.getNativeObjAddr(), whitedSampleSource.getNativeObjAddr());
        whitedSampleSource.release();
        sourceCopy.release();
        JniTools.teethWhitenMapImage(this.sourceCopy.getNativeObjAddr(), whitenedSource.getNativeObjAddr());
        // Allocated as zeros, then set to a constant 100 below; mask starts at zero, so nothing is
        // whitened until brushed.
        drawMask = new Mat(sourceMat.size(), CvType.CV_8UC1, new Scalar(0.0));
        mask = new Mat(sourceMat.size(), CvType.CV_32FC1, new Scalar(0.0));
        drawMask.setTo(new Scalar(100.0));
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setAlpha(100);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The stroke is drawn on the downscaled preview, so brushSize 50 becomes a 20 pixel line.
        paint.setStrokeWidth(brushSize / (previewScale));
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // ready follows enabled even with no face; with a face, the slider shows scale when
        // enabled and intensity when disabled.
        ready = enabled;
        if (App.getInstance().getFaceCount() <= 0) return;
        if (enabled) {
            this.slider.setProgress(scale, true);
        } else {
            this.slider.setProgress(intensity, true);
        }
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        if (!bitmap.isMutable())
            throw new InvalidParameterException("Destination bitmap must be mutable.");

        if (bitmap.getWidth() != sourceBitmap.getWidth()
                || bitmap.getHeight() != sourceBitmap.getHeight()
                || !bitmap.getConfig().equals(sourceBitmap.getConfig()))
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");

        if (sourceBitmap == null || mask == null)
            throw new IllegalStateException("Tool not initialized");

        // Merges the mask into sourceMat's pixels in resultMat, which is then copied out; mask
        // must exist, so setBitmap has to run first.
        JniTools.teethWhitenMergeMask(sourceMat.getNativeObjAddr(), mask.getNativeObjAddr(), resultMat.getNativeObjAddr());

        if (bitmap.getWidth() != resultMat.width()
                || bitmap.getHeight() != resultMat.height()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, resultMat.width(), resultMat.height(), false);
        }

        Utils.matToBitmap(resultMat, bitmap);

        return bitmap;
    }

    @Override
    public Mat processMat(Mat input, Mat output, org.opencv.core.Rect editorRegionOnScreen) {
        // Any missing mat leaves the output unchanged.
        if (input == null || whitenedSource == null || mask == null || output == null) return output;
        // The region is clamped to the smallest of the four mats so every submat below stays in
        // bounds.
        int minWidth = Math.min(Math.min(Math.min(input.width(), whitenedSource.width()), mask.width()), output.width()),
                minHeight = Math.min(Math.min(Math.min(input.height(), whitenedSource.height()), mask.height()), output.height());

        // Converted to inclusive edges, clamped to [0, min - 1], reordered and written back into
        // the caller's rect: x = -10 with width 900 and minWidth 800 becomes x = 0, width 800.
        int left = editorRegionOnScreen.x, top = editorRegionOnScreen.y, right = editorRegionOnScreen.x + editorRegionOnScreen.width - 1, bottom = editorRegionOnScreen.y + editorRegionOnScreen.height - 1;
        left = left < 0 ? 0 : (left < minWidth ? left : minWidth - 1);
        top = top < 0 ? 0 : (top < minHeight ? top : minHeight - 1);
        right = Math.max(right, 0) < minWidth ? Math.max(right, 0) : minWidth - 1;
        bottom = Math.max(bottom, 0) < minHeight ? Math.max(bottom, 0) : minHeight - 1;
        if (left > right) {
            int tmp = left;
            left = right;
            right = tmp;
        }
        if (top > bottom) {
            int tmp = top;
            top = bottom;
            bottom = tmp;
        }
        editorRegionOnScreen.x = left;
        editorRegionOnScreen.y = top;
        editorRegionOnScreen.width = right - left + 1;
        editorRegionOnScreen.height = bottom - top + 1;

        // When ready, the whole frame is cloned and whitened by the engine at scale, ignoring the
        // mask; otherwise the mask mixes whitenedSource into input only inside the region, writing
        // through an output submat that shares output's data.
        if (ready){
            if (output.empty() || input.empty() || whitenedSource.empty()) return output;
            output = input.clone();
            SelfixApp.getMakeupEngine().whitenTeeth(output.getNativeObjAddr(), scale);
        } else {
            JniTools.teethWhitenMixing(input.submat(editorRegionOnScreen).getNativeObjAddr(),
                    whitenedSource.submat(editorRegionOnScreen).getNativeObjAddr(), mask.submat(editorRegionOnScreen).getNativeObjAddr(),
                    output.submat(editorRegionOnScreen).getNativeObjAddr());
        }
        return output;
    }

    @Override
    public void setOption(int percent) {
        // percent 30 with a scaled size of 200 gives intensity 0.3 and brushSize 200 / 100 * 30 =
        // 60.
        intensity = percent / 100.0f;
        brushSize = (int) (slider.getScaledSize() / 100.0f * percent);
        if (!firstChange)
            slider.drawCircle(brushSize / (2));
        trailView.setTrailWidth(brushSize);
        paint.setStrokeWidth(brushSize / (previewScale));
        firstChange = false;
    }

    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        super.draw(canvas, matrix);
        // The magnifier renders resultMat at preview scale, draws the stroke path on it, crops
        // around the touch, scales the crop to the magnifier's width and rounds it; each call
        // allocates and recycles these bitmaps.
        if (drawing) {
            canvas.concat(matrix);
            // The crop is computed in resultMat coordinates around the touch point and divided
            // down below: (250, 500, 200, 200) becomes (100, 200, 80, 80).
            org.opencv.core.Rect cropRegion = RoundedBitmapUtil.cropRegion(resultMat, touchX, touchY);
            int targetSize = App.getInstance().magnifierView.getWidth();
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            Mat mScaled = new Mat();
            Imgproc.resize(resultMat, mScaled,
                    new Size(resultMat.width() / previewScale, resultMat.height() / previewScale));
            Bitmap bitmap = Bitmap.createBitmap(mScaled.width(), mScaled.height(), config);
            Utils.matToBitmap(mScaled, bitmap);
            mScaled.release();
            // The crop is scaled by previewScale to match the downscaled preview bitmap.
            cropRegion.x = (int) (cropRegion.x / previewScale);
            cropRegion.y = (int) (cropRegion.y / previewScale);
            cropRegion.width = (int) (cropRegion.width / previewScale);
            cropRegion.height = (int) (cropRegion.height / previewScale);
            Canvas c = new Canvas(bitmap);
            c.drawPath(path, paint);
            Bitmap bCropped = Bitmap.createBitmap(bitmap, cropRegion.x, cropRegion.y, cropRegion.width, cropRegion.height);
            bitmap.recycle();
            Bitmap bScaled = Bitmap.createScaledBitmap(bCropped, targetSize, targetSize, true);
            bCropped.recycle();
            Bitmap roundBitmap = RoundedBitmapUtil.roundBitmap(bScaled, context);
            App.getInstance().magnifierView.setImageBitmap(roundBitmap);
            bScaled.recycle();
            // The marker is drawn on the main canvas at the touch point with half the brush size
            // as radius.
            RoundedBitmapUtil.drawCircleMarker(canvas, touchX, touchY, this.brushSize / 2);
        }
    }

    @Override
    public void onValueChanged(int percent, boolean fromUser) {
        // Slider changes set the whitening scale only while ready, and the label shows the raw
        // percent.
        if (!ready) return;
        scale = (percent / 100.0f);
        label.setText(String.valueOf(percent));
    }

    @Override
    public void onSlideStart() {
        if (!ready) return;
        ViewAnimations.overshoot(label);
    }
}
