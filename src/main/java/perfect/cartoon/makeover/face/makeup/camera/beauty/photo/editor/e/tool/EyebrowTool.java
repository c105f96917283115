/*
 * Keeps one value per eyebrow mode and hands the value of the active mode to the matching
 * makeup-engine call on a copy of the source. setMode switches which value setStrength and
 * getStrength address, and each stored value triggers notifyBounds to request a new pass unless a
 * pass is already running. setBitmap resets the mode to EYEBROW_THICK and sets needsUpdate, which
 * processMat requires before it does any work; apply then copies the inherited result into a
 * caller's bitmap.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.security.InvalidParameterException;

import timber.log.Timber;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.SelfixApp;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.MatImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.StrengthControl;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;

/**
 * Eyebrow reshaping tool. It applies one adjustment per pass, picked by eyebrowMode.
 */
public class EyebrowTool extends MatImageTool implements StrengthControl {

    /**
     * Each constant selects both the field setStrength and getStrength use and the engine call
     * made in processMat.
     */
    public enum EyebrowMode {
        EYEBROW_THICK, EYEBROW_LIFT, EYEBROW_SHAPE, EYEBROW_TILT, EYEBROW_RAISE
    }

    /**
     * Until setMode or setBitmap sets this, processMat returns dstMat unchanged.
     */
    private boolean needsUpdate = false;
    /**
     * True only during the engine call in processMat; setMode and the private setters drop their
     * input while it is set.
     */
    private boolean busy = false;
    private EyebrowMode eyebrowMode;

    private float thick = 0;
    private float lift = 0;
    private float shape = 0;
    private float tilt = 0;
    private float raise = 0;

    Rect bounds = new Rect();

    public EyebrowTool(Context context, EffectSettings settings) {

        target = EffectType.EYEBROW_RESHAPE;
        prepare();
    }

    /**
     * Like the other four setters, this drops the value while a pass is running instead of
     * queueing it.
     */
    private void setEyebrowLift(float value) {
        if (busy)
            return;
        lift = value;
        notifyBounds(null);
    }

    private void setEyebrowRaise(float value) {
        if (busy)
            return;
        raise = value;
        notifyBounds(null);
    }

    private void setEyebrowShape(float value) {
        if (busy)
            return;
        shape = value;
        notifyBounds(null);
    }

    private void setEyebrowThick(float value) {
        if (busy)
            return;
        thick = value;
        notifyBounds(null);
    }

    private void setEyebrowTilt(float value) {
        if (busy)
            return;
        tilt = value;
        notifyBounds(null);
    }

    public void setMode(EyebrowMode mode) {
        if (busy)
            return;
        // Re-selecting the current mode returns early, so no extra pass is requested.
        if (eyebrowMode == mode)
            return;

        eyebrowMode = mode;
        needsUpdate = true;

        notifyBounds(null);
    }

    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        super.setBitmap(bitmap);

        // Only thick and lift return to 0; shape, tilt and raise keep their values from the
        // previous image.
        thick = 0;
        lift = 0;

        needsUpdate = true;
        // The mode is assigned directly rather than through setMode, so no pass is requested here.
        eyebrowMode = EyebrowMode.EYEBROW_THICK;

    }

    /**
     * This throws if eyebrowMode is still null, meaning before setBitmap or setMode.
     */
    @Override
    public float getStrength() {
        switch (eyebrowMode) {
            case EYEBROW_THICK:
                return thick;
            case EYEBROW_LIFT:
                return lift;
            case EYEBROW_SHAPE:
                return shape;
            case EYEBROW_TILT:
                return tilt;
            case EYEBROW_RAISE:
                return raise;
        }
        return 0;
    }
    @Override
    public void prepare() {
        bounds.setEmpty();
    }

    @Override
    public Rect getRegion() {
        return bounds;
    }

    /**
     * The destination must be mutable and match sourceBitmap in size and config; if the inherited
     * resultMat differs in size a scaled copy is filled and returned, so callers must use the
     * return value.
     */
    @Override
    public Bitmap apply(Bitmap bitmap) {
        if (!bitmap.isMutable())
            throw new InvalidParameterException(
                    "Destination bitmap must be mutable.");
        if (bitmap.getWidth() != sourceBitmap.getWidth()
                || bitmap.getHeight() != sourceBitmap.getHeight()
                || !bitmap.getConfig().equals(sourceBitmap.getConfig()))
            throw new InvalidParameterException(
                    "Destination bitmap must have same size "
                            + "and type as source bitmap.");
        if (sourceBitmap == null)
            throw new IllegalStateException("Tool not initialized");

        if (bitmap.getWidth() != resultMat.width()
                || bitmap.getHeight() != resultMat.height()) {
            bitmap = Bitmap.createScaledBitmap(bitmap, resultMat.width(),
                    resultMat.height(), false);
        }

        Utils.matToBitmap(resultMat, bitmap);
        return bitmap;
    }

    @Override
    public void setStrength(float value) {
        // The log runs before the null check, so values that arrive before any mode is set still
        // appear in debug output.
        Timber.d("toolMode eyebrowMode: %s, value: %s", eyebrowMode, value);

        if (eyebrowMode == null)
            return;

        // Example: in EYEBROW_RAISE mode a value of 0.6 is stored in raise, and getStrength
        // returns 0.6 until the mode changes, unless a running pass caused it to be dropped.
        switch (eyebrowMode) {
            case EYEBROW_THICK:
                setEyebrowThick(value);
                break;
            case EYEBROW_LIFT:
                setEyebrowLift(value);
                break;
            case EYEBROW_SHAPE:
                setEyebrowShape(value);
                break;
            case EYEBROW_TILT:
                setEyebrowTilt(value);
                break;
            case EYEBROW_RAISE:
                setEyebrowRaise(value);
                break;
        }

    }

    @Override
    public void setEnabled(boolean active) {

    }

    @Override
    public void copyTo(Bitmap bitmap) {

    }

    @Override
    public Bitmap extractRegion(Rect unscaledBounds) {
        return null;
    }

    @Override
    public Mat processMat(Mat sourceMat, Mat dstMat, org.opencv.core.Rect roi) {
        // Without needsUpdate the previous dstMat is returned as is and is not released.
        if (!needsUpdate) return dstMat;
        if (dstMat != null) {
            dstMat.release();
        }
        // Each pass starts from a fresh copy of the source, so only the active mode shows: with
        // thick at 0.5 and mode EYEBROW_TILT, only applyEyebrowTilt runs and the thickness change
        // is absent.
        Mat resultMat = sourceMat.clone();

        if (App.getInstance().isReady()) {

            // A pass that finds busy set returns the unchanged copy rather than waiting.
            if (!busy) {
                busy = true;

                if (!resultMat.empty()) {

                    switch (eyebrowMode) {
                        case EYEBROW_THICK:
                            SelfixApp.getMakeupEngine().applyEyebrowThick(resultMat.getNativeObjAddr(),
                                    thick);
                            break;
                        case EYEBROW_LIFT:
                            SelfixApp.getMakeupEngine().applyEyebrowLift(resultMat.getNativeObjAddr(), lift);
                            break;
                        case EYEBROW_SHAPE:
                            SelfixApp.getMakeupEngine().applyEyebrowShape(resultMat.getNativeObjAddr(),
                                    shape);
                            break;
                        case EYEBROW_TILT:
                            SelfixApp.getMakeupEngine().applyEyebrowTilt(resultMat.getNativeObjAddr(), tilt);
                            break;
                        case EYEBROW_RAISE:
                            SelfixApp.getMakeupEngine().applyEyebrowRaise(resultMat.getNativeObjAddr(), raise);
                            break;

                    }

                }
                busy = false;
            }
        }
        return resultMat;
    }



}
