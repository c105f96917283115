/*
 * Builds a colour matrix filter at intensity 1f that keeps colours and contrast, only scaling red
 * by 0.92 and blue by 1.1.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Cool: a blue cast. */
public class OliviaFilter extends GPUImageColorMatrixFilter {
    public OliviaFilter(Context context) {
        super(1f, ColorMatrices.of(1f, 1f, 0f, 0.92f, 1f, 1.1f));
    }
}
