/*
 * A placeholder MatImageTool that keeps only the effect type it is given. Every imaging call is a
 * no-op: apply, processMat and getRegion return null, and it reports itself as touchable.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.opencv.core.Mat;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.MatImageTool;

public class EmptyTool extends MatImageTool {
    public EmptyTool(Context context, EffectType target) {
        // The context argument is not stored; target is the only state this tool sets.
        this.target = target;
    }

    @Override
    public void prepare() {
        // Empty
    }

    @Override
    public Bitmap apply(Bitmap destination) {
        // Returns null rather than the destination bitmap, so callers receive no image from this
        // tool.
        return null;
    }

    @Override
    public Mat processMat(Mat source, Mat destination, org.opencv.core.Rect affectedArea) {
        return null;
    }

    @Override
    public Rect getRegion() {
        return null;
    }

    @Override
    public boolean isTouchable() {
        return true;
    }
}
