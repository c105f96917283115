/*
 * Abstract base for one image-editing tool. It keeps the shared settings (scale, intensity, mode)
 * and status flags, and declares what each subclass must supply: take a bitmap, process all of it
 * or part of it, and hand the result back. notifyBounds pushes region changes to an optional
 * RegionListener. The touch, draw and recycle hooks do nothing by default, so a tool overrides
 * only the ones it needs.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.View;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.listener.PanelListener;

public abstract class ImageTool {

    protected boolean changed = false;
    public EffectType target;
    public RegionListener boundsListener;
    public boolean dirty = false;
    protected float scale;
    protected float intensity;
    private PanelListener controller;
    protected boolean enabled = true;
    protected boolean saveable = true;
    protected int mode = 0;
    protected boolean ready;
    /** Set by tools whose result shows as soon as they are opened. */
    protected boolean autoPreview;
    protected float opacity;
    /** True once the user confirmed the tool's change. */
    protected boolean applied;
    protected float blendAmount;

    protected void setController(PanelListener controller) {
        this.controller = controller;
    }

    /**
     * When no boundsListener is set, the call does nothing, so callers need not check for one
     * first.
     */
    public void notifyBounds(Rect bounds) {
        if (boundsListener != null)
            boundsListener.onRegionChanged(bounds);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setIntensity(float intensity) {
        this.intensity = intensity;
    }

    public PanelListener getController() {
        return controller;
    }

    public float getScale() {
        return scale;
    }

    public float getIntensity() {
        return intensity;
    }

    public boolean isReady() {
        return ready;
    }

    public abstract void setEnabled(boolean enabled);

    /**
     * A null listener means the tool takes no touch input, and isTouchable matches that by
     * returning false.
     */
    public View.OnTouchListener getTouchListener() {
        return null;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isTouchable() {
        return false;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void draw(Canvas canvas, Matrix trans) {
    }

    public abstract Rect getRegion();

    public abstract Bitmap apply(Bitmap src);

    /**
     * Subclasses may throw OutOfMemoryError when they build working copies of a large image.
     */
    public abstract void setBitmap(Bitmap image) throws OutOfMemoryError;

    public abstract void setOption(int index);

    public abstract Bitmap applyInRect(Bitmap dst, Rect rect);

    /**
     * The caller gets a bitmap of the selected area, or of the whole image where a subclass allows
     * a null rect.
     */
    public abstract Bitmap extractRegion(Rect rect);

    public abstract void copyTo(Bitmap dest);

    public abstract void prepare();

    public void recycle() {
    }
}
