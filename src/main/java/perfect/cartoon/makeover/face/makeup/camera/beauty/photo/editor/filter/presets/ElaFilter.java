/*
 * Builds a colour matrix filter at intensity 1f: saturation 0.7, contrast 0.85 and brightness
 * 0.04, so black becomes about red 0.110, green 0.115 and blue 0.120.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Muted matte with a cool cast. */
public class ElaFilter extends GPUImageColorMatrixFilter {
    public ElaFilter(Context context) {
        super(1f, ColorMatrices.of(0.7f, 0.85f, 0.04f, 0.96f, 1f, 1.04f));
    }
}
