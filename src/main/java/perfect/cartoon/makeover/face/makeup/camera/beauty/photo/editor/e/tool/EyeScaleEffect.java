/*
 * Enlarges eyes in one of two modes. While the panel is enabled (ready), processMat runs the
 * engine's automatic eye scale over the whole image at the slider-controlled scale. Otherwise a
 * touch gesture applies a local scale at the point of release through JniTools, using the current
 * radius. TouchHandler records the touch point, builds a trail at 1/2.5 size and sets pendingApply
 * when the finger lifts. While a finger is down, draw shows a magnified, rounded crop around the
 * touch in the app's magnifier view. setEnabled switches modes by swapping resultMat with a stored
 * snapshot, so setBitmap must run before it.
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
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.selfie.fix.engine.JniTools.JniTools;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import timber.log.Timber;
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

/**
 * This class defines eye scale effect
 */

public class EyeScaleEffect extends MatImageTool implements PanelListener
{
    private Context context;
    private TouchImageView imageView;
    private TrailView trailView;
    private TextView label;

    /**
     * Last touch position taken from the MotionEvent. It is the centre for the local scale in
     * processMat and for the magnifier crop in draw.
     */
    private int touchX = 0, touchY = 0;
    /**
     * Brush radius, first the settings' base size and later a percentage of the scaled size from
     * setOption; local scaling runs only while it is above 0.
     */
    private int radius = -1;

    /**
     * Set on ACTION_UP and cleared by the next manual-mode processMat, so each gesture is applied
     * once; DOWN and MOVE clear it again.
     */
    private boolean pendingApply = false;
    /**
     * True from ACTION_DOWN until ACTION_UP; draw renders the magnifier only while it is set.
     */
    private boolean drawing = false;

    private Paint strokePaint = new Paint();
    private Path trailPath =  new Path();
    /**
     * Shrink factor for the magnifier preview. The image, the trail coordinates and the crop
     * rectangle are all divided by it, and the stroke width is radius divided by it.
     */
    private float strokeDivisor = 2.5f;
    /**
     * True until the first setOption call, which therefore skips settings.drawCircle.
     */
    private boolean sliderUntouched = true;
    /**
     * Copy of resultMat taken in setBitmap. setEnabled swaps images through it, and recycle
     * releases it.
     */
    private Mat snapshot;

    private EffectSettings settings;
    private View.OnTouchListener touchListener;

    /**
     * Public constructor
     * @param context The context
     * @param settings The controller
     * @param textLabel The text label showing the displayed value
     * @param imageView ImageView instance
     * @param trailView The trail view
     */
    public EyeScaleEffect(Context context, EffectSettings settings, TextView textLabel, TouchImageView imageView, TrailView trailView)
    {
        super();
        this.context = context;

        changed = true;
        target = EffectType.EYE_SCALE;
        enabled = true;

        this.imageView = imageView;
        this.trailView = trailView;

        /**
         * Link to the object displaying value.
         */
        label = textLabel;

        /**
         * Touch callback
         */
        touchListener = new TouchHandler();

        this.settings = settings;
        // Example: a base size of 50 gives a radius of 50 and, on the line further down, a stroke
        // width of 20.
        radius = (int) settings.getBaseSize();
        setController(this);

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAlpha(100);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeWidth(radius / strokeDivisor);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);

        ready = true;
        // The starting engine scale is 0.1 or 0.5, depending on App.featureFlags[4].
        scale = (App.getInstance().featureFlags[4])? 0.1f: 0.5f;
        // Initial slider value for manual mode; setEnabled(false) shows it on the slider.
        intensity = 0.3f;
        sliderUntouched = true;
    }

    @Override
    public View.OnTouchListener getTouchListener()
    {
        return touchListener;
    }

    @Override
    public void recycle()
    {
        super.recycle();

        // Without a prior setBitmap there is no snapshot to release.
        if (snapshot == null)
        {
            return;
        }
        snapshot.release();
        snapshot = null;
    }

    @Override
    public void onFinish()
    {
        if (ready)
        {
            ViewAnimations.anticipate(label);
            notifyBounds(null);
        }
    }

    /**
     * The argument is a percentage that shadows the field: intensity becomes option/100, and the
     * field radius becomes that share of settings.getScaledSize(). Example: a scaled size of 200
     * and an option of 40 give intensity 0.4, radius 80, a drawn circle of 40 and a stroke width
     * of 32.
     */
    @Override
    public void setOption(int radius)
    {
        intensity = radius / 100.0f;

        this.radius = (int) (settings.getScaledSize() / 100.0f * radius);

        if (!sliderUntouched)
        {
            settings.drawCircle(this.radius / 2);
        }

        trailView.trailWidth = this.radius;
        strokePaint.setStrokeWidth(this.radius / strokeDivisor);

        sliderUntouched = false;
    }

    @Override
    public Mat processMat(Mat srcMat, Mat dstMat, org.opencv.core.Rect region)
    {
        // While the panel is active show a preview, otherwise scale at the touched point.
        if (ready && dstMat != null)
        {
            // Clones srcMat and lets the engine scale the eyes in that copy; with a scale of 0, or
            // an empty Mat, dstMat comes back unchanged.
            if (!dstMat.empty() && !srcMat.empty() && scale > 0.0f)
            {
                dstMat = srcMat.clone();
                SelfixApp.getMakeupEngine().applyEyeScale(dstMat.getNativeObjAddr(), scale);
            }

        }
        else if (dstMat != null && radius > 0 && pendingApply)
        {
            // Works in place on dstMat at the last touch point. Clearing the flag stops later
            // frames from applying the same gesture again.
            JniTools.eyeScaleTool(dstMat.getNativeObjAddr(), radius, touchX, touchY);
            pendingApply = false;
        }

        return dstMat;
    }

    @Override
    public void setBitmap(Bitmap source) throws OutOfMemoryError
    {
        super.setBitmap(source);

        // Keep a copy of the image for the apply function.
        snapshot = resultMat.clone();
        // Shows the current engine scale on the slider.
        settings.setProgress(scale, false);
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // ready follows the argument even without a face, but with a face count of 0 or less the
        // slider, the images and the redraw are left as they are.
        ready = enabled;

        if (App.getInstance().getFaceCount() <= 0)
            return;

        if (enabled)
        {
            /**
             * When eye filter is enabled, recover the eye filter level.
             */
            settings.setProgress(scale, true);
            // Stores the manual-mode result in snapshot, then restarts automatic mode from the
            // untouched source so the engine scale is not applied twice.
            resultMat.copyTo(snapshot);
            resultMat = sourceMat.clone();
        }
        else
        {
            /**
             * When eye filter is not enabled, backup the eye filter level.
             */
            settings.setProgress(intensity , true);
            // Brings back the image saved when the panel was enabled, so manual edits continue
            // from it.
            snapshot.copyTo(resultMat);
        }

        notifyBounds(null);
    }

    /**
     * Runs only while a finger is down. It builds a 1/2.5 size copy of resultMat, draws the trail
     * on it, crops the area around the touch, scales the crop to a square the width of the
     * magnifier, rounds it, shows it in the magnifier view and marks the touch with a circle on
     * the main canvas.
     */
    @Override
    public void draw(Canvas canvas, Matrix matrix)
    {
        super.draw(canvas, matrix);

        if (!drawing) return;

        canvas.concat(matrix);

        // Get the rectangle of eye region.
        org.opencv.core.Rect rect = RoundedBitmapUtil.cropRegion(resultMat, touchX, touchY);
        Bitmap fullRoundedBitmap;
        {
            int magnifierSize = App.getInstance().magnifierView.getWidth();
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            Mat resizeMat = new Mat();
            Imgproc.resize(resultMat, resizeMat,
                    new Size(resultMat.width() / strokeDivisor, resultMat.height() / strokeDivisor));

            Bitmap previewBitmap = Bitmap.createBitmap(resizeMat.width(),
                    resizeMat.height(), config);
            Utils.matToBitmap(resizeMat, previewBitmap);
            resizeMat.release();
            // The crop rectangle is in full-size image coordinates, so it is shrunk by the same
            // factor to match the preview. Example: x = 500 becomes 200.
            rect.x = (int) (rect.x / strokeDivisor);
            rect.y = (int) (rect.y / strokeDivisor);
            rect.width = (int) (rect.width / strokeDivisor);
            rect.height = (int) (rect.height / strokeDivisor);
            // Draw the trail on the bitmap.

            Canvas previewCanvas = new Canvas(previewBitmap);
            previewCanvas.drawPath(trailPath, strokePaint);
            Bitmap croppedBitmap = Bitmap.createBitmap(
                    previewBitmap, rect.x, rect.y, rect.width, rect.height);

            previewBitmap.recycle();

            // Scale the cropped bitmap to the magnifier size.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(croppedBitmap, magnifierSize, magnifierSize, true);
            croppedBitmap.recycle();

            fullRoundedBitmap = RoundedBitmapUtil.roundBitmap(scaledBitmap, context);

            App.getInstance().magnifierView.setImageBitmap(fullRoundedBitmap);
            scaledBitmap.recycle();
        }

        RoundedBitmapUtil.drawCircleMarker(canvas, touchX, touchY, radius);
        {
            Timber.d("radiusTest canvas.getWidth() - " + canvas.getWidth() + ", canvas.getHeight"+ canvas.getHeight());
        }
    }

    /**
     * Acts only in automatic mode. It maps the 0–100 slider level to the engine scale, for example
     * 35 to 0.35, and shows the level in the label; the touch flag is not used.
     */
    @Override
    public void onValueChanged(int level, boolean touch)
    {
        if (ready)
        {
            scale = level / 100.0f;
            label.setText(String.valueOf(level));
        }
    }

    @Override
    public void onSlideStart()
    {
        if (ready)
        {
            ViewAnimations.overshoot(label);
        }
    }

    /**
     * Returns the given bitmap unchanged; the tool does its work in processMat.
     */
    @Override
    public Bitmap apply(Bitmap source)
    {
        return source;
    }

    @Override
    public Rect getRegion()
    {
        return null;
    }

    @Override
    public void prepare()
    {
    }

    @SuppressLint("ClickableViewAccessibility")
    private class TouchHandler implements View.OnTouchListener
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            // Masking removes the pointer index bits, so pointer-specific variants reduce to their
            // base action.
            int action = (event.getAction() & MotionEvent.ACTION_MASK);

            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    pendingApply = false;

                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    App.getInstance().magnifierView.setVisibility(View.VISIBLE);

                    trailPath.reset();
                    trailView.path.reset();
                    trailView.setVisibility(View.VISIBLE);

                    // The on-screen trail is drawn in view pixels, so the image-space radius is
                    // multiplied by the current zoom.
                    trailView.trailWidth = (int) (radius * imageView.getCurrentZoom());
                    // trailPath is kept in preview coordinates to match the 1/2.5 size bitmap
                    // drawn in draw.
                    trailPath.moveTo(event.getX() / strokeDivisor,
                            event.getY() / strokeDivisor);
                    // The on-screen trail follows App.viewTouchPoint, while trailPath uses the
                    // event coordinates.
                    trailView.path.moveTo(App.getInstance().viewTouchPoint.x, App.getInstance().viewTouchPoint.y);
                    drawing = true;
                    break;

                case MotionEvent.ACTION_MOVE:
                    pendingApply = false;
                    drawing = true;

                    touchX = (int) event.getX();
                    touchY = (int) event.getY();
                    trailPath.lineTo(event.getX() / strokeDivisor,
                            event.getY() / strokeDivisor);
                    trailView.path.lineTo(App.getInstance().viewTouchPoint.x, App.getInstance().viewTouchPoint.y);
                    break;

                case MotionEvent.ACTION_UP:
                    // Fade out to hide the trail
                    ViewAnimations.fadeOutWithDuration(trailView, 300);
                    drawing = false;
                    // Queues one local scale at the last touch point for the next manual-mode
                    // processMat and marks the result as saveable.
                    pendingApply = true;
                    saveable = true;
                    App.getInstance().magnifierView.setVisibility(View.INVISIBLE);
                    break;

                default:
            }

            // Every event, including unhandled actions, requests a redraw and repaints the trail.
            notifyBounds(null);
            trailView.invalidate();
            return true;
        }
    }
}
