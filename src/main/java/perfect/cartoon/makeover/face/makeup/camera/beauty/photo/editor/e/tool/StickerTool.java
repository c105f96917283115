/*
 * Registers the STICKER effect type as a MatImageTool that does no image work of its own: the
 * constructor sets the target and calls prepare, setBitmap keeps nothing, and getRegion,
 * processMat and apply each return null.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.opencv.core.Mat;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.MatImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;

public class StickerTool extends MatImageTool {

    /**
     * The context and slider arguments are not stored or used.
     */
    public StickerTool(Context context, EffectSettings slider) {
        target = EffectType.STICKER;
        prepare();
    }

    @Override
    public void setBitmap(Bitmap source) throws OutOfMemoryError {

    }

    @Override
    public Rect getRegion() {
        return null;
    }

    @Override
    public void prepare() {

    }

    @Override
    public Mat processMat(Mat input, Mat output, org.opencv.core.Rect editorRegionOnScreen) {
        return null;
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        return null;
    }
}
