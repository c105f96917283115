/*
 * Builds a colour matrix filter at intensity 1f: saturation 1.1 and brightness 0.02 with warm
 * gains, so mid-grey 0.5 becomes red 0.572, green 0.541 and blue 0.442.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Golden: warm yellow cast. */
public class EvelynFilter extends GPUImageColorMatrixFilter {
    public EvelynFilter(Context context) {
        super(1f, ColorMatrices.of(1.1f, 1f, 0.02f, 1.1f, 1.04f, 0.85f));
    }
}
