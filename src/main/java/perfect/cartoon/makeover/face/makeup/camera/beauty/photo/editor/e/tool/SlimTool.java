/*
 * Image tool that slims the face, holding one amount for the chin and one for face width, plus a
 * target that picks which amount the strength slider reads and writes. setBitmap resets both
 * amounts to a default chosen by a feature flag, selects the width target and marks the tool for
 * an update. processMat clones the input and passes both amounts to the makeup engine's slimFace
 * on that clone, under a busy flag; apply then copies resultMat into the destination bitmap.
 * bounds is only ever cleared, so getRegion returns an empty rectangle.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.security.InvalidParameterException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.SelfixApp;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.MatImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.StrengthControl;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;

public class SlimTool extends MatImageTool implements StrengthControl {

    /**
     * Null until setBitmap or setMode assigns it.
     */
    private SlimTarget slimTarget;
    private boolean needsUpdate = false;
    /**
     * True only while processMat runs slimFace; setMode and the amount setters return early while
     * it is set.
     */
    private boolean busy = false;
    private float chinAmount = 0;
    private float widthAmount = 0;
    Rect bounds = new Rect();

    public SlimTool(Context context, EffectSettings slider) {
        target = EffectType.SLIM;
        prepare();
    }

    public void setMode(SlimTarget slimMode) {
        if (busy) return;
        if (slimTarget == slimMode) return;
        slimTarget = slimMode;
        needsUpdate = true;
        // Changing the target makes the next processMat run slimFace again, then listeners are
        // notified with no specific region.
        notifyBounds(null);
    }

    @Override
    public void setBitmap(Bitmap source) throws OutOfMemoryError {
        super.setBitmap(source);
        // Both amounts start at 0.05 when featureFlags[5] is set and at 0.25 otherwise.
        chinAmount = App.getInstance().featureFlags[5] ? 0.05f : 0.25f;
        widthAmount = App.getInstance().featureFlags[5] ? 0.05f : 0.25f;
        needsUpdate = true;
        // After a new bitmap the slider always drives the width amount first.
        slimTarget = SlimTarget.SLIM_FACE_WIDTH;
    }

    @Override
    public float getStrength() {
        switch (slimTarget) {
            case SLIM_FACE_WIDTH:
                return widthAmount;
            case SLIM_FACE_CHIN:
                return chinAmount;
            default:
                return 0;
        }
    }

    public void setChinAmount(float chinAmount) {
        if (busy) return;
        this.chinAmount = chinAmount;
        notifyBounds(null);
    }

    public void setWidthAmount(float widthAmount) {
        if (busy) return;
        this.widthAmount = widthAmount;
        notifyBounds(null);
    }

    @Override
    public Rect getRegion() {
        return bounds;
    }

    @Override
    public void prepare() {
        bounds.setEmpty();
    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    public float getChinAmount() {
        return chinAmount;
    }

    public SlimTarget getMode() {
        return slimTarget;
    }

    public float getWidthAmount() {
        return widthAmount;
    }

    @Override
    public void copyTo(Bitmap bitmap) {

    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        if (!bitmap.isMutable())
            throw new InvalidParameterException(
                    "Destination bitmap must be mutable.");

        // Size and config must match sourceBitmap exactly, so the rescale below happens only when
        // resultMat differs from sourceBitmap; the method then returns a new bitmap rather than
        // the one passed in.
        if (bitmap.getWidth() != sourceBitmap.getWidth()
                || bitmap.getHeight() != sourceBitmap.getHeight()
                || !bitmap.getConfig().equals(sourceBitmap.getConfig()))
            throw new InvalidParameterException(
                    "Destination bitmap must have same size and type as source bitmap.");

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
        timber.log.Timber.v("toolMode SlimMode: %s, value: %s", slimTarget, value);
        // Before setBitmap or setMode the target is null, and switching on a null enum throws, so
        // the value is dropped.
        if (slimTarget == null) return;
        switch (slimTarget) {
            case SLIM_FACE_WIDTH:
                setWidthAmount(value);
                break;
            case SLIM_FACE_CHIN:
                setChinAmount(value);
                break;
        }
    }

    @Override
    public Bitmap extractRegion(Rect dirtyRect) {
        return null;
    }

    @Override
    public Mat processMat(Mat input, Mat output, org.opencv.core.Rect editorRegionOnScreen) {
        // Nothing is redone unless the target changed or a bitmap was set; output is then returned
        // as is.
        if (!needsUpdate) return output;

        // The passed output is released here, so callers must use the returned mat.
        if (output != null) output.release();
        Mat result = input.clone();
        // slimFace edits the clone in place through its native address; when the app is not ready
        // or a run is in progress, the unchanged clone is returned.
        if (App.getInstance().isReady() && !busy) {
            busy = true;
            if (!result.empty()) {
                SelfixApp.getMakeupEngine().slimFace(result.getNativeObjAddr(), chinAmount, widthAmount);
            }
            busy = false;
        }
        return result;
    }

    public enum SlimTarget {SLIM_FACE_WIDTH, SLIM_FACE_CHIN}
}
