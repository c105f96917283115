/*
 * Builds a colour matrix filter at intensity 1f: contrast 0.95 plus brightness 0.08 adds about
 * 0.105 to every channel, so black becomes roughly 0.105 grey.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Airy: brighter and slightly softer. */
public class EmilyFilter extends GPUImageColorMatrixFilter {
    public EmilyFilter(Context context) {
        super(1f, ColorMatrices.of(0.9f, 0.95f, 0.08f, 1f, 1f, 1.02f));
    }
}
