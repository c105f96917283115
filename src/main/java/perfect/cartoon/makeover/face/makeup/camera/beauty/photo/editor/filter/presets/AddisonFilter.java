package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Cool pastel: softer colours and contrast, a lavender cast. */
public class AddisonFilter extends GPUImageColorMatrixFilter {
    /**
     * Contrast 0.9 adds 0.05 plus brightness 0.05. Scaled by the gains, that gives 0.102, 0.096
     * and 0.108.
     */
    public AddisonFilter(Context context) {
        super(1f, ColorMatrices.of(0.8f, 0.9f, 0.05f, 1.02f, 0.96f, 1.08f));
    }
}
