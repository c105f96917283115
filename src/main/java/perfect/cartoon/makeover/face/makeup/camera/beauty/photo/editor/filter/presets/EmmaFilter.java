/*
 * Builds a colour matrix filter at intensity 1f: saturation 1.05 and brightness 0.03 with small
 * gains, so mid-grey 0.5 becomes red 0.541, green 0.53 and blue 0.519.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Clean: a touch brighter and warmer. */
public class EmmaFilter extends GPUImageColorMatrixFilter {
    public EmmaFilter(Context context) {
        super(1f, ColorMatrices.of(1.05f, 1f, 0.03f, 1.02f, 1f, 0.98f));
    }
}
