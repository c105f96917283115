/*
 * Applies one of three lip adjustments (size, height or width) to a face image through the makeup
 * engine, with a mode choosing which one. setBitmap resets all three values to 0, sets needsUpdate
 * and picks LIPS_SIZE, so it must run before getStrength or processMat can switch on a mode.
 * Slider values reach setStrength, which writes only the current mode's field. processMat then
 * clones the source and passes just that mode's value to the engine. apply copies the last
 * resultMat into a caller's bitmap.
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

public class LipsTool extends MatImageTool implements StrengthControl {


    /**
     * Selects the single lip dimension that setStrength writes and processMat sends to the engine.
     */
    public static enum LipsMode {
        LIPS_SIZE,
        LIPS_HEIGHT,
        LIPS_WIDTH,
    }

    /**
     * Gate for processMat: while false, the previous destMat is returned untouched. Only setBitmap
     * and setMode set it.
     */
    private boolean needsUpdate = false;
    /**
     * True only while processMat is calling the engine. The setters and setMode return early
     * during that window, so values cannot change mid-render.
     */
    private boolean busy = false;

    /**
     * Each mode keeps its own value, so switching modes does not lose a value set earlier for
     * another mode.
     */
    private float lipsSize = 0;
    private float lipsHeight = 0;
    private float lipsWidth = 0;

    private LipsMode mode;

    /**
     * Ignored while busy. Like every value change in this tool, it ends with notifyBounds(null).
     */
    private void setLipsHeight(float v) {
        if (busy) {
            return;
        }

        lipsHeight = v;
        notifyBounds(null);
    }

    private void setLipsSize(float v) {
        if (busy) {
            return;
        }

        lipsSize = v;
        notifyBounds(null);
    }

    private void setLipsWidth(float v) {
        if (busy) {
            return;
        }

        lipsWidth = v;
        notifyBounds(null);
    }

    /**
     * Selecting the same mode again is a no-op; a new mode sets needsUpdate so the next processMat
     * pass renders again.
     */
    public void setMode(LipsMode mode) {
        if (busy) {
            return;
        }

        if (this.mode == mode) {
            return;
        }

        this.mode = mode;
        needsUpdate = true;
        notifyBounds(null);
    }

    /**
     * Only sets the effect type to LIPS and empties bounds; the arguments are not stored. mode
     * stays null until setBitmap or setMode runs.
     */
    public LipsTool(Context context, EffectSettings element) {

        target = EffectType.LIPS;
        prepare();

    }

    @Override
    public void setBitmap(Bitmap sourceBitmap) throws OutOfMemoryError {
        // A new photo starts with size, height and width at 0, in LIPS_SIZE.
        super.setBitmap(sourceBitmap);
        lipsSize = 0;
        lipsHeight = 0;
        lipsWidth = 0;
        needsUpdate = true;
        mode = LipsMode.LIPS_SIZE;
    }


    /**
     * Returns the stored value for the current mode. For example, set 0.4 in LIPS_WIDTH, switch to
     * LIPS_SIZE and back, and it returns 0.4 again.
     */
    @Override
    public float getStrength() {
        switch (mode) {
            case LIPS_SIZE:
                return lipsSize;
            case LIPS_HEIGHT:
                return lipsHeight;
            case LIPS_WIDTH:
                return lipsWidth;
            default:
                return 0;
        }

    }

    @Override
    public Rect getRegion() {
        return bounds;
    }


    @Override
    public void prepare() {
        // Empties the same Rect object that getRegion hands out, so callers holding it see the
        // change.
        bounds.setEmpty();
    }


    Rect bounds = new Rect();


    /**
     * Rejects an immutable destination, or one whose size or config differs from sourceBitmap,
     * then writes resultMat into it.
     */
    @Override
    public Bitmap apply(Bitmap destBitmap) {
    	/* Validate bitmap */
        if (!destBitmap.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }
        if ((destBitmap.getWidth() != sourceBitmap.getWidth())
                || (destBitmap.getHeight() != sourceBitmap.getHeight())
                || !destBitmap.getConfig().equals(sourceBitmap.getConfig())) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }	
    		
        if (sourceBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }

        // When resultMat's size differs from the destination, a scaled copy replaces destBitmap.
        // Callers must therefore use the returned bitmap, not the one they passed in.
        if ((destBitmap.getWidth() != resultMat.width())
                || destBitmap.getHeight() != resultMat.height()) {
            destBitmap = Bitmap.createScaledBitmap(destBitmap, resultMat.width(), resultMat.height(), false);
        }
        Utils.matToBitmap(resultMat, destBitmap);
        return destBitmap;
    }

    @Override
    public void copyTo(Bitmap destBitmap) {
    }

    @Override
    public Bitmap extractRegion(Rect region) {
        return null;
    }


    @Override
    public void setStrength(float v) {
        Timber.d("toolMode lipsMode: %s, value: %s", mode, v);

        // Before setBitmap or setMode has set a mode, the value is dropped.
        if (mode == null) {
            return;
        }
        switch (mode) {
            case LIPS_SIZE:
                setLipsSize(v);
                break;
            case LIPS_HEIGHT:
                setLipsHeight(v);
                break;
            case LIPS_WIDTH:
                setLipsWidth(v);
                break;
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public Mat processMat(Mat sourceMat, Mat destMat, org.opencv.core.Rect roi) {
        // Until a mode or bitmap change sets needsUpdate, the previous destMat is returned as is.
        if (!needsUpdate) {
            return destMat;
        }
        // The previous output is released before a new one is built, so callers must not touch
        // destMat again once a render happens.
        if (destMat != null) {
            destMat.release();
        }

        // The engine works on a clone, in place, so sourceMat stays unchanged. The clone is
        // returned even when the app is not ready or a render is in progress, and in that case the
        // output equals the source.
        Mat mat = sourceMat.clone();
        if (App.getInstance().isReady()) {
            if (!busy){
                busy = true;
                if (!mat.empty()) {
                    // Only the current mode's value is applied in this pass; the other two stored
                    // values are not sent.
                    switch (mode) {
                        case LIPS_SIZE:
                            SelfixApp.getMakeupEngine()
                                    .applyLipsSize(mat.getNativeObjAddr(),lipsSize);
                            break;
                        case LIPS_HEIGHT:
                            SelfixApp.getMakeupEngine()
                                    .applyLipsHeight(mat.getNativeObjAddr(),lipsHeight);
                            break;
                        case LIPS_WIDTH:
                            SelfixApp.getMakeupEngine()
                                    .applyLipsWidth(mat.getNativeObjAddr(),lipsWidth);
                            break;
                    }

                }
                busy = false;
            }
        }


        return mat;
    }

}
