/*
 * Maps each FilterType constant to a newly built GPUImage filter with fixed starting parameters.
 * createFilter switches on the type: single-input filters are constructed directly, a few load a
 * tone curve file, a kernel or a lookup image, the I_ constants build preset filter classes from
 * the context, and most blend types go through createFilterFromClass. That helper instantiates the
 * blend class by reflection and gives it the app's launcher icon as its second image. Each call
 * returns a new instance, so callers never share filter state through this class.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImage3x3ConvolutionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLightenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAddBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLinearBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageAlphaBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLuminosityBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageChromaKeyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBurnBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorDodgeBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDarkenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDifferenceBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDirectionalSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDissolveBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageDivideBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExclusionBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSoftLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSourceOverBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSubtractBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.AbigailFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.AmeliaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.AvaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.CharlotteFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.IsabellaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.ElizabethFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.ElaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.EmilyFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.EmmaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.EvelynFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.HarperFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.MadisonFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.MiaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.OliviaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.AddisonFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.SophiaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.presets.AveryFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;

/**
 * A utility class for creating filters.
 */
public class FilterUtils {

    /**
     * The filter types that {@link #createFilter(Context, FilterType)} can build.
     */
    public enum FilterType {
        /**
         * Single-input adjustments and effects, each given fixed starting values in createFilter.
         */
        CONTRAST,
        GRAYSCALE,
        SHARPEN,
        SEPIA,
        SOBEL_EDGE_DETECTION,
        THREE_X_THREE_CONVOLUTION,
        FILTER_GROUP,
        EMBOSS,
        POSTERIZE,
        GAMMA,
        BRIGHTNESS,
        INVERT,
        HUE,
        PIXELATION,
        SATURATION,
        EXPOSURE,
        HIGHLIGHT_SHADOW,
        MONOCHROME,
        OPACITY,
        RGB,
        WHITE_BALANCE,
        VIGNETTE,
        TONE_CURVE,

        //Blend filters
        BLEND_COLOR_BURN,
        BLEND_COLOR_DODGE,
        BLEND_DARKEN,
        BLEND_DIFFERENCE,
        BLEND_DISSOLVE,
        BLEND_EXCLUSION,
        BLEND_SOURCE_OVER,
        BLEND_HARD_LIGHT,
        BLEND_LIGHTEN,
        BLEND_ADD,
        BLEND_DIVIDE,
        BLEND_MULTIPLY,
        BLEND_OVERLAY,
        BLEND_SCREEN,
        BLEND_ALPHA,
        BLEND_COLOR,
        BLEND_HUE,
        BLEND_SATURATION,
        BLEND_LUMINOSITY,
        BLEND_LINEAR_BURN,
        BLEND_SOFT_LIGHT,
        BLEND_SUBTRACT,
        BLEND_CHROMA_KEY,
        BLEND_NORMAL,
        /**
         * Colour lookup using the lookup_amatorka drawable as its table image.
         */
        LOOKUP_AMATORKA,
        /**
         * Builds a plain GPUImageFilter, which passes the image through unchanged.
         */
        I_NEUTRAL,
        I_EMMA,
        I_OLIVIA,
        I_AVA,
        I_ISABELLA,
        I_SOPHIA,
        I_MIA,
        I_CHARLOTTE,
        I_AMELIA,
        I_EVELYN,
        I_ABIGAIL,
        I_HARPER,
        I_EMILY,
        I_ELIZABETH,
        I_AVERY,
        /**
         * Builds an AddisonFilter rather than a class named after this constant.
         */
        I_SOFIA,
        /**
         * Builds an ElaFilter.
         */
        I_ELLA,
        I_MADISON,
        /**
         * Sketch effect built from GPUImageSketchFilter with its default settings.
         */
        GPU_SKETCH
    }

    /**
     * Creates a filter based on the type.
     *
     * @param context the context.
     * @param type    the type of filter.
     * @return the filter.
     */
    public static GPUImageFilter createFilter(final Context context, final FilterType type) {
        // Switching on a null type throws NullPointerException. Every FilterType constant has a
        // case, so the default throw is reached only by a constant added to the enum without one.
        switch (type) {
            case INVERT:
                return new GPUImageColorInvertFilter();
            case GAMMA:
                // Gamma of 2.0, where the library treats 1.0 as unchanged.
                return new GPUImageGammaFilter(2.0f);
            case BRIGHTNESS:
                // Brightness offset of 1.5 passed straight to the constructor.
                return new GPUImageBrightnessFilter(1.5f);
            case SHARPEN:
                // The amount is set after construction through setSharpness(2f) rather than passed to the
                // constructor.
                final GPUImageSharpenFilter sharpen = new GPUImageSharpenFilter();
                sharpen.setSharpness(2f);
                return sharpen;
            case CONTRAST:
                // Contrast of 2, twice the library's unchanged value of 1.
                return new GPUImageContrastFilter(2f);
            case PIXELATION:
                return new GPUImagePixelationFilter();
            case HUE:
                // Rotates every hue by 90 degrees.
                return new GPUImageHueFilter(90.0f);
            // Saturation 1.0 is the library's unchanged value; exposure 0, highlight/shadow (0,
            // 1), opacity 1, RGB (1, 1, 1) and white balance 5000 K with tint 0 below are likewise
            // neutral, so these filters start without visibly altering the image.
            case SATURATION:
                return new GPUImageSaturationFilter(1.0f);
            case EXPOSURE:
                return new GPUImageExposureFilter(0.0f);
            case HIGHLIGHT_SHADOW:
                return new GPUImageHighlightShadowFilter(0.0f, 1.0f);
            case MONOCHROME:
                // Full intensity toward the RGBA colour (0.6, 0.45, 0.3, 1).
                return new GPUImageMonochromeFilter(1.0f, new float[]{
                        0.6f, 0.45f, 0.3f, 1.f
                });
            case OPACITY:
                return new GPUImageOpacityFilter(1f);
            case RGB:
                return new GPUImageRGBFilter(1.0f, 1.0f, 1.0f);
            case WHITE_BALANCE:
                return new GPUImageWhiteBalanceFilter(5000.0f, 0.0f);
            case VIGNETTE:
                // The centre is in normalized coordinates, so (0.5, 0.5) is the middle of the
                // image; the vignette is black and fades in between 0.3 and 0.75 of the distance
                // from it.
                final PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                return new GPUImageVignetteFilter(centerPoint, new float[]{
                        0.0f, 0.0f, 0.0f
                }, 0.3f, 0.75f);
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case SOBEL_EDGE_DETECTION:
                return new GPUImageSobelEdgeDetectionFilter();
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            case TONE_CURVE:
                final GPUImageToneCurveFilter toneCurveFilter = new GPUImageToneCurveFilter();
                // Reads the curve from the tone_cuver_sample raw resource on every call.
                toneCurveFilter.setFromCurveFileInputStream(context.getResources().openRawResource(R.raw.tone_cuver_sample));
                return toneCurveFilter;
            case THREE_X_THREE_CONVOLUTION:
                final GPUImage3x3ConvolutionFilter convolution = new GPUImage3x3ConvolutionFilter();
                // A horizontal gradient kernel: in a flat area the weights sum to -1 - 2 - 1 + 1 +
                // 2 + 1 = 0, so only left-to-right changes in intensity produce output.
                convolution.setConvolutionKernel(
                        new float[]{
                                -1.0f, 0.0f, 1.0f,
                                -2.0f, 0.0f, 2.0f,
                                -1.0f, 0.0f, 1.0f
                        });
                return convolution;
            case FILTER_GROUP:
                // The three filters reach the group in this list order: contrast, directional Sobel, then grayscale.
                final List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
                // Uses the no-argument contrast constructor, so the group gets the library default
                // rather than the 2 used by the CONTRAST case.
                filters.add(new GPUImageContrastFilter());
                filters.add(new GPUImageDirectionalSobelEdgeDetectionFilter());
                filters.add(new GPUImageGrayscaleFilter());
                return new GPUImageFilterGroup(filters);
            // These blend cases go through createFilterFromClass, which pairs the image with the
            // launcher icon and can return null if building the filter fails.
            case BLEND_COLOR_BURN:
                return createFilterFromClass(context, GPUImageColorBurnBlendFilter.class);
            case BLEND_COLOR_DODGE:
                return createFilterFromClass(context, GPUImageColorDodgeBlendFilter.class);
            case BLEND_DARKEN:
                return createFilterFromClass(context, GPUImageDarkenBlendFilter.class);
            case BLEND_DIFFERENCE:
                return createFilterFromClass(context, GPUImageDifferenceBlendFilter.class);
            case BLEND_DISSOLVE:
                return createFilterFromClass(context, GPUImageDissolveBlendFilter.class);
            case BLEND_EXCLUSION:
                return createFilterFromClass(context, GPUImageExclusionBlendFilter.class);
            case BLEND_SOURCE_OVER:
                return createFilterFromClass(context, GPUImageSourceOverBlendFilter.class);
            case BLEND_HARD_LIGHT:
                return createFilterFromClass(context, GPUImageHardLightBlendFilter.class);
            case BLEND_LIGHTEN:
                return createFilterFromClass(context, GPUImageLightenBlendFilter.class);
            case BLEND_ADD:
                return createFilterFromClass(context, GPUImageAddBlendFilter.class);
            case BLEND_DIVIDE:
                return createFilterFromClass(context, GPUImageDivideBlendFilter.class);
            case BLEND_MULTIPLY:
                return createFilterFromClass(context, GPUImageMultiplyBlendFilter.class);
            case BLEND_OVERLAY:
                // Overlay is built here instead, with the lookup_amatorka drawable as its second
                // image rather than the launcher icon.
                final GPUImageTwoInputFilter overlayFilter = new GPUImageOverlayBlendFilter();
                overlayFilter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                return overlayFilter;
            case BLEND_SCREEN:
                return createFilterFromClass(context, GPUImageScreenBlendFilter.class);
            case BLEND_ALPHA:
                return createFilterFromClass(context, GPUImageAlphaBlendFilter.class);
            case BLEND_COLOR:
                return createFilterFromClass(context, GPUImageColorBlendFilter.class);
            case BLEND_HUE:
                return createFilterFromClass(context, GPUImageHueBlendFilter.class);
            case BLEND_SATURATION:
                return createFilterFromClass(context, GPUImageSaturationBlendFilter.class);
            case BLEND_LUMINOSITY:
                return createFilterFromClass(context, GPUImageLuminosityBlendFilter.class);
            case BLEND_LINEAR_BURN:
                return createFilterFromClass(context, GPUImageLinearBurnBlendFilter.class);
            case BLEND_SOFT_LIGHT:
                return createFilterFromClass(context, GPUImageSoftLightBlendFilter.class);
            case BLEND_SUBTRACT:
                return createFilterFromClass(context, GPUImageSubtractBlendFilter.class);
            case BLEND_CHROMA_KEY:
                return createFilterFromClass(context, GPUImageChromaKeyBlendFilter.class);
            case BLEND_NORMAL:
                return createFilterFromClass(context, GPUImageNormalBlendFilter.class);
            case LOOKUP_AMATORKA:
                // The lookup filter maps each pixel's colour through the table image decoded from
                // lookup_amatorka.
                final GPUImageTwoInputFilter amatorka = new GPUImageLookupFilter();
                amatorka.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                return amatorka;
            case I_NEUTRAL:
                return new GPUImageFilter();
            case I_EMMA:
                // The preset filters from here on each receive the context in their constructor.
                return new EmmaFilter(context);
            case I_OLIVIA:
                return new OliviaFilter(context);
            case I_AVA:
                return new AvaFilter(context);
            case I_ISABELLA:
                return new IsabellaFilter(context);
            case I_SOPHIA:
                return new SophiaFilter(context);
            case I_MIA:
                return new MiaFilter(context);
            case I_CHARLOTTE:
                return new CharlotteFilter(context);
            case I_AMELIA:
                return new AmeliaFilter(context);
            case I_EVELYN:
                return new EvelynFilter(context);
            case I_ABIGAIL:
                return new AbigailFilter(context);
            case I_HARPER:
                return new HarperFilter(context);
            case I_EMILY:
                return new EmilyFilter(context);
            case I_ELIZABETH:
                return new ElizabethFilter(context);
            case I_AVERY:
                return new AveryFilter(context);
            case I_SOFIA:
                return new AddisonFilter(context);
            case I_ELLA:
                return new ElaFilter(context);
            case I_MADISON:
                return new MadisonFilter(context);
            case GPU_SKETCH:
                return new GPUImageSketchFilter();
            default:
                // Unreachable for the current enum, since every constant has a case above.
                throw new IllegalStateException("No filter of that type!");
        }

    }

    /**
     * Builds a GPUImageTwoInputFilter subclass by reflection, so the class needs an accessible no-argument
     * constructor. Any exception from construction or from setBitmap() is logged and null is returned to
     * the caller.
     */
    private static GPUImageFilter createFilterFromClass(Context context, Class<? extends GPUImageTwoInputFilter> tClass) {
        try {
            GPUImageTwoInputFilter filter = tClass.newInstance();
            // BitmapFactory returns null for a resource it cannot decode, and that null is passed
            // on to setBitmap().
            filter.setBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            return filter;
        } catch (Exception e) {
            // Logs the exception with its stack trace; control then falls through to return null,
            // so the blend cases in createFilter pass null to their caller.
            timber.log.Timber.e(e);
        }
        return null;
    }
}
