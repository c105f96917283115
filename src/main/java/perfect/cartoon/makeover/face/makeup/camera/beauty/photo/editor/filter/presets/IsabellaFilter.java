/*
 * Builds a colour matrix filter at intensity 1f: saturation 0.7, contrast 0.85 and brightness 0.05
 * give an offset of 0.125, so black becomes red 0.14, green 0.125 and blue 0.1025.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Early Bird-style: warm, faded vintage. */
public class IsabellaFilter extends GPUImageColorMatrixFilter {
    public IsabellaFilter(Context context) {
        super(1f, ColorMatrices.of(0.7f, 0.85f, 0.05f, 1.12f, 1f, 0.82f));
    }
}
