/*
 * Recolours the eyes. loadPattern decodes a base image and a mask from assets, and processMat
 * passes the base Mat, the mask's alpha plane, a colour table, a scale and strength to the makeup
 * engine on a clone of the input. setBitmap builds and initialises a fresh FaceDetector, which
 * setLandmarks fills with tracked points. When setFaceEnabled turns on multiFace, the engine's
 * face-aware call receives that detector. Re-render requests wait on hasBitmap, so values set
 * before setBitmap are kept but take effect only with a later request.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selfix.FaceDetectEngine.FaceDetector;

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
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.FaceTracker;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.FloatListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ByteTable;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern.MaskInfo;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern.PatternInfo;

public class EyeColorTool extends MatImageTool implements FaceTracker, FloatListener {
    private Mat baseMat;
    private Mat maskMat;
    /**
     * Replaced on every setBitmap, and setLandmarks writes into its face.
     */
    private FaceDetector detector;
    /**
     * Defaults to -1 and is passed to ByteTable.lookup each pass.
     */
    public int color = -1;
    /**
     * Set through onValue and passed to the engine as the effect strength.
     */
    private float strength = 0.3f;
    private float offset = 0;
    /**
     * Set only by setBitmap. Until then processMat returns its output argument unchanged, and the
     * setters and loaders store values without requesting a render.
     */
    private boolean hasBitmap = false;
    private boolean rendering = false;
    /**
     * Set by refresh and cleared by loadPattern; while true, passes return the plain clone.
     */
    private boolean skipRender = false;
    private boolean multiFace = false;

    /**
     * Filled by Core.split with one Mat per channel. processMat checks that maskMats has exactly
     * four before using index 3.
     */
    private List<Mat> baseMats = new ArrayList<Mat>(4);
    private List<Mat> maskMats = new ArrayList<Mat>(4);
    Rect bounds = new Rect();
    private Context context;

    public EyeColorTool(Context context, EffectSettings effect) {
        target = EffectType.EYE_COLOR;
        prepare();
        this.context = context;
    }

    @Override
    public void setFaceEnabled(boolean enabled) {
        // When set, rendering goes through the face-aware makeup call using the detector filled by
        // setLandmarks.
        multiFace = enabled;
    }

    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        super.setBitmap(bitmap);
        hasBitmap = true;
        // A new detector on each bitmap means landmarks from an earlier image are dropped and must
        // be sent again through setLandmarks.
        detector = new FaceDetector();
        detector.init();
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
        if (rendering) return;
        if (!hasBitmap) return;
        skipRender = true;
        notifyBounds(null);
    }

    @Override
    public void setLandmarks(PointF[] points) {
        if (rendering) return;
        if (!hasBitmap) return;
        // points needs at least 70 entries: 0 to 67 go to the face points, 68 and 69 to the two
        // pupils.
        for (int i = 0; i < 68; i++) {
            detector.face.points[i].x = points[i].x;
            detector.face.points[i].y = points[i].y;
        }
        for (int i = 68; i < 70; i++) {
            // Pupil coordinates are truncated to int, so x 120.8 is stored as 120.
            detector.face.pupils[i - 68].x = (int) points[i].x;
            detector.face.pupils[i - 68].y = (int) points[i].y;
        }
        notifyBounds(null);
    }

    public void setColorAndRefresh(int newColor, boolean immediate) {
        // The colour is stored even before the tool is ready. A re-render is requested only when
        // immediate is true.
        if (color == newColor) return;
        color = newColor;
        if (!hasBitmap) return;
        if (rendering) return;
        if (immediate) notifyBounds(null);
    }

    public void loadPattern(PatternInfo patternInfo) {
        if (rendering) return;
        skipRender = false;

        ArrayList<MaskInfo> masks=patternInfo.getMaskInfoList();
        AssetManager manager = context.getAssets();
        MaskInfo maskInfo=masks.get(0);
        try {
            // The base image is read by mask name and the mask by mask path, both under "selfix/".
            Bitmap bitmap = BitmapFactory.decodeStream(manager.open("selfix/" + maskInfo.getMaskName()));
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
        } catch (Exception e) {
            // On failure only a log entry is written; the checks in processMat then decide whether
            // old Mats can still be used.
            Timber.e(e);
        }
        // The pattern is loaded even without a bitmap; only the render request waits.
        if (!hasBitmap) return;
        notifyBounds(null);
    }

    @Override
    public App.LandmarkType getLandmarkType() {
        return App.LandmarkType.LAND_PUPIL;
    }

    @Override
    public void onValue(float value) {
        // An unchanged value returns at once, so no re-render is requested for it.
        if (strength == value) return;
        strength = value;
        if (!hasBitmap) return;
        if (rendering) return;
        notifyBounds(null);
    }

    @Override
    public Mat processMat(Mat input, Mat output, org.opencv.core.Rect roi) {
        if (!hasBitmap) return output;
        // The table is looked up on every pass, even when the engine call is skipped later.
        byte[] table = ByteTable.lookup(color);
        if (output != null) output.release();
        Mat tmp = input.clone();
        // If the app is not ready or a pass is running, the clone goes back without the effect.
        if (App.getInstance().isReady() && !rendering) {
            rendering = true;
            // Skips the effect unless the base Mat exists and the mask split produced four
            // channels with a non-empty alpha plane.
            if (!tmp.empty() && baseMat != null && !baseMat.empty() && (maskMats.size() == 4) && !maskMats.get(3).empty()) {
                if (!skipRender) {
                    if (!multiFace) {
                        // The call receives a scale of 1 + offset. With offset at 0 this is 1.
                        SelfixApp.getMakeupEngine().applyEyeColor(tmp.getNativeObjAddr(), baseMat.getNativeObjAddr(), maskMats.get(3).getNativeObjAddr(), table, 1 + this.offset, strength);
                    } else {
                        // The face-aware call gets a one-element detector array with a count of 1.
                        FaceDetector[] detectors = { detector };
                        SelfixApp.getMakeupEngine().applyEyeColorWithFaces(tmp.getNativeObjAddr(), baseMat.getNativeObjAddr(), maskMats.get(3).getNativeObjAddr(), table, 1 + this.offset, strength, detectors, 1);
                    }
                }
            }
            rendering = false;
        }
        return tmp;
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
        // createScaledBitmap returns a new bitmap, so callers must use the return value.
        if (bitmap.getWidth() != resultMat.width() || bitmap.getHeight() != resultMat.height())
            bitmap = Bitmap.createScaledBitmap(bitmap, resultMat.width(), resultMat.height(), false);
        Utils.matToBitmap(resultMat, bitmap);
        return bitmap;
    }

    @Override
    public void copyTo(Bitmap destination) {
    }

    @Override
    public Bitmap extractRegion(Rect roi) {
        return null;
    }
}
