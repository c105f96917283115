/*
 * Turns a 0..100 saturation slider value into a ColorMatrix saturation filter.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.adjust;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

import androidx.appcompat.widget.AppCompatImageView;

class SaturationFilter extends AdjustFilter {

    SaturationFilter(AppCompatImageView imageView) {
        super(imageView);
    }

    @Override
    ColorMatrixColorFilter createColorFilter(float value) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(value);
        return new ColorMatrixColorFilter(cm);
    }

    /**
     * Slider 50 becomes 0.5, colours halfway to grey; createColorFilter then passes the result to
     * setSaturation.
     */
    @Override
    void applyValue(float val) {
        value = (val) / 100f; // 0 gives grayscale, 1 leaves colours unchanged
    }
}
