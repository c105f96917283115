package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Black and white with a little extra contrast. */
public class CharlotteFilter extends GPUImageColorMatrixFilter {
    /**
     * Saturation 0 makes every row the luma weights. Contrast 1.15 shifts every channel by -0.075.
     */
    public CharlotteFilter(Context context) {
        super(1f, ColorMatrices.of(0f, 1.15f, 0f, 1f, 1f, 1f));
    }
}
