/*
 * Builds a colour matrix filter at intensity 1f, so the matrix result replaces each pixel:
 * saturation 0.85, contrast unchanged, mid-grey 0.5 becomes red 0.46, green and blue 0.52.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Teal vintage: slightly muted, red lowered. */
public class AbigailFilter extends GPUImageColorMatrixFilter {
    public AbigailFilter(Context context) {
        super(1f, ColorMatrices.of(0.85f, 1f, 0f, 0.92f, 1.04f, 1.04f));
    }
}
