/*
 * Builds a colour matrix filter at intensity 1f with contrast 0.75 and brightness 0.06, giving an
 * offset of 0.5 × 0.25 + 0.06 = 0.185, so black becomes 0.185 and white 0.935.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Faded matte: low contrast with lifted blacks. */
public class AmeliaFilter extends GPUImageColorMatrixFilter {
    public AmeliaFilter(Context context) {
        super(1f, ColorMatrices.of(0.85f, 0.75f, 0.06f, 1f, 1f, 1f));
    }
}
