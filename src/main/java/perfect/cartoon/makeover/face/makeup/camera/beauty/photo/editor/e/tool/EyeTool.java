/*
 * Reshapes the eyes in one of five ways, keeping a separate value for each and applying only the
 * one chosen by the current mode on each pass. setMode picks which value setStrength and
 * getStrength address, and the private setters store that value and call notifyBounds to request a
 * new pass. setBitmap selects EYE_SIZE and sets needsUpdate, which processMat checks before doing
 * any work. processMat runs the matching makeup-engine call on a copy of the source, and apply
 * copies the inherited result into a caller's bitmap.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.widget.TextView;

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

public class EyeTool extends MatImageTool implements StrengthControl {


    /**
     * Each constant selects both the value field setStrength and getStrength use and the engine
     * call made in processMat.
     */
    public enum EyeMode {
        EYE_SIZE, EYE_WIDTH, EYE_HEIGHT, EYE_TILT, EYE_DISTANCE
    }

    /**
     * Until setMode or setBitmap sets this, processMat hands back dstMat unchanged.
     */
    private boolean needsUpdate = false;
    /**
     * True only while processMat runs an engine call; setMode and the setters drop their input
     * while it is set.
     */
    private boolean busy = false;
    private EyeTool.EyeMode eyeMode;

    private float eyeSize = 0;
    private float eyeWidth = 0;
    private float eyeHeight = 0;
    private float eyeTilt = 0;
    private float eyeDistance = 0;

    Rect bounds = new Rect();

    public EyeTool(Context context, EffectSettings settings, TextView remindLabel) {

        target = EffectType.EYE;
        prepare();
    }

    /**
     * Like the other four setters, this ignores the value while a pass is running, so a change
     * made then is lost rather than queued.
     */
    private void setEyeDistance(float value) {
        if (busy)
            return;
        eyeDistance = value;

        notifyBounds(null);
    }

    private void setEyeHeight(float value) {
        if (busy)
            return;
        eyeHeight = value;

        notifyBounds(null);
    }

    private void setEyeSize(float value) {
        if (busy)
            return;
        eyeSize = value;

        notifyBounds(null);
    }

    private void setEyeTilt(float value) {
        if (busy)
            return;
        eyeTilt = value;

        notifyBounds(null);
    }

    private void setEyeWidth(float value) {
        if (busy)
            return;
        eyeWidth = value;

        notifyBounds(null);
    }

    public void setMode(EyeTool.EyeMode mode) {
        if (busy)
            return;
        // Choosing the current mode again returns early and requests no pass.
        if (eyeMode == mode)
            return;

        eyeMode = mode;
        needsUpdate = true;

        notifyBounds(null);
    }

    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        super.setBitmap(bitmap);

        // Only size and width return to 0; height, tilt and distance keep the values they had for
        // the previous image.
        eyeSize = 0;
        eyeWidth = 0;

        needsUpdate = true;
        // The mode is assigned directly rather than through setMode, so no pass is requested here.
        eyeMode = EyeTool.EyeMode.EYE_SIZE;

    }

    /**
     * eyeMode must be set first, because switching on a null enum throws a NullPointerException.
     */
    @Override
    public float getStrength() {
        switch (eyeMode) {
            case EYE_SIZE:
                return eyeSize;
            case EYE_WIDTH:
                return eyeWidth;
            case EYE_HEIGHT:
                return eyeHeight;
            case EYE_TILT:
                return eyeTilt;
            case EYE_DISTANCE:
                return eyeDistance;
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
     * The destination must be mutable and match sourceBitmap; when the inherited resultMat has
     * another size, a scaled copy is filled and returned, so callers must use the return value.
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
        // The log runs before the null check, so values sent before any mode is set still show in
        // debug output.
        Timber.d("toolMode eyeMode: %s, value: %s", eyeMode, value);

        if (eyeMode == null)
            return;

        // Example: in EYE_TILT mode a value of 0.4 goes to setEyeTilt, and getStrength then
        // returns 0.4 until the mode changes, unless a pass was running and the value was dropped.
        switch (eyeMode) {
            case EYE_SIZE:
                setEyeSize(value);
                break;
            case EYE_WIDTH:
                setEyeWidth(value);
                break;
            case EYE_HEIGHT:
                setEyeHeight(value);
                break;
            case EYE_TILT:
                setEyeTilt(value);
                break;
            case EYE_DISTANCE:
                setEyeDistance(value);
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
        // Without needsUpdate the previous dstMat is returned as is and not released.
        if (!needsUpdate) return dstMat;
        if (dstMat != null) {
            dstMat.release();
        }
        // Every pass starts from a fresh copy of the source, so adjustments do not stack: with
        // eyeSize 0.3 and mode EYE_WIDTH only applyEyeWidth runs, and the size change is absent
        // from the result.
        Mat resultMat = sourceMat.clone();

        if (App.getInstance().isReady()) {
            // A pass that finds busy set returns the unchanged copy instead of waiting.
            if (!busy) {
                busy = true;

                if (!resultMat.empty()) {

                    switch (eyeMode) {
                        case EYE_SIZE:
                            SelfixApp.getMakeupEngine().applyEyeSize(resultMat.getNativeObjAddr(),
                                    eyeSize);
                            break;
                        case EYE_WIDTH:
                            SelfixApp.getMakeupEngine().applyEyeWidth(resultMat.getNativeObjAddr(), eyeWidth);
                            break;
                        case EYE_HEIGHT:
                            SelfixApp.getMakeupEngine().applyEyeHeight(resultMat.getNativeObjAddr(),
                                    eyeHeight);
                            break;
                        case EYE_TILT:
                            SelfixApp.getMakeupEngine().applyEyeTilt(resultMat.getNativeObjAddr(), eyeTilt);
                            break;
                        case EYE_DISTANCE:
                            SelfixApp.getMakeupEngine().applyEyeDistance(resultMat.getNativeObjAddr(),
                                    eyeDistance);
                            break;
                    }

                }
                busy = false;
            }
        }
        return resultMat;
    }



}
