/*
 * Builds a colour matrix filter at intensity 1f: saturation 0.8, contrast 1.1 and brightness −0.06
 * give an offset of −0.11, so mid-grey 0.5 drops to 0.44.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;

/** Moody: darker and less colourful. */
public class MadisonFilter extends GPUImageColorMatrixFilter {
    public MadisonFilter(Context context) {
        super(1f, ColorMatrices.of(0.8f, 1.1f, -0.06f, 1f, 1f, 1f));
    }
}
