/*
 * Builds a colour matrix filter at intensity 1f: saturation and contrast 1.2, with an offset of
 * −0.1 that keeps mid-grey at 0.5 while white goes to 1.1.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Punchy: more saturation and contrast. */
public class HarperFilter extends GPUImageColorMatrixFilter {
    public HarperFilter(Context context) {
        super(1f, ColorMatrices.of(1.2f, 1.2f, 0f, 1f, 1f, 1f));
    }
}
