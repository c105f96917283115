/*
 * Lets the user paint a mask over a photo that decides where a filtered copy replaces the
 * original, or, while ready is set, lets a slider set the strength of a native smoothing or
 * details pass. setBitmap must run first: it builds an RGB Mat of the input, a fully filtered copy
 * through the given filter tool, and an empty ALPHA_8 mask. The touch listener records a stroke,
 * and on release a background thread stamps gradient dabs into the mask. applyInRect then either
 * blends input and filtered bitmaps through the mask or runs the engine on the Mat, and changed
 * areas are reported through notifyBounds.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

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
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.security.InvalidParameterException;
import java.util.ArrayList;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import timber.log.Timber;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.SelfixApp;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.imaging.RoundedBitmapUtil;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.animation.ViewAnimations;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TouchImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TrailView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.PanelListener;

public class BrushTool extends ImageTool implements PanelListener {
    /**
     * Union of every area touched since prepare; getRegion clamps it to the mask before handing it
     * out.
     */
    Rect dirtyRect = new Rect();
    private BrushTouchListener touchListener;
    /**
     * Chosen on each ACTION_DOWN from the inherited mode: true adds alpha to the mask, false
     * erases it.
     */
    protected boolean brushMode = true;
    /**
     * Starts at the slider's base size and is then set to a percentage of its scaled size. It is
     * passed on as the dab radius.
     */
    private int brushSize = -1;
    private EffectSettings slider;
    private Context context;
    private boolean softBrush = false;
    private TouchImageView imageView;
    private int touchX = 0, touchY = 0;
    private boolean drawing = false;
    private TrailView trailView;
    private int imageWidth, imageHeight;
    private TextView label;
    private ImageTool filterTool;
    /**
     * Filled on ACTION_MOVE and emptied by the stroke thread once its dabs are painted.
     */
    private ArrayList<PointF> touchPoints = new ArrayList();
    private ArrayList<PointF> historyPoints = new ArrayList();
    private Paint brushPaint = new Paint();
    private Path brushPath = new Path();
    private Bitmap inputBitmap; // ảnh nguyên gốc
    private Bitmap filteredBitmap; // ảnh sau khi áp dụng bộ lọc
    private Bitmap maskBitmap;
    private Bitmap sourceBitmap;
    /**
     * Divides touch coordinates and stroke width for brushPath, so the outline path is 1/2.5 the
     * size of the touch space.
     */
    private float pathScale = 2.5f;
    /**
     * Set while the stroke thread paints; onTouch ignores events until the thread clears it.
     */
    private boolean processing = false;
    /**
     * Radial gradient stops from the dab centre to its edge; only alpha matters on the ALPHA_8
     * mask, and it falls to zero at the rim.
     */
    private final int[] softColors = {0x28000000, 0x10000000, 0x0};
    /**
     * Stronger stops, used for hard brushes and for every erase dab.
     */
    private final int[] hardColors = {0x80000000, 0x30000000, 0x0};

    private boolean needsReset = true;

    public BrushTool(Context context, ImageTool filterTool, EffectType target, boolean softBrush, EffectSettings slider, TextView label, TouchImageView imageView, TrailView trailView) {
        this.context = context;
        this.imageView = imageView;
        this.trailView = trailView;
        this.label = label;

        this.filterTool = filterTool;
        this.target = target;
        this.softBrush = softBrush;
        this.slider = slider;
        // Brush size is set before prepare and the listener exist, so the first dab size does not
        // depend on setOption.
        this.brushSize = (int) this.slider.getBaseSize();

        setController(this);
        prepare();
        touchListener = new BrushTouchListener();
    }

    @Override
    public void prepare() {
        this.dirtyRect.setEmpty();
    }

    private Mat workMat;

    @Override
    public void setOption(int option) {
        // Example: with a scaled size of 200 and option 50, intensity is 0.5, brushSize is 100 and
        // the stroke width is 100 / 2.5 = 40.
        this.intensity = option / 100.0f;
        brushSize = (int) (slider.getScaledSize() / 100f * option);
        // The first call after setBitmap only sizes the brush; later calls also draw the size
        // circle on the slider.
        if (!needsReset) {
            slider.drawCircle(brushSize / 2);
        }
        needsReset = false;
        trailView.trailWidth = brushSize;
        brushPaint.setStrokeWidth(brushSize / pathScale);
    }

    @Override
    public void onFinish() {
        // Only in strength mode does finishing a slide animate the label away and ask for a full
        // redraw.
        if (ready) {
            ViewAnimations.anticipate(label);
            notifyBounds(null);
        }
    }


    @Override
    public Rect getRegion() {
        // Without a mask the rectangle is returned unclamped.
        if (maskBitmap == null) return dirtyRect;

        if (dirtyRect.left < 0) dirtyRect.left = 0;
        if (dirtyRect.top < 0) dirtyRect.top = 0;
        // Right and bottom are clamped to the last pixel index, not to the width or height.
        if (dirtyRect.right >= maskBitmap.getWidth()) dirtyRect.right = maskBitmap.getWidth() - 1;
        if (dirtyRect.bottom >= maskBitmap.getHeight())
            dirtyRect.bottom = maskBitmap.getHeight() - 1;

        return dirtyRect;
    }

    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    @Override
    public void recycle() {
        super.recycle();

        // Each bitmap is checked first, so calling recycle twice does not recycle it again.
        if (this.maskBitmap != null && !this.maskBitmap.isRecycled()) {
            this.maskBitmap.recycle();
            this.maskBitmap = null;
        }

        if (this.filteredBitmap != null && !this.filteredBitmap.isRecycled()) {
            this.filteredBitmap.recycle();
            this.filteredBitmap = null;
        }

        if (workMat != null && !workMat.empty()) {
            workMat.release();
        }

        // Only the reference is dropped; the caller's bitmap is not recycled here.
        this.inputBitmap = null;

        Timber.v("memory has been cleared");
    }

    @Override
    public void onValueChanged(int progress, boolean manualChange) {
        // The same slider drives two values: in strength mode it sets scale and the label,
        // otherwise it resizes the brush the way setOption does.
        if (ready) {
            this.scale = progress/100f;
            label.setText(String.valueOf(progress));
        } else {
            this.intensity = progress / 100.0f;
            brushSize = (int) (slider.getScaledSize() / 100f * progress);
            slider.drawCircle(brushSize / 2);
            trailView.trailWidth = brushSize;
            brushPaint.setStrokeWidth(brushSize / pathScale);
        }
    }

    @Override
    public void setBitmap(Bitmap src) throws OutOfMemoryError {
        // setBitmap starts in strength mode, so the first applyInRect runs the engine pass rather
        // than the mask blend.
        this.ready = true;

        if (target == EffectType.SMOOTH){
            // Starting strength follows face scale; for example 0.1 is below 0.15 but not below
            // 0.08, so scale becomes 0.15.
            if(App.getInstance().getFaceScale()>=0.15){
                scale = 0.3f;
            }
            else if(App.getInstance().getFaceScale()>=0.08){
                scale = 0.15f;
            }
            else{
                scale = 0.06f;
            }
            // Flag index 2 overrides the face-scale choice with 0.1 for smoothing; for other
            // targets, flag index 3 picks 0.1 instead of 0.5.
            if(App.getInstance().featureFlags[2]) scale = 0.1f;
        }else{
            if(!App.getInstance().featureFlags[3]) scale = 0.5f;
            else scale = 0.1f;
        }

        intensity = 0.3f;

        if ((target == EffectType.SMOOTH) || (target == EffectType.DETAILS_FILTER))
            intensity = 0.15f;

        ((Activity) context).runOnUiThread(() -> slider.setProgress(scale, false));
        // The next setOption only sizes the brush and does not draw the slider circle.
        needsReset = true;
        inputBitmap = src;
        sourceBitmap = inputBitmap;
        if (workMat != null) workMat.release();
        workMat = new Mat();
        // workMat keeps an RGB copy of the input, which every strength-mode applyInRect clones and
        // passes to the engine.
        Utils.bitmapToMat(inputBitmap, workMat);
        Imgproc.cvtColor(workMat,workMat, Imgproc.COLOR_RGBA2RGB);
        Mat sMat = workMat.clone();
        if(sMat!=null && !sMat.empty() ) {

            if (target == EffectType.SMOOTH) {
                SelfixApp.getMakeupEngine().smooth(sMat.getNativeObjAddr());
            }else if (target == EffectType.DETAILS_FILTER) {
                SelfixApp.getMakeupEngine().detailsFilter(sMat.getNativeObjAddr());
            }

        }
       if(sMat!=null) sMat.release();
        // Image size is cached for the magnifier window maths in draw.
        imageWidth = sourceBitmap.getWidth();
        imageHeight = sourceBitmap.getHeight();

        brushPaint.setAntiAlias(true);

        brushPaint.setColor(Color.WHITE);
        brushPaint.setAlpha(100);

        brushPaint.setStyle(Paint.Style.STROKE);
        brushPaint.setStrokeJoin(Paint.Join.ROUND);
        brushPaint.setStrokeWidth(brushSize / pathScale);
        brushPaint.setStrokeCap(Paint.Cap.ROUND);

        try {
            if (this.filteredBitmap != null && !this.filteredBitmap.isRecycled()) {
                this.filteredBitmap.recycle();
                this.filteredBitmap = null;

                System.gc();
            }

            // Mutable copy so the filter tool can filter it in place over the full image
            // rectangle.
            filteredBitmap = inputBitmap.copy(this.inputBitmap.getConfig(), true);


            long maxMemory = Runtime.getRuntime().maxMemory() / 1024;

            Timber.v("before filter Memory Use :" + Runtime.getRuntime().totalMemory() / 1024 + "KB" + "/" + maxMemory + "KB");
            // The filter tool gets the input first, then filters the mutable copy over the whole
            // image; the result replaces filteredBitmap.
            filterTool.setBitmap(inputBitmap);
            this.filteredBitmap = filterTool.applyInRect(this.filteredBitmap, new Rect(0, 0, this.inputBitmap.getWidth(), this.inputBitmap.getHeight()));
            maxMemory = Runtime.getRuntime().maxMemory() / 1024;
            Timber.v("after filter Memory Use :" + Runtime.getRuntime().totalMemory() / 1024 + "KB" + "/" + maxMemory + "KB");
            // The filter tool is recycled right after filtering, so it must not be used again
            // until it is given a new bitmap.
            filterTool.recycle();

            maxMemory = Runtime.getRuntime().maxMemory() / 1024;
            Timber.v("after recycle Memory Use :" + Runtime.getRuntime().totalMemory() / 1024 + "KB" + "/" + maxMemory + "KB");

            if (maskBitmap != null && !maskBitmap.isRecycled()) {
                maskBitmap.recycle();
            }
            // The mask matches the input size, and erasing it to zero means no pixel takes the
            // filtered look yet.
            maskBitmap = Bitmap.createBitmap(this.inputBitmap.getWidth(), this.inputBitmap.getHeight(), Bitmap.Config.ALPHA_8);
            maskBitmap.eraseColor(0);

            // Lets the next extractRegion return a mask snapshot once.
            saveable = true;

        } catch (IllegalStateException e) {

            Timber.e(e);
        }

    }

    @Override
    public void copyTo(Bitmap dst) {
        // Requires setBitmap to have built a mask first; the old mask is freed and replaced by a
        // mutable copy of dst.
        maskBitmap.recycle();

        maskBitmap = dst.copy(dst.getConfig(), true);
    }

    @Override
    public void onSlideStart() {
        if (ready)
            ViewAnimations.overshoot(label);
    }

    @Override
    public Bitmap applyInRect(Bitmap dst, Rect area) {
        if (!dst.isMutable())
            throw new InvalidParameterException("Destination bitmap must be mutable.");

        if (inputBitmap == null)
            throw new IllegalStateException("Tool not initialized");

        // dst must match the input exactly, because both branches write whole images or the same
        // area rectangle into it.
        if (dst.getWidth() != inputBitmap.getWidth() || dst.getHeight() != inputBitmap.getHeight()
                || !dst.getConfig().equals(inputBitmap.getConfig()))
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");

        // In strength mode the engine result over the whole image replaces dst, and area is
        // ignored.
        if (ready){
            if (target == EffectType.SMOOTH) {
                Mat sMat = workMat.clone();
                SelfixApp.getMakeupEngine().smooth(sMat.getNativeObjAddr(),scale);
                Utils.matToBitmap(sMat,dst);
                sMat.release();

            }else if (target == EffectType.DETAILS_FILTER) {
                Mat sMat = workMat.clone();
                SelfixApp.getMakeupEngine().detailsFilter(sMat.getNativeObjAddr(),scale);
                Utils.matToBitmap(sMat,dst);
                sMat.release();
            }
        }else {
            // create canvas
            Canvas canvas = new Canvas(dst);

            try {
                // create brush
                Paint brush = new Paint();
                brush.setFilterBitmap(true);

                // Drawing the input, then punching it out with DST_OUT where the mask has alpha,
                // leaves holes that are as clear as the mask is strong.
                canvas.drawBitmap(inputBitmap, area, area, null);
                brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

                if (maskBitmap != null) canvas.drawBitmap(maskBitmap, area, area, brush);
                // DST_ATOP keeps what is left of the input and fills the holes from
                // filteredBitmap, so a half-strength mask pixel gives a half blend.
                brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));

                Timber.d("filteredImage.isRecycled()? %s", filteredBitmap.isRecycled());
                canvas.drawBitmap(filteredBitmap, area, area, brush);

            } catch (RuntimeException e) {
                Timber.e(e);
            }
        }
        // The magnifier in draw crops from the most recent result.
        sourceBitmap = dst;

        return dst;
    }

    @Override
    public Bitmap apply(Bitmap dst) {
        if (!dst.isMutable())
            throw new InvalidParameterException("Destination bitmap must be mutable.");

        if (inputBitmap == null)
            throw new IllegalStateException("Tool not initialized");

        if (dst.getWidth() != inputBitmap.getWidth() || dst.getHeight() != inputBitmap.getHeight()
                || !dst.getConfig().equals(inputBitmap.getConfig()))
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");

        Bitmap tmpMask = Bitmap.createBitmap(this.inputBitmap.getWidth(), this.inputBitmap.getHeight(), dst.getConfig());
        tmpMask.eraseColor(Color.WHITE);

        // create canvas
        Canvas canvas = new Canvas(dst);

        // destination area
        Rect area = new Rect(0, 0, inputBitmap.getWidth() - 1, inputBitmap.getHeight() - 1);
        Rect d = new Rect(0, 0, inputBitmap.getWidth() - 1, inputBitmap.getHeight() - 1);

        // create brush
        Paint brush = new Paint();
        brush.setFilterBitmap(true);

        canvas.drawBitmap(inputBitmap, area, d, null);

        brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        if (maskBitmap != null) canvas.drawBitmap(maskBitmap, area, d, brush);
        brush.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
        canvas.drawBitmap(tmpMask, area, d, brush);

        tmpMask.recycle();

        return dst;
    }

    @Override
    public Bitmap extractRegion(Rect area) {
        // A snapshot is handed out once; a new stroke or setBitmap has to set saveable again.
        if (!saveable) return null;

        saveable = false;

        if (maskBitmap == null) return null;

        try {
            // An empty or missing area returns a copy of the whole mask; any other area is
            // cropped.
            if (area == null || (area.width() == 0) || (area.height() == 0)) {
                return maskBitmap.copy(maskBitmap.getConfig(), true);

            } else {
                return BitmapUtils.crop(maskBitmap, area);
            }
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Switches between strength mode (scale on the slider) and brush mode (intensity on the
        // slider).
        ready = enabled;

        if (enabled) slider.setProgress(scale, true);
        else slider.setProgress(intensity, true);

        notifyBounds(null);
    }

    @Override
    public void draw(Canvas canvas, Matrix viewProjectionMatrix) {
        super.draw(canvas, viewProjectionMatrix);

        if (drawing) {
            canvas.concat(viewProjectionMatrix);

            // The window side is min(width, height) / 24 * 2. For a 1200 x 1600 image that is 100
            // pixels, centred on the touch point.
            org.opencv.core.Rect region = new org.opencv.core.Rect(touchX - Math.min(imageWidth, imageHeight) / 24,
                    touchY - Math.min(imageWidth, imageHeight) / 24, Math.min(imageWidth, imageHeight) / 24 * 2,
                    Math.min(imageWidth, imageHeight) / 24 * 2);
            org.opencv.core.Point topLeft = region.tl();
            org.opencv.core.Point bottomRight = region.br();

            // The top-left and bottom-right corners are each
            // clamped so the window stays inside the image.
            topLeft.x = Math.min(Math.max(0, topLeft.x), imageWidth - Math.min(imageWidth, imageHeight) / 24 * 2);
            topLeft.y = Math.min(Math.max(0, topLeft.y), imageHeight - Math.min(imageWidth, imageHeight) / 24 * 2);
            bottomRight.x = Math.min(Math.max(Math.min(imageWidth, imageHeight) / 24 * 2, bottomRight.x), imageWidth);
            bottomRight.y = Math.min(Math.max(Math.min(imageWidth, imageHeight) / 24 * 2, bottomRight.y), imageHeight);
            region = new org.opencv.core.Rect(topLeft, bottomRight);

            int x = region.x;
            int y = region.y;
            int x2 = (int) ((region.width + region.x) - 1.0d);
            int y2 = (int) ((region.height + region.y) - 1.0d);

            // Second pass: keeps an inclusive x2 / y2 inside the image so createBitmap cannot read
            // past an edge.
            if (x < 0) {
                x = 0;
            }

            if (y < 0) {
                y = 0;
            }

            if (x2 >= imageWidth) {
                x2 = imageWidth - 1;
            }

            if (y2 >= imageHeight) {
                y2 = imageHeight - 1;
            }

            region = new org.opencv.core.Rect(x, y, (x2 - x) + 1, (y2 - y) + 1);

            Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, region.x, region.y, region.width, region.height);

            // The crop is scaled to a square the width of the magnifier view and then rounded.
            int reSize = App.getInstance().magnifierView.getWidth();

            Bitmap resized = Bitmap.createScaledBitmap(bitmap, reSize, reSize, true);
            // rounded the cropped bitmap
            Bitmap rounded = RoundedBitmapUtil.roundBitmap(resized, context);

            if (rounded != null)
                App.getInstance().magnifierView.setImageBitmap(rounded);

            App.getInstance().magnifierView.setImageBitmap(rounded);
            resized.recycle();

            // The marker is drawn in image space because the view matrix was concatenated above.
            RoundedBitmapUtil.drawCircleMarker(canvas, touchX, touchY, brushSize);

        }
    }

    private class BrushTouchListener implements View.OnTouchListener {
        private Rect dirty = new Rect();
        Canvas strokeCanvas;
        private float lastX, lastY;

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches do nothing until setBitmap has made a mask.
            if (maskBitmap == null) return false;

            // The canvas is rebuilt on each event so it always targets the current mask, which
            // copyTo may replace.
            strokeCanvas = new Canvas(maskBitmap);


            // dirty is reset before the processing check, so events ignored during painting report
            // nothing.
            dirty.setEmpty();
            if (processing) {
                return false;
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK) {

                case MotionEvent.ACTION_DOWN:
                    if (event.getPointerCount() == 1) {
                        saveable = false;
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();
                        drawing = true;
                        lastX = event.getX();
                        lastY = event.getY();
                        // The mode is read once per stroke, so changing it mid-stroke has no
                        // effect until the next down event.
                        brushMode = (mode == 0);

                        App.getInstance().magnifierView.setVisibility(View.VISIBLE);

                        brushPath.reset();
                        trailView.path.reset();
                        trailView.setVisibility(View.VISIBLE);
                        // The trail is drawn in screen space, so its width is the brush size times
                        // the current zoom.
                        trailView.trailWidth = (int) (brushSize * imageView.getCurrentZoom());
                        // The brush path lives in image space scaled down by pathScale, while the
                        // trail uses the shared screen touch point.
                        brushPath.moveTo(event.getX()/pathScale, event.getY()/pathScale);
                        trailView.path.moveTo(App.getInstance().viewTouchPoint.x, App.getInstance().viewTouchPoint.y);
                    }
                    break;



                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1) {
                        saveable = false;
                        drawing = true;
                        touchX = (int) event.getX();
                        touchY = (int) event.getY();

                        // add historical points
                        for (int i = 0, historySize = event.getHistorySize(); i < historySize; i++)
                            historyPoints.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));

                        touchPoints.add(new PointF(event.getX(), event.getY()));

                        brushPath.lineTo(event.getX() / pathScale, event.getY() / pathScale);
                        trailView.path.lineTo(App.getInstance().viewTouchPoint.x, App.getInstance().viewTouchPoint.y);

                    }

                    break;
                case MotionEvent.ACTION_UP:
                    if (event.getPointerCount() == 1) {
                        // Only a single-pointer release paints the stroke; multi-touch gestures
                        // leave the mask alone.
                        ViewAnimations.fadeOutWithDuration(trailView, 300);
                        drawing = false;

                            // Dabs are painted off the UI thread; saving and bound updates return
                            // to the main looper once done.
                            // set before the thread runs, so a new stroke waits
                            processing = true;
                            new Thread(() -> {

                                // lastX and lastY start at the down point and move forward as dabs
                                // are placed, so each point is joined to the previous one painted.
                                for (int i = 0; i < historyPoints.size(); i++)
                                    interpolateStroke(historyPoints.get(i).x, historyPoints.get(i).y, brushSize);

                                for (int i = 0; i < touchPoints.size(); i++)
                                    interpolateStroke(touchPoints.get(i).x, touchPoints.get(i).y, brushSize);

                                // saveable and the redraw are set on the main thread, while the
                                // lists are cleared and processing is reset on the worker thread.
                                new Handler(context.getMainLooper()).post(() -> {
                                    saveable = true;
                                    notifyBounds(null);
                                });

                                touchPoints.clear();
                                 historyPoints.clear();
                                processing = false;
                            }).start();

                        App.getInstance().magnifierView.setVisibility(View.INVISIBLE);
                    }
                    break;
            }
            // Draw point
            markDirty(event.getX(), event.getY(), brushSize);

            // Notify updates
            if (dirty.isEmpty()) return false;
            else {
                // markDirty always marks a square two brush sizes wide around the event, so only a
                // zero brush size leaves dirty empty and returns false.
                dirtyRect.union(dirty);
                notifyBounds(dirty);
                trailView.invalidate();
                return true;
            }
        }

        private void markDirty(float eventX, float eventY, float paintDiameter) {
            dirty.union((int) (eventX - paintDiameter), (int) (eventY - paintDiameter), (int) (eventX + paintDiameter),
                    (int) (eventY + paintDiameter));
        }

        private void interpolateStroke(float eventX, float eventY, float paintRadius) {
            // Dabs are spaced half a radius apart. Example: radius 40 gives spacing 20, and a jump
            // of 100 pixels gives n = 5 dabs at 20% steps, the last one on the point.
            float spacing = paintRadius / 2.0f;


            float px = lastX;
            float py = lastY;

            float distance = (float) Math.hypot(eventX - px, eventY - py);

            // Points closer than the spacing are skipped and lastX / lastY stay put, so short
            // moves add up until they pass the spacing.
            if (distance > spacing) {
                float dx = (eventX - px);
                float dy = (eventY - py);
                int n = (int) (distance / spacing);

                for (int i = 1; i <= n; i++)
                    drawDab(px + dx * i / n, py + dy * i / n, paintRadius);

                lastX = eventX;
                lastY = eventY;
            }
        }

        private void drawDab(float cx, float cy, float paintRadius) {
            Timber.v("paintRadius r=%s", paintRadius);
            Paint p = new Paint();

            int[] colors;

            // In brush mode the gradient alpha is drawn over the mask with the default mode, so
            // overlapping dabs build up.
            if (brushMode) {
                colors = softBrush ? softColors : hardColors;
            } else {
                colors = hardColors;
                // In erase mode DST_OUT removes mask alpha in proportion to the gradient, and it
                // always uses the stronger stops.
                p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            }

            // CLAMP keeps the outermost stop, which is fully transparent, beyond the radius.
            p.setShader(new RadialGradient(cx, cy, paintRadius, colors, null, Shader.TileMode.CLAMP));

            strokeCanvas.drawCircle(cx, cy, paintRadius, p);

            // Each dab widens dirty, so the area reported covers every painted circle.
            dirty.union((int) (cx - paintRadius), (int) (cy - paintRadius), (int) (cx + paintRadius),
                    (int) (cy + paintRadius));
        }
    }
}
