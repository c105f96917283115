/*
 * Builds a colour matrix filter at intensity 1f: brightness 0.02 with gains, so mid-grey 0.5
 * becomes red 0.572, green 0.499 and blue 0.530.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Rosy: a pink cast. */
public class SophiaFilter extends GPUImageColorMatrixFilter {
    public SophiaFilter(Context context) {
        super(1f, ColorMatrices.of(1f, 1f, 0.02f, 1.1f, 0.96f, 1.02f));
    }
}
