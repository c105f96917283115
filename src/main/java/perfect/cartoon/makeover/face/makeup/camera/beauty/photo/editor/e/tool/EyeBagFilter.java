/*
 * Runs the native makeup engine's eye-bag removal on a copy of the input Mat at an adjustable
 * strength. setStrength and setBitmap raise needsUpdate. processMat then releases the previous
 * output, clones the input and passes the clone's native address and the strength to the engine;
 * this runs only when the app is ready and no call is already under way. apply copies resultMat
 * into a mutable bitmap from the caller that matches the source bitmap's size and config.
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

public class EyeBagFilter extends MatImageTool {
    /**
     * While false, processMat returns its output unchanged.
     */
    private boolean needsUpdate;
    private boolean processing;
    public float strength;
    Rect bounds;

    public EyeBagFilter(Context context, EffectSettings effectSettings) {
        this.strength = 0.85f;
        this.bounds = new Rect();
        this.target = EffectType.EYE_BAG;
        prepare();
    }

    /**
     * Ignored while processMat is inside the engine call, so the strength cannot change partway
     * through a run.
     */
    public void setStrength(float strength) {
        if (!this.processing) {
            this.strength = strength;
            this.needsUpdate = true;
            notifyBounds(null);
        }
    }

    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        super.setBitmap(bitmap);
        this.needsUpdate = true;
        // The first feature flag makes the strength start at 0.1 instead of 0.85, replacing any
        // value set earlier.
        this.strength = App.getInstance().featureFlags[0] ? 0.1f : 0.85f;
    }

    @Override
    public Rect getRegion() {
        return this.bounds;
    }

    @Override
    public void prepare() {
        this.bounds.setEmpty();
    }

    @Override
    public Bitmap extractRegion(Rect rect) {
        return null;
    }

    @Override
    public void copyTo(Bitmap bitmap) {
    }

    /**
     * Checks run in order: mutable, initialized, then the same size and config as sourceBitmap. If
     * resultMat differs in size, a scaled copy is filled and returned instead of the caller's
     * bitmap.
     */
    @Override
    public Bitmap apply(Bitmap bitmap) {
        if (!bitmap.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        } else if (this.sourceBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        } else if (bitmap.getWidth() != this.sourceBitmap.getWidth() || bitmap.getHeight() != this.sourceBitmap.getHeight() || !bitmap.getConfig().equals(this.sourceBitmap.getConfig())) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        } else {
            if (!(bitmap.getWidth() == this.resultMat.width() && bitmap.getHeight() == this.resultMat.height())) {
                bitmap = Bitmap.createScaledBitmap(bitmap, this.resultMat.width(), this.resultMat.height(), false);
            }
            Utils.matToBitmap(this.resultMat, bitmap);
            return bitmap;
        }
    }

    @Override
    public void setEnabled(boolean visible) {
    }

    @Override
    public Mat processMat(Mat input, Mat output, org.opencv.core.Rect roi) {
        if (!this.needsUpdate) {
            return output;
        }
        // The incoming output is released because a new clone is returned in its place, so callers
        // must use the return value.
        if (output != null) {
            output.release();
        }
        // The clone is returned on every path below. When the app is not ready or processing is
        // already set, it comes back as an unchanged copy of input.
        Mat clone = input.clone();
        // Guard against re-entrant processing
        if (App.getInstance().isReady() && !this.processing) {
            this.processing = true;
            if (!clone.empty()) {
                SelfixApp.getMakeupEngine().removeEyeBag(clone.getNativeObjAddr(), this.strength);
            }
            this.processing = false;
        }
        return clone;
    }
}
