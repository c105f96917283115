/*
 * Adds double eyelids. loadPattern decodes up to two mask images from assets and splits each into
 * channels. It fills one MakeupBuffer per mask with the alpha plane's native address, the image
 * width and height, and the mask's size, scale, offset and origin points. processMat passes these
 * buffers, templateCount, a colour table and strength to the makeup engine on a clone of the
 * input. setBitmap sets initialized and builds a fresh FaceDetector, which setLandmarks fills for
 * the face-aware path chosen by setFaceEnabled.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selfix.FaceDetectEngine.FaceDetector;
import com.selfix.MakeupEngine.MakeupBuffer;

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
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.IntListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ByteTable;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern.MaskInfo;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern.PatternInfo;

/**
 * Double eyelid tool that feeds up to two mask buffers to the makeup engine. templateCount comes from
 * the number of mask entries in the loaded pattern.
 */
public class EyeDoubleLidTool extends MatImageTool implements FaceTracker, FloatListener, IntListener {
    /**
     * Both buffers are created once in the constructor and reused; loadPattern overwrites their
     * fields instead of allocating new ones.
     */
    public MakeupBuffer[] templates;
    /**
     * Starts at 0 and is passed to ByteTable.lookup on each pass.
     */
    public int color = 0;
    /**
     * Stays 0 until loadPattern runs and is passed to the engine with the buffers.
     */
    private int templateCount = 0;
    /**
     * Set by onValue, which stores even an unchanged value.
     */
    public float strength = 0.5f;
    /**
     * Set only by setBitmap. Before that, processMat returns its output argument unchanged and the
     * setters skip the re-render request.
     */
    private boolean initialized = false;
    private boolean rendering = false;
    /**
     * Set by refresh and cleared by loadPattern; while true, passes return the plain clone.
     */
    private boolean skipRender = false;
    private boolean multiFace = false;

    /**
     * baseMats holds the channels of the first mask entry and maskMats those of the second. The
     * buffers keep only native addresses into them, so these lists must stay alive while the
     * buffers are in use.
     */
    private List<Mat> baseMats = new ArrayList<Mat>(4);
    private List<Mat> maskMats = new ArrayList<Mat>(4);
    Rect bounds = new Rect();
    private Context context;
    private FaceDetector detector;

    public EyeDoubleLidTool(Context context, EffectSettings effect) {
        target = EffectType.EYE_DOUBLE_LID;
        prepare();
        this.context = context;

        // Initialize structure
        templates = new MakeupBuffer[2];
        for (int i = 0; i < 2; i++)
            templates[i] = new MakeupBuffer();
    }

    @Override
    public void onProgress(int newColor) {
        // Unlike the other setters this always stores and re-renders, even for an unchanged colour.
        color = newColor;
        if (!initialized) return;
        if (rendering) return;
        notifyBounds(null);
    }

    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        super.setBitmap(bitmap);
        initialized = true;
        detector = new FaceDetector();
        // A fresh detector per bitmap drops landmarks from an earlier image.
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
        skipRender = true;
        notifyBounds(null);
    }

    @Override
    public void setFaceEnabled(boolean enabled) {
        multiFace = enabled;
    }

    @Override
    public App.LandmarkType getLandmarkType() {
        return App.LandmarkType.LAND_EYE;
    }

    @Override
    public void setLandmarks(PointF[] points) {
        if (rendering) return;
        if (!initialized) return;
        // Only the first 68 points are copied and no pupils are set, so points needs at least 68
        // entries.
        for (int i = 0; i < 68; i++) {
            detector.face.points[i].x = points[i].x;
            detector.face.points[i].y = points[i].y;
        }
        notifyBounds(null);
    }

    public void loadPattern(PatternInfo patternInfo) {
        if (rendering) return;
        skipRender = false;

        ArrayList<MaskInfo> masks=patternInfo.getMaskInfoList();
        AssetManager manager = context.getAssets();
        // The first entry is read before any guard, so the list must not be empty.
        MaskInfo firstMask=masks.get(0);
        // templateCount is the raw entry count. Only counts of 1 and 2 fill buffers, yet this value is
        // held to the two buffers, so the engine is never told of more than the array holds.
        templateCount = masks.size();
        // For example, three mask entries give a templateCount of 2, and one entry gives 1.
        if (templateCount > templates.length) templateCount = templates.length;
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(manager.open("selfix/" + firstMask.getMaskPath()));
            Mat tmp = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
            Utils.bitmapToMat(bitmap, tmp, false);
            // Channel 3 of the first mask becomes templates[0]'s mask. baseMats has to stay alive
            // because the buffer holds only the native address.
            Core.split(tmp, baseMats);

            templates[0].maskAddress = baseMats.get(3).getNativeObjAddr();
            templates[0].width = tmp.cols();
            templates[0].height = tmp.rows();
            templates[0].size.x = firstMask.getSizePoint().x;
            templates[0].size.y = firstMask.getSizePoint().y;

            templates[0].scale.x = firstMask.getScalePoint().x;
            templates[0].scale.y = firstMask.getScalePoint().y;

            templates[0].offset.x = firstMask.getOffsetPoint().x;
            templates[0].offset.y = firstMask.getOffsetPoint().y;

            templates[0].origin.x = firstMask.getOriginPoint().x;
            templates[0].origin.y = firstMask.getOriginPoint().y;

            templates[0].index = 0;

            tmp.release();
        } catch (Exception e) {
            // A failed decode is only logged, so templates[0] keeps its previous fields while
            // templateCount already reflects the new pattern.
            Timber.e(e);
        }
        // A second mask entry fills templates[1] from maskMats in the same way. With a single entry
        // templates[1] keeps older values but is outside templateCount.
        if (templateCount == 2) {
            MaskInfo secondMask=masks.get(1);
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(manager.open("selfix/" + secondMask.getMaskPath()));
                Mat tmp = new Mat(bitmap.getHeight(), bitmap.getWidth(), CvType.CV_8UC4);
                Utils.bitmapToMat(bitmap, tmp, false);
                Core.split(tmp, maskMats);

                templates[1].maskAddress = maskMats.get(3).getNativeObjAddr();
                templates[1].width = tmp.cols();
                templates[1].height = tmp.rows();
                templates[1].size.x = secondMask.getSizePoint().x;
                templates[1].size.y = secondMask.getSizePoint().y;

                templates[1].scale.x = secondMask.getScalePoint().x;
                templates[1].scale.y = secondMask.getScalePoint().y;

                templates[1].offset.x = secondMask.getOffsetPoint().x;
                templates[1].offset.y = secondMask.getOffsetPoint().y;

                templates[1].origin.x = secondMask.getOriginPoint().x;
                templates[1].origin.y = secondMask.getOriginPoint().y;

                templates[1].index = 1;

                tmp.release();
            } catch (Exception e) {
                Timber.e(e);
            }
        }
        // Buffers are filled even before a bitmap exists; only the re-render request waits for
        // initialized.
        if (!initialized) return;
        notifyBounds(null);
    }

    @Override
    public void onValue(float value) {
        strength = value;
        if (!initialized) return;
        if (rendering) return;
        notifyBounds(null);
    }

    @Override
    public Mat processMat(Mat input, Mat output, org.opencv.core.Rect roi) {
        if (!initialized) return output;
        // The table is looked up on every initialized pass, including passes that skip the engine.
        byte[] table = ByteTable.lookup(color);
        if (output != null) output.release();
        Mat tmp = input.clone();
        // If the app is not ready or a pass is running, the clone is returned without the effect.
        if (App.getInstance().isReady() && !rendering) {
            rendering = true;
            if (!tmp.empty()) {
                if (!skipRender) {
                    if (!multiFace) {
                        // The engine gets the buffer array together with templateCount, which limits
                        // how many of the two buffers are used.
                        SelfixApp.getMakeupEngine().applyDoubleLid(tmp.getNativeObjAddr(), templates, templateCount, table, strength);
                    } else {
                        // The face-aware call gets a one-element detector array with a count of 1.
                        FaceDetector[] detectors = { detector };
                        SelfixApp.getMakeupEngine().applyDoubleLidWithFaces(tmp.getNativeObjAddr(), templates, templateCount, table, strength, detectors, 1);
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
        // createScaledBitmap returns a new bitmap, so callers must take the returned value.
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
