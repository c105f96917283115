/*
 * Builds a brightness colour filter: applyValue scales the slider reading into the inherited value
 * field, and createColorFilter turns an offset into an additive colour matrix.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.adjust;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import androidx.appcompat.widget.AppCompatImageView;

class BrightnessFilter extends AdjustFilter {

    BrightnessFilter(AppCompatImageView imageView) {
        super(imageView);
    }

    @Override
    ColorMatrixColorFilter createColorFilter(float value) {
        // Alpha is kept as it is; slider 50 adds 127.5 to red, green and blue, with results
        // clamped to 0..255.
        ColorMatrix cm = new ColorMatrix(new float[]{
                1, 0, 0, 0, value,
                0, 1, 0, 0, value,
                0, 0, 1, 0, value,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(cm);
    }

    @Override
    void applyValue(float val) {
        // The slider's -100..100 becomes an offset of -255..255 added to each colour channel.
        value = val * 2.55f;
    }
}
