/*
 * Applies one of five nose adjustments to a face image through the makeup engine, with a mode
 * choosing which one. setBitmap zeroes all five values, sets needsUpdate and selects NOSE_SIZE.
 * setStrength then writes only the current mode's field, and processMat sends just that field to
 * the engine, rendering on a clone of the source. NOSE_SIZE and NOSE_WIDTH are stored negated:
 * setStrength stores -v and getStrength returns the negation again. The slider therefore reads
 * back what it sent, while the engine receives the opposite sign. The busy flag blocks setters and
 * mode changes while the engine runs.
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

public class NoseTool extends MatImageTool implements StrengthControl {

    /**
     * Selects the single nose adjustment that setStrength writes and processMat sends to the
     * engine.
     */
    public static enum NoseMode {
        NOSE_SIZE, NOSE_WIDTH, NOSE_NARROW, NOSE_LIFT, NOSE_TIP,
    }

    /**
     * Gate for processMat: while false, the previous destMat is returned as is. Only setBitmap and
     * setMode set it.
     */
    private boolean needsUpdate = false;
    /**
     * True only while processMat calls the engine. The setters and setMode return early during
     * that window.
     */
    private boolean busy = false;

    /**
     * One value per mode, kept separately so switching modes preserves each one. noseSize and
     * noseWidth hold the negated slider value.
     */
    private float noseSize = 0;
    private float noseWidth = 0;
    private float noseNarrow = 0;
    private float noseLift = 0;
    private float noseTip = 0;

    /**
     * Null until setBitmap or setMode runs. setStrength drops values while it is null.
     */
    private NoseMode mode = null;

    /**
     * Ignored while busy. Every nose setter stores the value and then calls notifyBounds(null).
     */
    private void setNoseLift(float v) {
        if (busy) {
            return;
        }

        noseLift = v;
        notifyBounds(null);
    }

    private void setNoseNarrow(float v) {
        if (busy) {
            return;
        }

        noseNarrow = v;
        notifyBounds(null);
    }

    private void setNoseSize(float v) {
        if (busy) {
            return;
        }

        noseSize = v;
        notifyBounds(null);
    }

    private void setNoseTip(float v) {
        if (busy) {
            return;
        }

        noseTip = v;
        notifyBounds(null);
    }

    private void setNoseWidth(float v) {
        if (busy) {
            return;
        }

        noseWidth = v;
        notifyBounds(null);
    }

    /**
     * Repeating the current mode does nothing; a new mode marks needsUpdate so the next pass renders.
     */
    public void setMode(NoseMode mode) {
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
     * Only sets the effect type to NOSE and empties bounds; none of the arguments are stored.
     */
    public NoseTool(Context context, EffectSettings element,
                    TextView presetTextView) {
        target = EffectType.NOSE;
        prepare();

    }

    @Override
    public void setBitmap(Bitmap sourceBitmap) throws OutOfMemoryError {
        // A new photo starts with all five adjustments at 0.
        super.setBitmap(sourceBitmap);
        noseSize = 0;
        noseWidth = 0;
        noseNarrow = 0;
        noseLift = 0;
        noseTip = 0;
        needsUpdate = true;
        mode = NoseMode.NOSE_SIZE;
    }

    /**
     * Undoes the negation applied in setStrength for size and width. For example, a slider value
     * of 0.3 in NOSE_SIZE is stored as -0.3 and read back here as 0.3.
     */
    @Override
    public float getStrength() {
        switch (mode) {
            case NOSE_SIZE:
                return -noseSize;
            case NOSE_WIDTH:
                return -noseWidth;
            case NOSE_NARROW:
                return noseNarrow;
            case NOSE_LIFT:
                return noseLift;
            case NOSE_TIP:
                return noseTip;
            default:
                return 0;
        }

    }

    @Override
    public void prepare() {
        bounds.setEmpty();
    }


    /**
     * The same Rect instance is returned by getRegion and emptied by prepare.
     */
    Rect bounds = new Rect();

    @Override
    public Rect getRegion() {
        return bounds;
    }

    /**
     * Rejects an immutable destination, or one whose size or config differs from sourceBitmap,
     * before writing resultMat into it.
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

        // When resultMat's size differs from the destination, a scaled copy is filled and
        // returned, so callers must use the return value.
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
        Timber.d("toolMode noseMode: %s, value: %s", mode, v);

        if (mode == null) {
            return;
        }
        // Size and width are stored with their sign flipped; narrow, lift and tip are stored as
        // given. For example, v = 0.5 in NOSE_WIDTH makes noseWidth -0.5, and applyNoseWidth later
        // receives -0.5.
        switch (mode) {
            case NOSE_SIZE:
                setNoseSize(-v);
                break;
            case NOSE_WIDTH:
                setNoseWidth(-v);
                break;
            case NOSE_NARROW:
                setNoseNarrow(v);
                break;
            case NOSE_LIFT:
                setNoseLift(v);
                break;
            case NOSE_TIP:
                setNoseTip(v);
                break;
        }

    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public Mat processMat(Mat sourceMat, Mat destMat, org.opencv.core.Rect roi){
        if (!needsUpdate) {
            return destMat;
        }
        // The old output is released before rendering, so destMat must not be used by the caller
        // once a render happens.
        if (destMat != null) {
            destMat.release();
        }

        // The engine modifies this clone in place. It is returned unchanged when the app is not
        // ready or a render is already running.
        Mat mat = sourceMat.clone();
        if (App.getInstance().isReady()) {
            if (!busy){
                busy = true;
                if (!mat.empty()) {
                    // Only the current mode's stored value is applied; the other four are not sent
                    // in this pass.
                    switch (mode) {
                        case NOSE_SIZE:
                            SelfixApp.getMakeupEngine()
                                    .applyNoseSize(mat.getNativeObjAddr(),noseSize);
                            break;
                        case NOSE_WIDTH:
                            SelfixApp.getMakeupEngine()
                                    .applyNoseWidth(mat.getNativeObjAddr(),noseWidth);
                            break;
                        case NOSE_NARROW:
                            SelfixApp.getMakeupEngine()
                                    .applyNoseNarrow(mat.getNativeObjAddr(),noseNarrow);
                            break;
                        case NOSE_LIFT:
                            SelfixApp.getMakeupEngine()
                                    .applyNoseLift(mat.getNativeObjAddr(),noseLift);
                            break;
                        case NOSE_TIP:
                            SelfixApp.getMakeupEngine()
                                    .applyNoseTip(mat.getNativeObjAddr(),noseTip);

                            break;

                    }

                }
                busy = false;
            }
        }


        return mat;
    }

}
