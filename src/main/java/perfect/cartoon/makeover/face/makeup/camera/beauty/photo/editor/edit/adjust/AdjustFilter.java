package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.adjust;

import android.annotation.SuppressLint;
import android.graphics.ColorMatrixColorFilter;

import androidx.appcompat.widget.AppCompatImageView;

import c.b.m.b_2;
import c.b.n.a_2;

import java.util.concurrent.TimeUnit;

/**
 * Filters for adjusting
 */

public abstract class AdjustFilter {
    /**
     * Base for preview adjustments that tint the image view with a colour matrix filter.
     */
    protected AppCompatImageView imageView;
    protected float value;
    private a_2<Float> subject;

    AdjustFilter(AppCompatImageView imageView) {
        this.imageView = imageView;
        subscribe();
    }

    @SuppressLint("CheckResult")
    private void subscribe() {
        subject = a_2.g();
        // The zero-length debounce keeps only the latest value when values arrive in a burst. The
        // filter is built off the main thread and applied on the main thread.
        subject.a(0L, TimeUnit.MILLISECONDS)
            .a()
            .b(aFloat -> createFilter(aFloat))
            .b(b_2.b())
            .a(c.b.f.b.a_2.a())
            .a((ColorMatrixColorFilter filter) -> imageView.setColorFilter(filter));
    }

    private c.b.b_2<ColorMatrixColorFilter> createFilter(float val) {
        return c.b.b_2.b(createColorFilter(val));
    }

    /**
     * applyValue must update this.value first, since the scaled value is what is emitted.
     */
    void setValue(float value) {
        applyValue(value);
        subject.a(this.value);
    }

    abstract ColorMatrixColorFilter createColorFilter(float value);

    abstract void applyValue(float val);
}
