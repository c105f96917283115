/*
 * Overlays an eyebrow pattern on a copy of the input. loadPattern decodes a pattern image and a
 * mask from assets under "selfix/", splits each into channels and copies the mask's corner, center
 * and hot-spot points into engineParams. processMat then hands the alpha planes of both, a colour
 * table, blendAmount and opacity to applyEyebrow. The setters store values and call
 * notifyBounds(null) unless a pass is running. refresh sets skipRender so later passes return a
 * plain copy until loadPattern clears it.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.selfix.MakeupEngine.AnchorPoints;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.CvType;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.SelfixApp;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.MatImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.IntListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ByteTable;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern.MaskInfo;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern.PatternInfo;

/**
 * Eyebrow tool that overlays a pattern chosen with loadPattern. It renders only once a colour is
 * chosen (colorChosen) and a pattern is loaded (loaded).
 */
public class EyeBrowTool extends MatImageTool implements IntListener {
    /**
     * Decoded pattern image; loadPattern releases it before decoding the next one.
     */
    private Mat baseMat;
    /**
     * Decoded mask image; its channels are kept in maskMats.
     */
    private Mat maskMat;
    /**
     * Stays -1 until onProgress or loadPattern sets it; processMat passes it to ByteTable.lookup.
     */
    private int color = -1;
    /**
     * Passed unchanged to applyEyebrow, as is opacity below.
     */
    private float blendAmount = 0.5f;
    private float opacity = 0.75f;
    private boolean colorChosen = false;
    private boolean loaded = false;
    /**
     * True only while processMat runs the engine; setters, refresh and loadPattern skip their
     * re-render request or return early while it is set.
     */
    private boolean rendering = false;
    /**
     * While true, processMat still clones the input but skips the engine call.
     */
    private boolean skipRender = false;

    /**
     * Core.split fills these with one Mat per channel; only index 3, the alpha plane after an RGBA
     * conversion, is given to the engine. The 4 is only an initial capacity.
     */
    private List<Mat> baseMats = new ArrayList<Mat>(4);
    private List<Mat> maskMats = new ArrayList<Mat>(4);
    Rect bounds = new Rect();
    private Context context;
    /**
     * Reused across loads; each successful load overwrites its corner, center and hotSpot.
     */
    private AnchorPoints engineParams;

    public EyeBrowTool(Context context, EffectSettings effect) {
        target = EffectType.EYE_BROW;
        prepare();
        this.context = context;
        engineParams = new AnchorPoints();
    }

    @Override
    public void onProgress(int newColor) {
        // Picking the same colour again causes no re-render.
        if (color == newColor) return;
        color = newColor;
        colorChosen = true;
        // The colour is stored even while rendering, so the next pass picks it up.
        if (rendering) return;
        notifyBounds(null);
    }

    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        super.setBitmap(bitmap);
    }

    public void setBlendAmount(float ratio) {
        if (blendAmount == ratio) return;
        blendAmount = ratio;
        // Only the value is kept until both a colour and a pattern exist, since there is nothing
        // to render yet.
        if (!colorChosen || !loaded || rendering) return;
        notifyBounds(null);
    }

    public void setOpacity(float ratio) {
        if (opacity == ratio) return;
        opacity = ratio;
        if (!colorChosen || !loaded || rendering) return;
        notifyBounds(null);
    }

    @Override
    public Rect getRegion() {
        return bounds;
    }

    @Override
    public void prepare() {
        bounds.setEmpty();
    }

    public void refresh() {
        // While a pass is running the call is ignored, so skipRender stays as it was.
        if (rendering) return;
        skipRender = true;
        notifyBounds(null);
    }

    public void loadPattern(PatternInfo patternInfo) {
        if (rendering) return;
        // Loading a pattern before any colour was chosen defaults the colour to 0, so rendering can
        // start.
        if (!colorChosen) {
            color = 0;
            colorChosen = true;
        }
        loaded = true;
        skipRender = false;
        ArrayList<MaskInfo> masks=patternInfo.getMaskInfoList();
        AssetManager manager = context.getAssets();
        // Only the first mask entry is read, and it is fetched before the try.
        MaskInfo maskInfo=masks.get(0);
        try {

            // The pattern image comes from the icon URL and the mask from the mask path, both
            // under "selfix/".
            Bitmap bitmap = BitmapFactory.decodeStream(manager.open("selfix/" + maskInfo.getIconUrl()));
            if (baseMat != null) {
                baseMat.release();
                baseMat = null;
            }
            baseMat = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(bitmap, baseMat, false);
            Core.split(baseMat, baseMats);

            Bitmap maskBitmap = BitmapFactory.decodeStream(manager.open("selfix/" + maskInfo.getMaskPath()));
            maskMat = new Mat(maskBitmap.getHeight(), maskBitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(maskBitmap, maskMat, false);
            Core.split(maskMat, maskMats);

            engineParams.corner.x = maskInfo.getCornerPoint().x;
            engineParams.corner.y = maskInfo.getCornerPoint().y;

            engineParams.center.x = maskInfo.getCenterPoint().x;
            engineParams.center.y = maskInfo.getCenterPoint().y;

            engineParams.hotSpot.x = maskInfo.getHotPoint().x;
            engineParams.hotSpot.y = maskInfo.getHotPoint().y;

        } catch (Exception e) {
            // A failed decode is only logged: loaded stays true and notifyBounds still runs, so
            // rendering uses whatever channels earlier loads left.
            Timber.e(e);
        }
        notifyBounds(null);
    }

    @Override
    public Bitmap apply(Bitmap bitmap) {
        if (!bitmap.isMutable())
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        if (bitmap.getWidth() != sourceBitmap.getWidth() ||
            bitmap.getHeight() != sourceBitmap.getHeight() ||
            !bitmap.getConfig().equals(sourceBitmap.getConfig()))
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        if (sourceBitmap == null) throw new IllegalStateException("Tool not initialized");
        // createScaledBitmap returns a new bitmap, so callers must take the returned value.
        if (bitmap.getWidth() != resultMat.width() || bitmap.getHeight() != resultMat.height())
            bitmap = Bitmap.createScaledBitmap(bitmap, resultMat.width(), resultMat.height(), false);
        Utils.matToBitmap(resultMat, bitmap);
        return bitmap;
    }

    @Override
    public Mat processMat(Mat input, Mat output, org.opencv.core.Rect roi) {
        // Until both are set, the previous output is returned unchanged and is not released.
        if (!colorChosen || !loaded) return output;
        // The lookup runs before any early exit inside the render block, with the current
        // color.
        byte[] table = ByteTable.lookup(color);
        if (output != null) output.release();
        Mat tmp = input.clone();
        // When the app is not ready or a pass is already running, the unmodified clone is
        // returned.
        if (App.getInstance().isReady() && !rendering) {
            rendering = true;
            if (!tmp.empty()) {
                if (!skipRender) {
                    // The engine writes into tmp in place, reading the alpha planes of the pattern
                    // and mask.
                    SelfixApp.getMakeupEngine().applyEyebrow(tmp.getNativeObjAddr(), baseMats.get(3).getNativeObjAddr(), maskMats.get(3).getNativeObjAddr(), engineParams, table, blendAmount, opacity);
                }
            }
            rendering = false;
        }
        return tmp;
    }

    @Override
    public void copyTo(Bitmap destination) {
    }

    @Override
    public Bitmap extractRegion(Rect roi) {
        return null;
    }
}
