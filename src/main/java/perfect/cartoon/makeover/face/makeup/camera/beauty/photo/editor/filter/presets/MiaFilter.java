/*
 * Builds a colour matrix filter at intensity 1f: saturation 1.35 and contrast 1.05, whose offset
 * of −0.025 keeps mid-grey at 0.5.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Vivid: strong saturation. */
public class MiaFilter extends GPUImageColorMatrixFilter {
    public MiaFilter(Context context) {
        super(1f, ColorMatrices.of(1.35f, 1.05f, 0f, 1f, 1f, 1f));
    }
}
