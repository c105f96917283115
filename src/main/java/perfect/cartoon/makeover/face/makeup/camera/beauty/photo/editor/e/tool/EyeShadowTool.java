/*
 * Renders eye shadow by loading one or two alpha masks from assets and passing them, with a colour
 * table and a strength, to the makeup engine on each processing pass. setBitmap must come first:
 * it sets hasBitmap and creates the face detector that setLandmarks fills with 68 points. Each
 * setter stores its input and asks for a new pass through notifyBounds, but only once a bitmap is
 * set and no pass is running. processMat draws onto a copy of the source, and apply copies the
 * inherited result into a caller's bitmap.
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

import java.io.InputStream;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App.LandmarkType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.SelfixApp;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.MatImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.FaceTracker;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.IntListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.FloatListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ByteTable;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern.MaskInfo;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern.PatternInfo;

public class EyeShadowTool extends MatImageTool implements FaceTracker,
        FloatListener, IntListener {

    private Context context;

    public int color = -1;

    /**
     * Number of masks in the current pattern, passed to the engine with templates as the count of
     * slots in use; it stays 0 until setPattern runs.
     */
    int templateCount = 0;

    /**
     * Always two slots. Slot 0 holds the first mask and slot 1 the second. Only the first
     * templateCount slots are filled by setPattern.
     */
    public MakeupBuffer[] templates;

    /**
     * Effect strength handed to the engine; onValue replaces it and it starts at half.
     */
    public float strength = 0.5F;

    private boolean hasBitmap = false;

    /**
     * True only while processMat runs the engine. setPattern, setLandmarks and refresh return at
     * once while it is set, and onProgress and onValue still store their value but request no
     * pass.
     */
    private boolean processing = false;
    private boolean skipEffect = false;

    private boolean multiFace = false;

    /**
     * Created anew by every setBitmap call and filled by setLandmarks; it is null until the first
     * setBitmap, which the hasBitmap checks guard against.
     */
    private FaceDetector detector;

    /**
     * These lists hold the four channel Mats split from each mask, so the alpha Mat behind the
     * native address stored in templates stays referenced after the combined mask Mat is released.
     */
    private List<Mat> firstMats = new ArrayList<Mat>(4);
    private List<Mat> secondMats = new ArrayList<Mat>(4);

    /**
     * Region returned by getRegion; prepare empties it and nothing else in this class sets it.
     */
    Rect bounds = new Rect();

    public EyeShadowTool(Context context, EffectSettings settings) {

        target = EffectType.EYE_SHADOW;
        prepare();

        this.context = context;
        // Both slots are allocated up front, so setPattern can fill slot 1 without creating a
        // buffer.
        templates = new MakeupBuffer[2];
        for (int i = 0; i < 2; i++) {
            templates[i] = new MakeupBuffer();
        }

    }

    /**
     * Stores the colour used to pick the byte table. It only triggers a redraw once a bitmap is set
     * and no pass is running.
     */
    @Override
    public void onProgress(int newColor) {
        color = newColor;

        if (!hasBitmap)
            return;
        if (processing)
            return;

        notifyBounds(null);
    }



    @Override
    public void setBitmap(Bitmap bitmap) throws OutOfMemoryError {
        // hasBitmap is set only after the superclass accepts the bitmap, so an OutOfMemoryError
        // there leaves the flag as it was.
        super.setBitmap(bitmap);

        hasBitmap = true;

        // The old detector is replaced, so landmarks copied for a previous image go with it and
        // setLandmarks must run again for this bitmap.
        detector = new FaceDetector();
        detector.init();
    }

    @Override
    public Rect getRegion() {
        // Returns the field itself, so a caller that changes this Rect changes the tool's region.
        return bounds;
    }

    @Override
    public void prepare() {
        bounds.setEmpty();

    }

    /**
     * Sets skipEffect, so the next processMat returns an unchanged clone of the source.
     * setPattern clears the flag again.
     */
    public void refresh() {
        if (processing)
            return;
        if (!hasBitmap)
            return;

        skipEffect = true;
        notifyBounds(null);
    }

    @Override
    public void setFaceEnabled(boolean multiFace) {
        this.multiFace = multiFace;
    }

    @Override
    public LandmarkType getLandmarkType() {
        return LandmarkType.LAND_EYE;
    }

    /**
     * Needs setBitmap first so detector exists, and an array of at least 68 points; a shorter
     * array throws ArrayIndexOutOfBoundsException partway, after the earlier points were already
     * written.
     */
    @Override
    public void setLandmarks(PointF[] landmarks) {
        if (processing) {
            return;
        }

        if (!hasBitmap) {
            return;
        }

        // copy the 68 face landmark points into the detector
        for (int i = 0; i < 68; i++) {
            // Coordinates are copied into the detector's own points, so later changes the caller
            // makes to its array do not reach the engine.
            detector.face.points[i].x = landmarks[i].x;
            detector.face.points[i].y = landmarks[i].y;

        }
        notifyBounds(null);

    }

    /**
     * The pattern list must not be empty, because get(0) is read unguarded. Its size becomes
     * templateCount, and a second mask is loaded only when that size is exactly 2.
     */
    public void setPattern(PatternInfo patternInfo) {

        if (processing)
            return;

        skipEffect = false;
        List<MaskInfo> masks = patternInfo.getMaskInfoList();

        AssetManager manager = context.getAssets();
        MaskInfo firstMask = masks.get(0);
        templateCount = masks.size();
        try {
            // Masks are read from assets under a fixed folder prefix joined with the pattern's
            // relative mask path.
            InputStream inputStream = manager.open("selfix/"
                    + firstMask.getMaskPath());
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            Mat maskMat = new Mat(bitmap.getHeight(), bitmap.getWidth(),
                    CvType.CV_8UC4);

            // The four-channel 8-bit Mat matches the RGBA layout bitmapToMat writes; false leaves
            // premultiplied pixel values as stored.
            Utils.bitmapToMat(bitmap, maskMat, false);
            // split fills firstMats with four single-channel Mats in R, G, B, A order.
            Core.split(maskMat, firstMats);

            // channel 3 holds the mask's alpha
            templates[0].maskAddress = firstMats.get(3).getNativeObjAddr();

            // Width and height come from the decoded image, while size, scale, offset and origin
            // come from the pattern's mask info.
            templates[0].width = maskMat.cols();
            templates[0].height = maskMat.rows();

            templates[0].size.x = firstMask.getSizePoint().x;
            templates[0].size.y = firstMask.getSizePoint().y;

            templates[0].scale.x = firstMask.getScalePoint().x;
            templates[0].scale.y = firstMask.getScalePoint().y;

            templates[0].offset.x = firstMask.getOffsetPoint().x;
            templates[0].offset.y = firstMask.getOffsetPoint().y;

            templates[0].origin.x = firstMask.getOriginPoint().x;
            templates[0].origin.y = firstMask.getOriginPoint().y;

            // index records the slot's position in templates.
            templates[0].index = 0;

            // Only the combined Mat is released; the alpha channel behind maskAddress lives on in
            // firstMats.
            maskMat.release();

        } catch (Exception e) {
            Timber.e(e);
        }

        // With a one-mask pattern slot 1 is not reloaded, and a templateCount of 1 goes to the
        // engine.
        if (templateCount == 2) {
            MaskInfo secondMask = masks.get(1);
            try {
                InputStream inputStream = manager
                        .open("selfix/" + secondMask.getMaskPath());
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                Mat maskMat = new Mat(bitmap.getHeight(), bitmap.getWidth(),
                        CvType.CV_8UC4);
                Utils.bitmapToMat(bitmap, maskMat, false);
                Core.split(maskMat, secondMats);

                // Slot 1 keeps its channels in secondMats, so loading it does not replace the Mats
                // that slot 0's address points into.
                templates[1].maskAddress = secondMats.get(3).getNativeObjAddr();

                templates[1].width = maskMat.cols();
                templates[1].height = maskMat.rows();

                templates[1].size.x = secondMask.getSizePoint().x;
                templates[1].size.y = secondMask.getSizePoint().y;

                templates[1].scale.x = secondMask.getScalePoint().x;
                templates[1].scale.y = secondMask.getScalePoint().y;

                templates[1].offset.x = secondMask.getOffsetPoint().x;
                templates[1].offset.y = secondMask.getOffsetPoint().y;

                templates[1].origin.x = secondMask.getOriginPoint().x;
                templates[1].origin.y = secondMask.getOriginPoint().y;

                templates[1].index = 1;

                maskMat.release();

            } catch (Exception e) {
                Timber.e(e);
            }
        }

        // Masks load even without a bitmap, so a pattern chosen early is ready when setBitmap
        // arrives; only the pass request waits for one.
        if (!hasBitmap)
            return;
        notifyBounds(null);

    }

    @Override
    public void onValue(float value) {
        strength = value;

        if (!hasBitmap)
            return;
        if (processing)
            return;

        notifyBounds(null);
    }

    /**
     * The destination must be mutable and match sourceBitmap in size and config. resultMat here is
     * the inherited field, not the local of that name in processMat.
     */
    @Override
    public Bitmap apply(Bitmap bitmap) {
        if (!bitmap.isMutable())
            throw new InvalidParameterException(
                    "Destination bitmap must be mutable.");
        if (bitmap.getWidth() != sourceBitmap.getWidth()
                || bitmap.getHeight() != sourceBitmap.getHeight()
                || !bitmap.getConfig().equals(sourceBitmap.getConfig()))
            throw new InvalidParameterException(
                    "Destination bitmap must have same size "
                            + "and type as source bitmap.");
        if (sourceBitmap == null)
            throw new IllegalStateException("Tool not initialized");

        if (bitmap.getWidth() != resultMat.width()
                || bitmap.getHeight() != resultMat.height()) {
            // For example a 1000x800 bitmap with a 500x400 resultMat gives a new 500x400 bitmap,
            // filled without filtering, so callers must use the returned bitmap rather than the
            // one they passed.
            bitmap = Bitmap.createScaledBitmap(bitmap, resultMat.width(),
                    resultMat.height(), false);
        }

        Utils.matToBitmap(resultMat, bitmap);
        return bitmap;
    }

    @Override
    public void copyTo(Bitmap bitmap) {

    }

    @Override
    public Bitmap extractRegion(Rect unscaledBounds) {
        return null;
    }

    /**
     * Releases the caller's previous output and returns a fresh clone of sourceMat, unless no
     * bitmap is set, when dstMat comes back untouched. The effect is drawn on the clone only when
     * the app is ready, no pass is running, the clone is not empty and skipEffect is clear.
     */
    @Override
    public Mat processMat(Mat sourceMat, Mat dstMat, org.opencv.core.Rect roi) {
        if (!hasBitmap)
            return dstMat;

        // The table depends on color, which is -1 until onProgress is called.
        byte[] table = ByteTable.lookup(color);

        if (dstMat != null) {
            dstMat.release();
        }
        Mat resultMat = sourceMat.clone();

        // A pass that finds processing already set returns its clone unchanged instead of waiting.
        if (App.getInstance().isReady() && !processing) {
            processing = true;

            if (!resultMat.empty() && !skipEffect) {

                // Without multi-face mode the engine gets no detector; with it, the one detector
                // filled by setLandmarks is wrapped in an array with a count of 1.
                if (!multiFace) {
                    SelfixApp.getMakeupEngine()
                            .applyMakeup(resultMat.getNativeObjAddr(), templates, templateCount,
                                    table, strength);
                } else {
                    FaceDetector[] faceDetectors = new FaceDetector[] { detector };
                    SelfixApp.getMakeupEngine()
                            .applyMakeup(
                                    resultMat.getNativeObjAddr(),
                                    templates,
                                    templateCount,
                                    table,
                                    strength,
                                    faceDetectors, 1);
                }

            }

            processing = false;
        }
        return resultMat;
    }
}
