/*
 * Base for slider-driven colour-matrix adjustments on an ImageView. setValue lets the subclass
 * convert the slider value in applyValue, then emits the converted value into a subject created in
 * the constructor. The pipeline skips repeats, builds the subclass's ColorMatrixColorFilter and
 * sets it on the view on the main thread. This changes how the view draws its image without
 * altering the bitmap.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.adjust;

import android.annotation.SuppressLint;
import android.graphics.ColorMatrixColorFilter;

import androidx.appcompat.widget.AppCompatImageView;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.concurrent.TimeUnit;

/**
 * Filters for adjusting
 */

public abstract class AdjustFilter {
    protected AppCompatImageView imageView;
    protected float value;
    private PublishSubject<Float> subject;

    AdjustFilter(AppCompatImageView imageView) {
        this.imageView = imageView;
        subscribe();
    }

    @SuppressLint("CheckResult")
    private void subscribe() {
        subject = PublishSubject.create();
        subject.debounce(0L, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .switchMap(aFloat -> createFilter(aFloat))
            .subscribeOn(Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe((ColorMatrixColorFilter filter) -> imageView.setColorFilter(filter));
    }

    private io.reactivex.Observable<ColorMatrixColorFilter> createFilter(float val) {
        return io.reactivex.Observable.just(createColorFilter(val));
    }

    /**
     * Order matters: applyValue must set this.value before it is emitted.
     */
    void setValue(float value) {
        applyValue(value);
        subject.onNext(this.value);
    }

    abstract ColorMatrixColorFilter createColorFilter(float value);

    abstract void applyValue(float val);
}
