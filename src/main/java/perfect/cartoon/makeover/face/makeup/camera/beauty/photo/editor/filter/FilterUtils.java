package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.PointF;

import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.e.a0;
import jp.co.cyberagent.android.gpuimage.e.a1;
import jp.co.cyberagent.android.gpuimage.e.a_2;
import jp.co.cyberagent.android.gpuimage.e.b0;
import jp.co.cyberagent.android.gpuimage.e.c0;
import jp.co.cyberagent.android.gpuimage.e.c_2;
import jp.co.cyberagent.android.gpuimage.e.d0;
import jp.co.cyberagent.android.gpuimage.e.d_2;
import jp.co.cyberagent.android.gpuimage.e.e0;
import jp.co.cyberagent.android.gpuimage.e.e_2;
import jp.co.cyberagent.android.gpuimage.e.f0;
import jp.co.cyberagent.android.gpuimage.e.f_2;
import jp.co.cyberagent.android.gpuimage.e.g_2;
import jp.co.cyberagent.android.gpuimage.e.h0;
import jp.co.cyberagent.android.gpuimage.e.h_2;
import jp.co.cyberagent.android.gpuimage.e.i0;
import jp.co.cyberagent.android.gpuimage.e.i_2;
import jp.co.cyberagent.android.gpuimage.e.j0;
import jp.co.cyberagent.android.gpuimage.e.j_2;
import jp.co.cyberagent.android.gpuimage.e.k0;
import jp.co.cyberagent.android.gpuimage.e.l0;
import jp.co.cyberagent.android.gpuimage.e.l_2;
import jp.co.cyberagent.android.gpuimage.e.m;
import jp.co.cyberagent.android.gpuimage.e.m0;
import jp.co.cyberagent.android.gpuimage.e.n;
import jp.co.cyberagent.android.gpuimage.e.n0;
import jp.co.cyberagent.android.gpuimage.e.o;
import jp.co.cyberagent.android.gpuimage.e.o0;
import jp.co.cyberagent.android.gpuimage.e.p;
import jp.co.cyberagent.android.gpuimage.e.p0;
import jp.co.cyberagent.android.gpuimage.e.q;
import jp.co.cyberagent.android.gpuimage.e.q0;
import jp.co.cyberagent.android.gpuimage.e.r;
import jp.co.cyberagent.android.gpuimage.e.r0;
import jp.co.cyberagent.android.gpuimage.e.s;
import jp.co.cyberagent.android.gpuimage.e.s0;
import jp.co.cyberagent.android.gpuimage.e.t;
import jp.co.cyberagent.android.gpuimage.e.t0;
import jp.co.cyberagent.android.gpuimage.e.u;
import jp.co.cyberagent.android.gpuimage.e.u0;
import jp.co.cyberagent.android.gpuimage.e.v;
import jp.co.cyberagent.android.gpuimage.e.v0;
import jp.co.cyberagent.android.gpuimage.e.w;
import jp.co.cyberagent.android.gpuimage.e.w0;
import jp.co.cyberagent.android.gpuimage.e.x;
import jp.co.cyberagent.android.gpuimage.e.x0;
import jp.co.cyberagent.android.gpuimage.e.y;
import jp.co.cyberagent.android.gpuimage.e.y0;
import jp.co.cyberagent.android.gpuimage.e.z;
import jp.co.cyberagent.android.gpuimage.e.z0;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.preset.AbigailFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.preset.AmeliaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.shader.BrannanFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.preset.CharlotteFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.shader.EarlyBirdFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.preset.ElizabethFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.preset.EllaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.preset.EmilyFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.preset.EmmaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.preset.EvelynFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.preset.HarperFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.preset.MadisonFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.preset.MiaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.preset.NeutralFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.preset.OliviaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.preset.SofiaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.preset.SophiaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.shader.ToasterFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gpu.filter.SepiaFilter;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gpu.filter.SobelEdgeFilter;

/**
 * A utility class for creating filters.
 */
public class FilterUtils {

    /**
     * The filter types that {@link #createFilter(Context, FilterType)} can build.
     */
    public enum FilterType {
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
         * Despite the comment above, entries from here on are not built as blend filters.
         */
        LOOKUP_AMATORKA,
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
        I_SOFIA,
        I_ELLA,
        I_MADISON,
        GPU_SKETCH
    }

    /**
     * Creates a filter based on the type.
     *
     * @param context the context.
     * @param type    the type of filter.
     * @return the filter.
     */
    public static u createFilter(final Context context, final FilterType type) {
        // A null type throws NullPointerException from the switch; a constant with no case throws
        // IllegalStateException. Every call builds a new filter, and cases that decode a resource
        // decode it again each time.
        switch (type) {
            case INVERT:
                return new j_2();
            case GAMMA:
                return new w(2.0f);
            case BRIGHTNESS:
                return new e_2(1.5f);
            case SHARPEN:
                // The amount is set after construction through a(2f) rather than passed to the
                // constructor.
                final s0 sharpness = new s0();
                sharpness.a(2f);
                return sharpness;
            case CONTRAST:
                return new l_2(2f);
            case PIXELATION:
                return new m0();
            case HUE:
                return new b0(90.0f);
            case SATURATION:
                return new q0(1.0f);
            case EXPOSURE:
                return new t(0.0f);
            case HIGHLIGHT_SHADOW:
                return new z(0.0f, 1.0f);
            case MONOCHROME:
                return new h0(1.0f, new float[]{
                        0.6f, 0.45f, 0.3f, 1.f
                });
            case OPACITY:
                return new k0(1f);
            case RGB:
                return new o0(1.0f, 1.0f, 1.0f);
            case WHITE_BALANCE:
                return new a1(5000.0f, 0.0f);
            case VIGNETTE:
                final PointF centerPoint = new PointF();
                centerPoint.x = 0.5f;
                centerPoint.y = 0.5f;
                return new z0(centerPoint, new float[]{
                        0.0f, 0.0f, 0.0f
                }, 0.3f, 0.75f);
            case GRAYSCALE:
                return new x();
            case SEPIA:
                return new SepiaFilter();
            case SOBEL_EDGE_DETECTION:
                return new SobelEdgeFilter();
            case EMBOSS:
                return new r();
            case POSTERIZE:
                return new n0();
            case TONE_CURVE:
                final x0 toneCurveFilter = new x0();
                // The curve data comes from the raw resource tone_cuver_sample; a missing resource
                // makes openRawResource throw Resources.NotFoundException.
                toneCurveFilter.a(context.getResources().openRawResource(R.raw.tone_cuver_sample));
                return toneCurveFilter;
            case THREE_X_THREE_CONVOLUTION:
                // This is the horizontal Sobel kernel. Its weights sum to zero, so a flat area
                // maps to 0: for a uniform value 0.5, -0.5 + 0.5 - 1 + 1 - 0.5 + 0.5 = 0. Only
                // changes along the horizontal axis give a nonzero result.
                final a_2 convolution = new a_2();
                convolution.a(
                        new float[]{
                                -1.0f, 0.0f, 1.0f,
                                -2.0f, 0.0f, 2.0f,
                                -1.0f, 0.0f, 1.0f
                        });
                return convolution;
            case FILTER_GROUP:
                // The three filters reach v in this list order: l_2, o, then x.
                final List<u> filters = new LinkedList<u>();
                filters.add(new l_2());
                filters.add(new o());
                filters.add(new x());
                return new v(filters);
            case BLEND_COLOR_BURN:
                // Most blend cases go through createFilterFromClass, which returns null on
                // failure, so createFilter can return null for these types.
                return createFilterFromClass(context, h_2.class);
            case BLEND_COLOR_DODGE:
                return createFilterFromClass(context, i_2.class);
            case BLEND_DARKEN:
                return createFilterFromClass(context, m.class);
            case BLEND_DIFFERENCE:
                return createFilterFromClass(context, n.class);
            case BLEND_DISSOLVE:
                return createFilterFromClass(context, p.class);
            case BLEND_EXCLUSION:
                return createFilterFromClass(context, s.class);
            case BLEND_SOURCE_OVER:
                return createFilterFromClass(context, v0.class);
            case BLEND_HARD_LIGHT:
                return createFilterFromClass(context, y.class);
            case BLEND_LIGHTEN:
                return createFilterFromClass(context, c0.class);
            case BLEND_ADD:
                return createFilterFromClass(context, c_2.class);
            case BLEND_DIVIDE:
                return createFilterFromClass(context, q.class);
            case BLEND_MULTIPLY:
                return createFilterFromClass(context, i0.class);
            case BLEND_OVERLAY:
                // Unlike the other blend cases, this one is built directly and given
                // lookup_amatorka instead of ic_launcher, so it has no reflective failure path.
                final y0 overlayFilter = new l0();
                overlayFilter.a(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                return overlayFilter;
            case BLEND_SCREEN:
                return createFilterFromClass(context, r0.class);
            case BLEND_ALPHA:
                return createFilterFromClass(context, d_2.class);
            case BLEND_COLOR:
                return createFilterFromClass(context, g_2.class);
            case BLEND_HUE:
                return createFilterFromClass(context, a0.class);
            case BLEND_SATURATION:
                return createFilterFromClass(context, p0.class);
            case BLEND_LUMINOSITY:
                return createFilterFromClass(context, f0.class);
            case BLEND_LINEAR_BURN:
                return createFilterFromClass(context, d0.class);
            case BLEND_SOFT_LIGHT:
                return createFilterFromClass(context, u0.class);
            case BLEND_SUBTRACT:
                return createFilterFromClass(context, w0.class);
            case BLEND_CHROMA_KEY:
                return createFilterFromClass(context, f_2.class);
            case BLEND_NORMAL:
                return createFilterFromClass(context, j0.class);
            case LOOKUP_AMATORKA:
                // Uses the same lookup_amatorka drawable as BLEND_OVERLAY, decoded anew on each
                // call.
                final y0 amatorka = new e0();
                amatorka.a(BitmapFactory.decodeResource(context.getResources(), R.drawable.lookup_amatorka));
                return amatorka;
            case I_NEUTRAL:
                return new NeutralFilter(context);
            case I_EMMA:
                return new EmmaFilter(context);
            case I_OLIVIA:
                return new OliviaFilter(context);
            case I_AVA:
                // I_AVA, I_ISABELLA and I_AVERY map to shader classes whose names do not match the
                // constant; find the class by its case, not by its name.
                return new BrannanFilter(context);
            case I_ISABELLA:
                return new EarlyBirdFilter(context);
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
                return new ToasterFilter(context);
            case I_SOFIA:
                return new SofiaFilter(context);
            case I_ELLA:
                return new EllaFilter(context);
            case I_MADISON:
                return new MadisonFilter(context);
            case GPU_SKETCH:
                return new t0();
            default:
                throw new IllegalStateException("No filter of that type!");
        }

    }

    /**
     * Builds a y0 subclass by reflection, so the class needs an accessible no-argument
     * constructor. Any exception from construction or from a() is logged and null is returned to
     * the caller.
     */
    private static u createFilterFromClass(Context context, Class<? extends y0> tClass) {
        try {
            y0 filter = tClass.newInstance();
            // BitmapFactory returns null for a resource it cannot decode, and that null is passed
            // on to a().
            filter.a(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            return filter;
        } catch (Exception e) {
            timber.log.Timber.e(e);
        }
        return null;
    }
}
