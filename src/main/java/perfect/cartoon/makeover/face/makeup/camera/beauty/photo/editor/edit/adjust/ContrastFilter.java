/*
 * Builds a contrast colour filter: applyValue maps the slider reading to a factor in the inherited
 * value field, and createColorFilter scales the colour channels by a given factor.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.adjust;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import androidx.appcompat.widget.AppCompatImageView;

class ContrastFilter extends AdjustFilter {

    ContrastFilter(AppCompatImageView imageView) {
        super(imageView);
    }

    @Override
    ColorMatrixColorFilter createColorFilter(float value) {
        // Scales each channel about mid-grey (128).
        float shift = (1 - value) * 128f;
        // Factor 2 gives a shift of -128, so 200 becomes 272, clamped to 255, while 128 stays put;
        // factor 0 turns every channel to 128.
        ColorMatrix cm = new ColorMatrix(new float[]{
                value, 0, 0, 0, shift,
                0, value, 0, 0, shift,
                0, 0, value, 0, shift,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    @Override
    void applyValue(float val) {
        // The slider's -100..100 becomes a factor of 0..2; 0 leaves the contrast unchanged.
        value = (val + 100f) / 100f;
    }
}
