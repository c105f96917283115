package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Brannan-style: high contrast, muted colours, a yellow metallic cast. */
public class AvaFilter extends GPUImageColorMatrixFilter {
    /**
     * Contrast 1.25 gives an offset of -0.125, which is -0.131 for red and -0.106 for blue.
     */
    public AvaFilter(Context context) {
        super(1f, ColorMatrices.of(0.6f, 1.25f, 0f, 1.05f, 1.05f, 0.85f));
    }
}
