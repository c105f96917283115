/*
 * Brightens the eyes by passing a copy of the input Mat and a strength to the makeup engine's
 * brightenEyes call. setBitmap and setStrength raise needsUpdate, and processMat returns the
 * previous output untouched while that flag is down. apply copies the inherited resultMat into a
 * bitmap the caller supplies.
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
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;

public class EyeBrightenTool extends MatImageTool {
    /**
     * Raised by setBitmap and setStrength; processMat does no work while it is false.
     */
    private boolean needsUpdate = false;
    /**
     * True only around the engine call in processMat; setStrength drops new values while it is
     * set.
     */
    private boolean busy = false;

    /**
     * Handed unchanged to brightenEyes; defaults to 0.7.
     */
    public float strength = 0.7f;

    /**
     * Emptied by prepare; getRegion returns this same instance rather than a copy.
     */
    Rect bounds = new Rect();

    public EyeBrightenTool(Context context, EffectSettings effect) {
        target = EffectType.EYE_BRIGHTEN;
        prepare();
    }

    public void setStrength(float value) {
        if (busy) return;
        strength = value;
        needsUpdate = true;
        notifyBounds(null);
    }

    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        super.setBitmap(bitmap);
        needsUpdate = true;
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
    public Mat processMat(Mat input, Mat output, org.opencv.core.Rect roi) {
        if (!needsUpdate) return output;
        // The old output is released before being replaced, so callers must not keep using the Mat
        // they passed in.
        if (output != null) output.release();
        Mat tmp = input.clone();
        // If the app is not ready or a pass is running, the clone is returned without the effect.
        if (App.getInstance().isReady() && !busy) {
            busy = true;
            if (!tmp.empty()) {
                // The engine edits tmp in place through its native address.
                SelfixApp.getMakeupEngine().brightenEyes(tmp.getNativeObjAddr(), strength);
            }
            busy = false;
        }
        return tmp;
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        if (!bitmap.isMutable())
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        if (bitmap.getWidth() != sourceBitmap.getWidth() ||
            bitmap.getHeight() != sourceBitmap.getHeight() ||
            !bitmap.getConfig().equals(sourceBitmap.getConfig()))
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        if (sourceBitmap == null) throw new IllegalStateException("Tool not initialized");
        // createScaledBitmap returns a new bitmap, so the caller must use the returned value, not
        // the one it passed.
        if (bitmap.getWidth() != resultMat.width() || bitmap.getHeight() != resultMat.height())
            bitmap = Bitmap.createScaledBitmap(bitmap, resultMat.width(), resultMat.height(), false);
        Utils.matToBitmap(resultMat, bitmap);
        return bitmap;
    }

    @Override
    public void copyTo(Bitmap destination) {
    }

    @Override
    public Bitmap extractRegion(Rect roi) {
        return null;
    }
}
