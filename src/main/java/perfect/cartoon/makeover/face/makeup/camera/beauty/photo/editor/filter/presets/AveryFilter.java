/*
 * Builds a colour matrix filter at intensity 1f: saturation 1.1 and contrast 1.15 with warm gains,
 * so mid-grey 0.5 becomes red 0.6, green 0.475 and blue 0.375.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Toaster-style: burnt orange warmth with extra contrast. */
public class AveryFilter extends GPUImageColorMatrixFilter {
    public AveryFilter(Context context) {
        super(1f, ColorMatrices.of(1.1f, 1.15f, 0f, 1.2f, 0.95f, 0.75f));
    }
}
