/*
 * Builds a colour matrix filter at intensity 1f: saturation 0 reduces each pixel to its luma, then
 * the gains turn mid-grey 0.5 into red 0.6, green 0.5 and blue 0.4.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Sepia: grey tones tinted brown. */
public class ElizabethFilter extends GPUImageColorMatrixFilter {
    public ElizabethFilter(Context context) {
        super(1f, ColorMatrices.of(0f, 1f, 0f, 1.2f, 1f, 0.8f));
    }
}
