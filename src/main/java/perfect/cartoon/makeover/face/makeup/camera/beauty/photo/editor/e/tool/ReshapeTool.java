/*
 * Lets the user warp the image by dragging. The touch-down point is the warp centre, the drag
 * direction and length set the shift, and a slider sets the radius. The touch listener tracks the
 * down and current positions and shows a magnifier while the finger is down. Lifting a single
 * finger sets pendingReshape, and the next processMat applies one native warp in place on destMat
 * and clears the flag. draw fills the magnifier from resultMat around the touch-down point and
 * paints a translucent circle of the current radius at the finger. setOption and onValueChanged
 * set the radius as a percentage of the element's scaled size.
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
import android.view.View;

import com.selfie.fix.engine.JniTools.JniTools;

import timber.log.Timber;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.MatImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.imaging.RoundedBitmapUtil;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TouchImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.PanelListener;

public class ReshapeTool extends MatImageTool implements PanelListener {

    private View.OnTouchListener touchListener;


    Context context;

    /**
     * Touch-down point. It is the centre of the warp and the origin of the drag vector.
     */
    private int downX = 0;
    private int downY = 0;

    /**
     * Latest finger position. It is used for the drag vector and the cursor circle.
     */
    private int currentX = 0;
    private int currentY = 0;

    EffectSettings element;


    /**
     * Stays at -1 only if the element's base size is not positive. processMat warps only while it
     * is above 0.
     */
    private int radius = -1;
    /**
     * Set by a single-pointer ACTION_UP and cleared by down, move and a completed warp, so each
     * gesture warps at most once.
     */
    private boolean pendingReshape = false;
    /**
     * draw stops after the base drawing when this is false, hiding both the magnifier update and
     * the circle.
     */
    private boolean showCursor = true;

    /**
     * Set to the same touch-down values as downX/downY and not changed by moves. The magnifier
     * crop therefore stays at the drag start.
     */
    private int startX = 0;
    private int startY = 0;

    /**
     * The first radius change from setOption or onValueChanged skips the drawCircle preview; later
     * changes show it.
     */
    private boolean firstChange = true;

    /**
     * Starts enabled and dirty with intensity 0.6. The radius comes from the element's base size,
     * and the tool registers itself through setController.
     */
    public ReshapeTool(Context context,
                       EffectSettings element, final TouchImageView imageView) {
        this.context = context;
        dirty = true;
        target = EffectType.RESHAPE;
        enabled = true;
        touchListener = new TouchListener();
        this.element = element;
        radius = (int) element.getBaseSize();

        setController(this);

        intensity = 0.6f;

    }




    @Override
    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    private class TouchListener implements View.OnTouchListener {
        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            // ACTION_MASK strips the pointer index bits so the switch compares plain action codes.
            int actionCode = action & MotionEvent.ACTION_MASK;

            switch (actionCode) {
                case MotionEvent.ACTION_DOWN: {
                    // Gestures with more than one pointer are ignored here, leaving the previous
                    // positions in place.
                    if (event.getPointerCount() == 1) {

                        pendingReshape = false;
                        showCursor = true;
                        downX = (int) event.getX();
                        downY = (int) event.getY();

                        currentX = (int) event.getX();
                        currentY = (int) event.getY();

                        startX = (int) event.getX();
                        startY = (int) event.getY();

                        App.getInstance().magnifierView.setVisibility(View.VISIBLE);
                        notifyBounds(null);

                    }
                    break;

                }
                case MotionEvent.ACTION_MOVE: {

                    if (event.getPointerCount() == 1) {
                        showCursor = true;
                        // Moving clears any pending warp, so only the final lift position is used.
                        pendingReshape = false;
                        currentX = (int) event.getX();
                        currentY = (int) event.getY();

                        notifyBounds(null);

                        return true;
                    }


                    break;
                }
                case MotionEvent.ACTION_UP:
                    if (event.getPointerCount() == 1) {
                        showCursor = false;



                        // The next processMat call consumes this flag and applies the warp from
                        // downX/downY toward currentX/currentY.
                        pendingReshape = true;

                        saveable = true;


                        App.getInstance().magnifierView.setVisibility(View.INVISIBLE);

                        notifyBounds(null);

                        return true;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    // A cancelled gesture hides the cursor and magnifier and warps nothing.
                    showCursor = false;
                    App.getInstance().magnifierView.setVisibility(View.INVISIBLE);
                    notifyBounds(null);
                    return true;
            }

            // ACTION_DOWN and unhandled multi-pointer events fall through to false.
            return false;
        }
    }





    @Override
    public Mat processMat(Mat sourceMat, Mat destMat, org.opencv.core.Rect roi) {



        // Unlike the other tools, this one warps destMat in place and returns it, with no clone of
        // the source. When destMat is null, the flag stays set for a later call.
        if (radius > 0 && pendingReshape) {
            if (destMat != null){
                // Shift is proportional to the drag length, capped at a fifth of the radius
                int diffX = currentX - downX;
                int diffY = currentY - downY;
                double r = Math.sqrt(diffX * diffX + diffY * diffY);
                // radius / 5 is integer division, so a radius of 52 caps k at 10. For a drag of
                // (300, 400): r = 500 and r / 30 is about 16.7, so with radius 50, k = 10, dx = 6
                // and dy = 8. A tap with no movement gives r = 0, so dx and dy are NaN, which the
                // int casts turn into 0.
                double k = Math.min(r / 30d, radius / 5);
                double dx = diffX / r * k;
                double dy = diffY / r * k;
                JniTools.reshapeTool(destMat.getNativeObjAddr(),
                        radius,
                        (int) dx, (int) dy,
                        downX, downY);
                // Clearing the flag keeps repeated render passes from applying the same warp
                // again.
                pendingReshape = false;
            }
        }



        return destMat;
    }
    


    @Override
    public void setOption(int progress) {
        // progress is a percentage of the element's maximum, so progress 50 on a max of 200 gives radius 100.
        radius = (int) (element.getScaledSize() / 100f * progress);
        if (!firstChange) {
            // The preview circle is drawn at two-thirds of the new radius.
            element.drawCircle((int) (radius / 1.5f));
        }
        firstChange = false;

    }


    /**
     * The base image is drawn first; the magnifier and cursor are added only while showCursor is
     * true.
     */
    @Override
    public void draw(Canvas destCanvas, Matrix matrix) {
        super.draw(destCanvas, matrix);

        if (!showCursor) {

            return;
        }




        // Everything drawn on destCanvas after this point, including the cursor circle, goes
        // through matrix.
        destCanvas.concat(matrix);

        org.opencv.core.Rect rect;

            // The crop is centred on the touch-down point, so the magnifier shows the drag start
            // rather than following the finger.
            rect = RoundedBitmapUtil.cropRegion(resultMat, startX, startY);

            Mat mat = resultMat.submat(rect);
            int size = App.getInstance().magnifierView.getWidth();
            Size sz = new Size(size, size);
            // The crop is resized in place to a square as wide as the magnifier view.
            Imgproc.resize(mat, mat, sz);
            try {
                Bitmap magnified = Bitmap.createBitmap(mat.width(), mat.height(), Bitmap.Config.ARGB_8888);
                Utils.matToBitmap(mat, magnified);

                Bitmap rounded = RoundedBitmapUtil.roundBitmap(magnified, context);
                App.getInstance().magnifierView.setImageBitmap(rounded);


                magnified.recycle();
                mat.release();
            } catch (OutOfMemoryError e){
                Timber.e(e);
                return;
            }

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(100);
        paint.setStrokeWidth(5);
        // The circle is skipped while either coordinate is 0, which includes the state before any
        // touch.
        if (currentX != 0 && currentY != 0)
            destCanvas.drawCircle(currentX, currentY, radius, paint);

    }



    /**
     * Uses the same percentage formula as setOption, but previews the circle at the full radius.
     * The finished flag is not read.
     */
    @Override
    public void onValueChanged(int v, boolean finished) {

        radius = (int) (element.getScaledSize() / 100f * v);
        if (!firstChange) {
            element.drawCircle(radius);

        }
        firstChange = false;

    }

    @Override
    public void onSlideStart() {

    }

    @Override
    public void onFinish() {

    }

    /**
     * The warp is applied in processMat, so apply returns the destination unchanged, and getRegion
     * reports no region.
     */
    @Override
    public Bitmap apply(Bitmap destBitmap) {
        return destBitmap;
    }

    @Override
    public Rect getRegion() {
        return null;
    }

    @Override
    public void prepare() {

    }
}
