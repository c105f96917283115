/*
 * Wires the shared intensity seek bar and a large value label to one image adjustment, chosen from
 * the session type or the effect type. Brightness, contrast and saturation go through AdjustFilter
 * subclasses that tint the ImageView, and their last values are kept in static fields, so a tab
 * reopens where it was left until reset() is called. Temperature, vignette, shadow, highlights and
 * grain instead feed slider values into a static PublishSubject. Its pipeline, built by
 * applyGpuFilter, renders the bitmap from bitmapSource through GPUImage and writes the result back
 * to both the source and the view. setupAdjustment must run before the slider moves, since it
 * installs the subject and the listener that feeds it.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.edit.adjust;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.concurrent.TimeUnit;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.ToolOptionsPanel;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.ToolImageView;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model.EditSession;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.VibratorUtils;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.animation.ViewAnimations;

public class AdjustController {

    /**
     * Remembered slider values for the colour-matrix tabs, written by the seek listener and
     * restored as the start value next time; the defaults match reset().
     */
    private static int brightness = 0;
    private static int contrast = 0;
    private static int saturation = 100;
    /**
     * Set on each setupAdjustment call; applyGpuFilter reads its bitmap once, and its subscriber
     * stores every filtered result back into it.
     */
    private static PreviewBitmapSource bitmapSource;

    public static void reset() {
        brightness = 0;
        contrast = 0;
        saturation = 100;
    }

    public static void setupAdjustment(Context context, EditSession editSession,
                                       ToolImageView toolImageView, ToolOptionsPanel optionsPanel,
                                       EffectType effectType,
                                       final PreviewBitmapSource bitmapSource) {
        AdjustController.bitmapSource = bitmapSource;
        // The label shows the current value in 45sp text and starts hidden; createSeekListener
        // animates it when a drag starts and ends.
        TextView canvasLabel = ((Activity) context).findViewById(R.id.canvas_label);
        canvasLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 45);
        canvasLabel.setVisibility(View.INVISIBLE);
        optionsPanel.showIntensityLayout();
        IndicatorSeekBar seekBar = optionsPanel.intensitySeekBar;
        // setProgress reports to the installed listener: the previous tab's must not get this tab's start value
        seekBar.setOnSeekChangeListener(null);
        seekBar.setVisibility(View.VISIBLE);

        AppCompatImageView imageView = (AppCompatImageView) toolImageView;

        String type = editSession.getType();
        // Used only below API 26, where progress is stored shifted by this amount: brightness -30
        // is set as progress 70, and the listener subtracts 100 again to get -30.
        int offset = 100;
        int initValue = 0;
        AdjustFilter adjustFilter = null;
        // The first three branches only pick a filter, a start value and a range, then continue to
        // the shared code after the chain.
        if (type.equals(context.getString(R.string.brightness))) {
            adjustFilter = new BrightnessFilter(imageView);
            initValue = brightness;
            seekBar.setMin(-100);
            seekBar.setMax(100);
        } else if (type.equals(context.getString(R.string.contrast))) {
            adjustFilter = new ContrastFilter(imageView);
            initValue = contrast;
            seekBar.setMin(-100);
            seekBar.setMax(100);
        } else if (type.equals(context.getString(R.string.saturation))) {
            adjustFilter = new SaturationFilter(imageView);
            initValue = saturation;
            seekBar.setMin(0);
            seekBar.setMax(100);
        } else if (type.equals(context.getString(R.string.temperature))) {
            // The slider spans -5500..5500 around 0; the emitted value adds 6500, so the filter
            // receives 1000..12000, with 6500 at the centre.
            seekBar.setMin(-5500);
            seekBar.setMax(5500);
            seekBar.setProgress(0);
            showValue(context, 0, canvasLabel);
            if (valueSubject != null) {
                timber.log.Timber.d("vignette subject.hasObservers() %s: ", valueSubject.hasObservers());
                timber.log.Timber.d("vignette subject.hasComplete() %s: ", valueSubject.hasComplete());
            }
            // A fresh subject replaces the static one before applyGpuFilter subscribes to it, so
            // the previous tab's pipeline gets no further values.
            valueSubject = PublishSubject.create();
            applyGpuFilter(context, imageView, effectType);
            seekBar.setOnSeekChangeListener(createSeekListener((bar, progress) -> {
                int val = ((int) progress); // value view shows
                // Integer division scales the label to about ±100: 5500 / 55 = 100, 2750 / 55 =
                // 50.
                showValue(context, val / 55, canvasLabel);
                valueSubject.onNext((float) progress + (12000 - 5500));
            }, canvasLabel));
            return;
        } else if (type.equals(context.getString(R.string.vignette))) {
            // Vignette sends -50..50 unchanged; applyGpuFilter darkens the edges for positive
            // values and lightens them for negative ones.
            seekBar.setMin(-50);
            seekBar.setMax(50);
            seekBar.setProgress(0);
            showValue(context, 0, canvasLabel);
            if (valueSubject != null) {
                timber.log.Timber.d("vignette subject.hasObservers() %s: ", valueSubject.hasObservers());
                timber.log.Timber.d("vignette subject.hasComplete() %s: ", valueSubject.hasComplete());
            }
            valueSubject = PublishSubject.create();
            applyGpuFilter(context, imageView, effectType);
            seekBar.setOnSeekChangeListener(createSeekListener((bar, progress) -> {
                int val = (int) progress; // value view shows
                showValue(context, val, canvasLabel);
                AdjustController.valueSubject.onNext((float) progress);
            }, canvasLabel));
            return;
        } else if(effectType == EffectType.SHADOW ||
                  effectType == EffectType.HIGHLIGHTS ||
                  effectType == EffectType.GRAIN) {
            // Shadow, highlights and grain all send progress / maxValue, so the filter gets 0..1:
            // highlights start at 100 of 100 (1.0), grain at 255 of 255 (1.0), shadow at 0.
            int maxValue = 100;
            switch (effectType) {
                case SHADOW:
                    break;
                case HIGHLIGHTS:
                    initValue = 100;
                    break;
                case GRAIN:
                    initValue = 255;
                    maxValue = 255;
                    break;
            }
            seekBar.setMin(0);
            seekBar.setMax(maxValue);
            seekBar.setProgress(initValue);
            showValue(context, initValue, canvasLabel);
            valueSubject = PublishSubject.create();
            applyGpuFilter(context, imageView, effectType);
            int finalMaxValue = maxValue;
            seekBar.setOnSeekChangeListener(createSeekListener((bar, progress) -> {
                int val = (int) progress; // value view shows
                showValue(context, val, canvasLabel);
                timber.log.Timber.d("applyOnNext value %s", progress);
                valueSubject.onNext((float) progress / finalMaxValue);
            }, canvasLabel));
            return;
        } else {
            // unknown type: no filter and no offset
            offset = 0;
        }

        // The start value is shifted on older APIs while the label shows the unshifted one, e.g.
        // contrast 20 becomes progress 120 with label 20.
        if (Build.VERSION.SDK_INT < 26)
            initValue += offset;
        seekBar.setProgress(initValue);
        showValue(context, Build.VERSION.SDK_INT < 26 ? initValue - offset : initValue,
                canvasLabel);
        final int finalOffset = offset;
        AdjustFilter finalAdjustFilter = adjustFilter;
        // On each move the listener undoes the offset, updates the label, passes the value to the
        // filter and records it in the static field for the current type; for an unknown type it
        // only updates the label.
        seekBar.setOnSeekChangeListener(createSeekListener((bar, progress) -> {
            if (Build.VERSION.SDK_INT < 26)
                progress -= finalOffset;
            int val = ((int) progress); // value view shows
            showValue(context, val, canvasLabel);
            if (finalAdjustFilter != null)
                finalAdjustFilter.setValue((float) progress);
            // update editing values
            if (type.equals(context.getString(R.string.brightness))) {
                brightness = val;
            } else if (type.equals(context.getString(R.string.contrast))) {
                contrast = val;
            } else if (type.equals(context.getString(R.string.saturation))) {
                saturation = val;
            }

        }, canvasLabel));
    }

    private static PublishSubject<Float> valueSubject;

    /**
     * Adapts the seek bar's callbacks: dragging forwards each progress to seekValueListener, and
     * touch start and end play the overshoot and anticipate animations on the label, with
     * clearAnimation first cancelling any animation still running.
     */
    private static OnSeekChangeListener createSeekListener(
        SeekValueListener seekValueListener, TextView textView) {
        return new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                seekValueListener.onValueChanged(seekParams.seekBar, seekParams.progress);
            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {
                ViewAnimations.anticipate(textView);
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {
                textView.clearAnimation();
                ViewAnimations.overshoot(textView);
            }
        };
    }

    public interface SeekValueListener {
        void onValueChanged(IndicatorSeekBar seekBar, double progress);
    }

    /**
     * val is an int, so the check passes only for 0: reaching the zero point cancels any running
     * vibration and starts a new one with argument 50.
     */
    private static void showValue(Context context, int val, TextView label) {
        // update value
        label.setText(String.valueOf(val));
        if (Math.abs(val) <= 0.005) {
            VibratorUtils.cancelVibration();
            VibratorUtils.vibrate(context, 50);
        }
    }

    /**
     * Builds the rendering pipeline for the current valueSubject. The bitmap is read once here, so
     * every value filters that same starting image instead of the previous result, and effects
     * never stack while dragging.
     */
    @SuppressLint("CheckResult")
    private static void applyGpuFilter(Context context, AppCompatImageView imageView, EffectType effectType) {
        Bitmap bitmap = bitmapSource.getBitmap();
        // distinctUntilChanged drops a value equal to the one before it, so a seek event that
        // repeats the same progress renders nothing.
        valueSubject.debounce(0L, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .switchMap(value -> {
                    timber.log.Timber.d("adjustGPUImageFilter value %s", value);

                    GPUImage gpuImage = new GPUImage(context);

                    GPUImageFilter filter = null;
                    Bitmap source = bitmap;
                    // Each emission builds a new GPUImage and filter; an effect type not matched
                    // here leaves filter null, so the image comes back unfiltered.
                    if (effectType == EffectType.SHADOW) {
                        filter = new GPUImageHighlightShadowFilter(value, 1);
                    } else if (effectType == EffectType.HIGHLIGHTS) {
                        filter = new GPUImageHighlightShadowFilter(0, value);
                    } else if (effectType == EffectType.TEMPERATURE) {
                        filter = new GPUImageWhiteBalanceFilter(value, 0);
                    } else if (effectType == EffectType.VIGNETTE) {
                        PointF center = new PointF(0.5f, 0.5f);
                        // Value 0 leaves filter null and shows the unfiltered bitmap. Otherwise
                        // the colour is black for positive values and white for negative ones, and
                        // the vignette end shrinks with strength: 50 gives 1 - 0.5 = 0.5, 10 gives
                        // 0.9.
                        if (value != 0.0) {
                            filter =
                                new GPUImageVignetteFilter(center,
                                    value > 0 ? new float[] { 0, 0, 0 } : new float[] { 1, 1, 1 },
                                    0.f,
                                    1.f - (Math.abs(value) / 100));
                        }
                    } else if (effectType == EffectType.GRAIN) {
                        timber.log.Timber.d("GRAIN intensity %s", value);
                        GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup();
                        Bitmap grain =
                            BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.grain_texture);
                        // Grain uses a lookup filter with the grain texture as its second input,
                        // set on gpuImage directly; filter stays null, so the later setFilter is
                        // skipped and this group is the one applied.
                        GPUImageTwoInputFilter gpuImageFilter = new GPUImageLookupFilter(value);
                        gpuImageFilter.setBitmap(grain);
                        gpuImageFilterGroup.addFilter(gpuImageFilter);
                        gpuImage.setFilter(gpuImageFilterGroup);
                        // The grain texture is also painted, with alpha round(value), onto a copy of
                        // the source bitmap, so the drawing never builds up over emissions.
                        source = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        Canvas cv = new Canvas(source);
                        Paint paint = new Paint();
                        paint.setFilterBitmap(true);
                        paint.setAlpha(Math.round(value));
                        cv.drawBitmap(grain, 0, 0, paint);
                    }

                    gpuImage.setImage(source);
                    if (filter != null)
                        gpuImage.setFilter(filter);
                    return io.reactivex.Observable.just(gpuImage.getBitmapWithFilterApplied());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(filteredBitmap -> {
                    // Runs on the main thread: the result replaces bitmapSource's bitmap, so the
                    // next setupAdjustment starts from it, and is shown in the view.
                    bitmapSource.setBitmap(filteredBitmap);
                    imageView.setImageBitmap(filteredBitmap);
                }, e -> {
                    // An error shows a toast and, since an Rx error is terminal, ends this
                    // pipeline.
                    Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    timber.log.Timber.e(e);
                });
    }

    /**
     * Supplies the image that the GPU-based adjustments start from and receives each filtered
     * result.
     */
    public interface PreviewBitmapSource {
        Bitmap getBitmap();

        void setBitmap(Bitmap bitmap);
    }
}
