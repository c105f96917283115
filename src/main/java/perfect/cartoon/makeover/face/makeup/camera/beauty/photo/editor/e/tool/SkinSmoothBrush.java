/*
 * A brush that marks where a skin-smoothing effect applies, by painting soft radial stamps into an
 * ALPHA_8 skin mask the size of the source image. processMat has two modes. While ready is set (by
 * setBitmap or setEnabled), it runs the native skin detection and effect on a clone of the whole
 * image, and rebuilds skinMask from the detected skin. When ready is clear and a stroke has
 * finished (saveable), it hands the mask's alpha to the engine and applies the masked effect. The
 * touch listener starts a stroke on ACTION_DOWN and collects points on ACTION_MOVE. On ACTION_UP
 * it stamps those points into skinMask on a background thread, then posts saveable and a redraw to
 * the main looper. draw shows a magnifier of resultMat while a finger is down.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.SelfixApp;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.MatImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.FloatListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.IntListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.imaging.RoundedBitmapUtil;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.animation.ViewAnimations;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TouchImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TrailView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ByteTable;

/**
 * Brush tool:
 * A simple brush to apply effects to the image, parameterized with brush size and intensity.
 */
public class SkinSmoothBrush extends MatImageTool implements FloatListener, IntListener {
    /**
     * Colour passed to ByteTable.lookup in processMat. It stays -1 until onProgress delivers a
     * value.
     */
    public int color = -1;
    /**
     * Set by onValue; passed to detectSkinMask and to both skin-effect calls.
     */
    private float strength = 0.5f;
    /**
     * Fixed amount passed to both skin-effect calls; nothing here changes it.
     */
    private float amount = 0.3f;
    /**
     * Only its alpha matters. Touch stamps paint it, processMat may replace it, and the saveable
     * branch reads it.
     */
    Bitmap skinMask;
    private boolean hasBitmap = false;
    private boolean skipEffect = false;
    private boolean busy = false;
    /**
     * Brush diameter in touch pixels; it starts at settings.getBaseSize() and is recomputed by
     * setOption.
     */
    private int brushSize = -1;
    /**
     * Radial gradient colours from stamp centre to edge, ending transparent; on the ALPHA_8 mask
     * only their alpha is kept.
     */
    private final int[] drawGradient = {0x28000000, 0x10000000, 0x00000000};
    /**
     * Gradient for erasing: used with DST_OUT, a higher alpha removes more of the mask.
     */
    private final int[] eraseGradient = {0x80000000, 0x30000000, 0x00000000};
    /**
     * Latest single-finger touch point; draw uses it to centre the magnifier crop and the circle
     * marker.
     */
    private int touchX = 0;
    private int touchY = 0;
    /**
     * True from ACTION_DOWN until ACTION_UP; draw shows the magnifier only while it is set.
     */
    private boolean drawing = false;
    protected boolean drawMode = true;
    /**
     * Accumulates every area touched since the last prepare; getRegion returns it.
     */
    Rect dirtyRect = new Rect();
    /**
     * Holds the current move point only briefly: each ACTION_MOVE appends it to strokePoints and
     * empties it again.
     */
    private ArrayList<PointF> currentPoints = new ArrayList<>();
    /**
     * All points of the stroke in arrival order; the stamping thread reads it and then clears it.
     */
    private ArrayList<PointF> strokePoints = new ArrayList<>();
    private Paint paint = new Paint();
    private Path touchPath = new Path();
    /**
     * Downscale factor of the magnifier image; touchPath coordinates and the preview stroke width
     * are divided by it too.
     */
    private float previewScale = 2.5f;
    /**
     * Volatile because the stamping thread clears it while the touch listener reads it.
     */
    private volatile boolean stamping = false;
    /**
     * Suppresses the size-circle preview on the first setOption call.
     */
    private boolean firstSize = true;
    private BrushTouchListener touchListener;
    private TrailView trailView;
    private Context context;
    private EffectSettings settings;

    @Override
    public void prepare() {
        dirtyRect.setEmpty();
    }

    @Override
    public Rect getRegion() {
        return dirtyRect;
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    @Override
    public void setOption(int val) {
        // Size changes are ignored while the whole-image mode is active.
        if (ready) return;
        intensity = (float) val / 100;

        // Brush size is a percentage of the scaled size. Example: scaled size 200 and val 50 give
        // brushSize 100, intensity 0.5 and a preview stroke width of 100 / 2.5 = 40.
        brushSize = (int) (settings.getScaledSize() / 100f * val);
        if (!firstSize) settings.drawCircle(brushSize / 2);
        trailView.trailWidth = brushSize;
        paint.setStrokeWidth(brushSize / previewScale);
        firstSize = false;
    }

    public SkinSmoothBrush(Context context, EffectSettings settings, TouchImageView image, TrailView trailView) {
        super();

        target = EffectType.FACE_SKIN;

        // Marks the tool dirty and empties dirtyRect before any stroke.
        dirty = true;
        prepare();

        this.context = context;
        this.settings = settings;
        this.trailView = trailView;

        brushSize = (int) settings.getBaseSize();
        blendAmount = 0.65f;
        intensity = 0.3f;
        // The listener is created last because its handlers read settings, trailView and context.
        touchListener = new BrushTouchListener();
    }

    /**
     * Ignored while processMat is running. Clearing skipEffect makes the next pass recompute the
     * skin mask.
     */
    @Override
    public void onProgress(int newColor) {
        if (busy) return;

        color = newColor;
        if (!hasBitmap)
            return;

        skipEffect = false;
        notifyBounds(null);
    }

    @Override
    public void setBitmap(Bitmap bmp) throws OutOfMemoryError {
        super.setBitmap(bmp);

        hasBitmap = true;
        skipEffect = false;
        // ready is set so the first processMat after loading runs whole-image skin detection
        // instead of the masked path.
        ready = true;

        // The old mask is recycled before a blank one the size of the new source replaces it.
        if (skinMask != null && !skinMask.isRecycled()) skinMask.recycle();
        skinMask = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ALPHA_8);
        skinMask.eraseColor(Color.TRANSPARENT);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setAlpha(100);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // The stroke width is divided by previewScale because touchPath is drawn on the downscaled
        // magnifier image.
        paint.setStrokeWidth(brushSize / previewScale);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    public void onValue(float value) {
        // Strength is stored even while busy, so the next pass picks it up.
        strength = value;
        if (busy) return;
        if (!hasBitmap) return;

        notifyBounds(null);
    }

    @Override
    public Bitmap extractRegion(Rect region) {
        return null;
    }

    @Override
    public void copyTo(Bitmap dest) {
        // Empty
    }

    @Override
    public Bitmap apply(Bitmap dest) {
        if (!dest.isMutable()) throw new InvalidParameterException("Destination bitmap must be mutable.");
        if (dest.getWidth() != sourceBitmap.getWidth() || dest.getHeight() != sourceBitmap.getHeight()
                || !dest.getConfig().equals(sourceBitmap.getConfig()))
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");

        if (sourceBitmap == null) throw new IllegalStateException("Tool not initialized");
        // dest must already match the source, so scaling happens only when resultMat differs.
        // createScaledBitmap then returns a new bitmap, so use the return value.
        if (dest.getWidth() != resultMat.width() || dest.getHeight() != resultMat.height())
            dest = Bitmap.createScaledBitmap(dest, resultMat.width(), resultMat.height(), false);
        Utils.matToBitmap(resultMat, dest);

        return dest;
    }

    @Override
    public void setEnabled(boolean val) {
        super.setEnabled(val);
        // ready follows the enabled state, so enabling switches processMat back to whole-image
        // detection.
        ready = val;
    }

    @Override
    public Mat processMat(Mat source, Mat dest, org.opencv.core.Rect affectedArea) {
        // Before setBitmap, the caller's mat is returned untouched.
        if (!hasBitmap)
            return dest;

        final byte[] table = ByteTable.lookup(color);
        Mat resultMat;
        if (ready) {
            // dest is released here, so callers must not reuse the mat they passed.
            if (dest != null) dest.release();
            resultMat = source.clone();
            if (App.getInstance().isReady() && !busy) {
                busy = true;
                if (!resultMat.empty() && !skipEffect) {
                    Mat skinMat = new Mat(resultMat.rows(), resultMat.cols(), CvType.CV_8UC1);
                    // The mask is detected before applySkinEffect changes resultMat, so detection
                    // sees the original pixels.
                    SelfixApp.getMakeupEngine().detectSkinMask(resultMat.getNativeObjAddr(), skinMat.getNativeObjAddr(), strength);
                    SelfixApp.getMakeupEngine().applySkinEffect(resultMat.getNativeObjAddr(), table, amount, strength);

                    // The detected skin area becomes the brush mask (stored in the alpha channel)
                    List<Mat> channels = new ArrayList<>();
                    Mat alphaMat = new Mat(skinMat.rows(), skinMat.cols(), CvType.CV_8UC4);
                    Mat cloneRed = skinMat.clone();
                    Mat cloneGreen = skinMat.clone();
                    Mat cloneBlue = skinMat.clone();

                    channels.add(cloneRed);
                    channels.add(cloneGreen);
                    channels.add(cloneBlue);
                    channels.add(skinMat);

                    // The mask is merged into all four channels so the ARGB bitmap carries it in
                    // alpha; copying to ALPHA_8 then keeps only that channel, as a mutable bitmap
                    // the touch canvas can draw on.
                    Core.merge(channels, alphaMat);

                    Bitmap alphaBitmap = Bitmap.createBitmap(alphaMat.cols(), alphaMat.rows(), Bitmap.Config.ARGB_8888);
                    Utils.matToBitmap(alphaMat, alphaBitmap);
                    skinMask = alphaBitmap.copy(Bitmap.Config.ALPHA_8, true);
                    alphaBitmap.recycle();

                    cloneRed.release();
                    cloneGreen.release();
                    cloneBlue.release();
                    skinMat.release();
                    alphaMat.release();
                }
                // busy is cleared even when the effect was skipped or the mat was empty.
                busy = false;
            }
        } else if (saveable) {
            resultMat = source.clone();
            // The ALPHA_8 mask is widened to ARGB_8888 because Utils.bitmapToMat reads only
            // ARGB_8888 or RGB_565 bitmaps; channel 3 after the split is the painted alpha.
            Bitmap skinMask32 = skinMask.copy(Bitmap.Config.ARGB_8888, true);
            Mat skinMask32Mat = new Mat(skinMask32.getHeight(), skinMask32.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(skinMask32, skinMask32Mat);
            List<Mat> channels = new ArrayList<>(4);
            Core.split(skinMask32Mat, channels);
            // With an empty image or mask, the plain clone is returned.
            if (!resultMat.empty() && !channels.get(3).empty()) {
                SelfixApp.getMakeupEngine().setSkinMask(channels.get(3).getNativeObjAddr());
                SelfixApp.getMakeupEngine().applySkinEffectMasked(resultMat.getNativeObjAddr(), table, amount, strength);
            }
            skinMask32.recycle();
            skinMask32Mat.release();
            for (Mat channel : channels) channel.release();
        } else resultMat = dest;

        return resultMat;
    }

    /**
     * The magnifier is built from resultMat downscaled by previewScale. The touch rectangle is
     * divided by the same factor so the crop lines up with the downscaled image and the path drawn
     * on it.
     */
    @Override
    public void draw(Canvas canvas, Matrix matrix) {
        super.draw(canvas, matrix);
        if (drawing) {
            // Magnified preview of the area around the touch point
            canvas.concat(matrix);
            // The crop is computed on the full-size resultMat before the division below. Example:
            // with resultMat 1000x800 and previewScale 2.5, the preview is 400x320, and a crop x
            // of 250 becomes 100.
            org.opencv.core.Rect rect = RoundedBitmapUtil.cropRegion(resultMat, touchX, touchY);
            int magnifierSize = App.getInstance().magnifierView.getWidth();
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            Mat loadedImgMat = new Mat();
            // The whole image is downscaled on every draw while a finger is down.
            Imgproc.resize(resultMat, loadedImgMat, new Size(resultMat.width() / previewScale, resultMat.height() / previewScale));
            Bitmap loadedImage = Bitmap.createBitmap(loadedImgMat.width(), loadedImgMat.height(), config);
            Utils.matToBitmap(loadedImgMat, loadedImage);
            loadedImgMat.release();
            rect.x = (int) (rect.x / previewScale);
            rect.y = (int) (rect.y / previewScale);
            rect.width = (int) (rect.width / previewScale);
            rect.height = (int) (rect.height / previewScale);
            Canvas c = new Canvas(loadedImage);
            c.drawPath(touchPath, paint);
            // Cropping happens after the path is drawn, so the current stroke appears in the
            // magnifier.
            Bitmap cropped = Bitmap.createBitmap(loadedImage, rect.x, rect.y, rect.width, rect.height);
            loadedImage.recycle();
            // The crop is stretched to a square of the magnifier view's width.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(cropped, magnifierSize, magnifierSize, true);
            cropped.recycle();
            Bitmap roundedBitmap = RoundedBitmapUtil.roundBitmap(scaledBitmap, context);
            App.getInstance().magnifierView.setImageBitmap(roundedBitmap);
            scaledBitmap.recycle();
            // The marker is drawn on the main canvas in full-size coordinates, with a radius of
            // half the brush size.
            RoundedBitmapUtil.drawCircleMarker(canvas, touchX, touchY, brushSize / 2);
        }
    }

    private class BrushTouchListener implements View.OnTouchListener {
        private float lastX, lastY;
        Canvas canvas;
        private Rect dirtyArea = new Rect();

        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Before setBitmap there is no mask, so the event is not consumed.
            if (skinMask == null) return false;
            // A new canvas is built on every event because processMat may have replaced skinMask;
            // drawStamp draws through this field.
            canvas = new Canvas(skinMask);

            // dirtyArea is emptied first, so it holds only this event's area.
            dirtyArea.setEmpty();
            // While the stamping thread runs, touches are refused so strokePoints is not changed
            // under it.
            if (stamping) return false;

            int action = event.getAction();
            // Masking removes the pointer-index bits, so the switch compares only the action type.
            int actionCode = action & MotionEvent.ACTION_MASK;

            switch (actionCode) {
                case MotionEvent.ACTION_DOWN: {
                    // Downs with more than one pointer start no stroke.
                    if (event.getPointerCount() == 1) {
                        // Clearing saveable makes processMat return dest unchanged until the
                        // stroke is stamped.
                        saveable = false;
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();

                        drawing = true;
                        // Start point from which interpolateStamps measures its first stamp
                        // spacing.
                        lastX = event.getX();
                        lastY = event.getY();

                        // Mode 0 paints the mask, any other mode erases it
                        drawMode = mode == 0;
                        App.getInstance().magnifierView.setVisibility(View.VISIBLE);
                        touchPath.reset();
                        trailView.path.reset();
                        trailView.setVisibility(View.VISIBLE);
                        trailView.setTrailWidth(brushSize);
                        // touchPath is in downscaled magnifier coordinates, while the trail
                        // follows App's viewTouchPoint instead of the event.
                        touchPath.moveTo((event.getX() / previewScale), (event.getY() / previewScale));
                        trailView.path.moveTo(App.getInstance().viewTouchPoint.x, App.getInstance().viewTouchPoint.y);
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                    if (event.getPointerCount() == 1) {
                        ViewAnimations.fadeOutWithDuration(trailView, 300);
                        drawing = false;
                        // Stamps are drawn off the main thread. History points are stamped before
                        // each event's own point (ACTION_MOVE adds it after them to strokePoints), in
                        // arrival order. saveable and the redraw are then posted back to the main
                        // looper.
                        // stamping is set before the thread starts, so no new stroke adds points
                        // while the thread reads and clears them.
                        stamping = true;
                        new Thread(() -> {
                            for (int i = 0; i < strokePoints.size(); i++) {
                                interpolateStamps(strokePoints.get(i).x, strokePoints.get(i).y, brushSize);
                            }
                            for (int i = 0; i < currentPoints.size(); i++) {
                                interpolateStamps(currentPoints.get(i).x, currentPoints.get(i).y, brushSize);
                            }
                            new Handler(context.getMainLooper()).post(() -> {
                                saveable = true;
                                notifyBounds(null);
                            });
                            currentPoints.clear();
                            strokePoints.clear();
                            stamping = false;
                        }).start();
                        // The magnifier is hidden at once, while the thread may still be stamping.
                        App.getInstance().magnifierView.setVisibility(View.INVISIBLE);
                        break;
                    }
                    break;
                case MotionEvent.ACTION_MOVE: {
                    if (event.getPointerCount() == 1) {
                        saveable = false;
                        drawing = true;
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                        // Batched historical samples are appended before the event's own point,
                        // which keeps the stroke in time order.
                        int historySize = event.getHistorySize();
                        for (int i = 0; i < historySize; i++) {
                            strokePoints.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
                        }
                        currentPoints.add(new PointF(event.getX(), event.getY()));
                        strokePoints.addAll(currentPoints);
                        currentPoints.clear();
                        touchPath.lineTo(event.getX() / previewScale, event.getY() / previewScale);
                        trailView.path.lineTo(App.getInstance().viewTouchPoint.x, App.getInstance().viewTouchPoint.y);
                    }
                    break;
                }
            }

            // This runs for every action, including multi-pointer events the switch ignored.
            // Example: (100, 50) with brushSize 40 adds (60, 10, 140, 90). With brushSize 0 the
            // rectangle is empty, so the event is not consumed.
            addDirtyArea(event.getX(), event.getY(), brushSize);

            if (dirtyArea.isEmpty()) return false;

            // dirtyRect keeps growing across events until prepare empties it.
            dirtyRect.union(dirtyArea);
            notifyBounds(dirtyArea);
            trailView.invalidate();

            return true;
        }

        /**
         * Stamps are spaced at half the brush size from the last stamped point. Example: from (0,
         * 0) to (100, 0) with size 40, the step is 20, giving 5 stamps at x = 20, 40, 60, 80 and
         * 100. A move of 20 or less draws nothing and leaves lastX/lastY in place, so short moves
         * add up.
         */
        private void interpolateStamps(float newX, float newY, float size) {
            float halfSize = size / 2;
            float diffX = newX - lastX;
            float diffY = newY - lastY;
            float hypot = (float) Math.hypot(diffX, diffY);
            // lastX/lastY move only when stamps were drawn, so the next distance is measured from
            // the last stamp.
            if (hypot > halfSize) {
                int stamps = (int) (hypot / halfSize);
                for (int i = 1; i <= stamps; i++) {
                    float drawX = lastX + diffX * i / stamps;
                    float drawY = lastY + diffY * i / stamps;
                    drawStamp(drawX, drawY, size);
                }
                lastX = newX;
                lastY = newY;
            }
        }

        private void drawStamp(float x, float y, float size) {
            Timber.d("r=%s", size);
            // Each stamp gets a new Paint, so the erase xfermode never carries over to a draw
            // stamp.
            Paint paint = new Paint();
            int[] gradient = drawMode ? drawGradient : eraseGradient;
            if (!drawMode) paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // The gradient is centred on the stamp, with a radius equal to the full brush size,
            // twice the stamp spacing, so neighbouring stamps overlap.
            paint.setShader(new RadialGradient(x, y, size, gradient, null, Shader.TileMode.CLAMP));
            canvas.drawCircle(x, y, size, paint);
            addDirtyArea(x, y, size);
        }

        private void addDirtyArea(float x, float y, float size) {
            // Adds a square of side 2 × size centred on (x, y); casting to int truncates
            // fractional edges.
            dirtyArea.union((int) (x - size), (int) (y - size), (int) (x + size), (int) (y + size));
        }
    }
}
