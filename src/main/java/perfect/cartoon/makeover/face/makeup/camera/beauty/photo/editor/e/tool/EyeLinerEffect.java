/*
 * Draws eyeliner onto a face image by passing up to two alpha-channel mask templates, a colour
 * table and a strength value to the native makeup engine. loadPattern reads the mask PNGs named by
 * a pattern from the app assets and fills the two MakeupBuffer slots. Colour, strength and
 * landmark updates are stored on the tool and followed by notifyBounds so the host redraws.
 * processMat then draws on a clone of the source, with a busy flag raised around the engine call.
 * setBitmap has to run first, because it marks the tool initialized and creates the detector that
 * setLandmarks fills.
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

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.Mat;

import timber.log.Timber;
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
 * Makeup tool that draws eyeliner masks from a pattern as up to two templates through the makeup
 * engine; it has no region of its own and only renders through processMat.
 */
public class EyeLinerEffect extends MatImageTool implements FaceTracker, FloatListener, IntListener
{
    /**
     * Engine buffers for the first and second mask, created once in the constructor and rewritten
     * field by field by loadPattern.
     */
    private MakeupBuffer[] templates;
    /**
     * Colour value used as the ByteTable key; it stays -1 until onProgress is first called.
     */
    private int color = -1;
    /**
     * Channels of the first mask after splitting. Entry 3, the alpha, backs
     * templates[0].maskAddress, so these Mats must stay alive while that template is used.
     */
    private List<Mat> firstMats;
    /**
     * Channels of the second mask; entry 3 backs templates[1].maskAddress.
     */
    private List<Mat> secondMats;
    /**
     * Cleared by prepare and returned by getRegion.
     */
    Rect bounds;
    /**
     * Built by setBitmap. It holds the landmarks from setLandmarks and is passed to the engine
     * only when multiFace is set.
     */
    private FaceDetector faceDetector;
    /**
     * Engine blend strength; it starts at 0.5 and onValue overwrites it.
     */
    public float strength;
    private Context context;
    /**
     * Becomes true in setBitmap and gates redraw requests and rendering.
     */
    private boolean initialized;

    /**
     * Mask count of the last loaded pattern, which the engine receives as the template count; it
     * is 0 before any load.
     */
    private int templateCount;
    /**
     * While set by markDirty, processMat skips the engine; loadPattern clears it.
     */
    private boolean pending;


    /**
     * Raised only for the duration of the engine call in processMat. Entry points check it so that
     * state does not change during a render.
     */
    private boolean busy;
    /**
     * Chooses between the single-face and the detector-based applyEyeLiner call.
     */
    private boolean multiFace;

    /**
     * The controller argument is ignored. Rendering stays off until setBitmap is called.
     */
    public EyeLinerEffect(Context context, EffectSettings controller)
    {
        super();

        target = EffectType.EYE_LINER;

        templateCount = 0;
        strength = 0.5f;
        initialized = false;
        pending = false;
        busy = false;
        multiFace = false;

        firstMats = new ArrayList<>(4);
        secondMats = new ArrayList<>(4);

        bounds = new Rect();
        prepare();

        this.context = context;
        templates = new MakeupBuffer[2];
        for (int i = 0; i < 2; i++)
        {
            templates[i] = new MakeupBuffer();
        }
    }

    @Override
    public void onProgress(int newColor)
    {
        // The colour is kept even while busy or before setBitmap; only the redraw request is
        // skipped.
        color = newColor;

        if (busy) return;
        if (!initialized) return;

        notifyBounds(null);
    }

    @Override
    public void setBitmap(Bitmap source) throws OutOfMemoryError
    {
        super.setBitmap(source);
        initialized = true;
        // A new detector is created on every call, so earlier landmarks are discarded.
        faceDetector = new FaceDetector();
        faceDetector.init();
    }

    @Override
    public void copyTo(Bitmap buffer)
    {
        // do nothing
    }

    @Override
    public Rect getRegion()
    {
        return bounds;
    }

    @Override
    public void prepare()
    {
        bounds.setEmpty();
    }

    /**
     * Unlike the other setters, this has no initialized check, so it can mark the tool dirty
     * before setBitmap. The effect stays hidden until loadPattern clears the flag.
     */
    public void markDirty()
    {
        if (busy) return;

        pending = true;
        notifyBounds(null);
    }

    @Override
    public void setFaceEnabled(boolean enabled)
    {
        multiFace = enabled;
    }

    @Override
    public App.LandmarkType getLandmarkType()
    {
        return App.LandmarkType.LAND_EYE;
    }

    @Override
    public void setLandmarks(PointF[] landmarks)
    {
        if (busy) return;
        if (!initialized) return;
        // The landmark array must have at least 68 points; a shorter array throws an index
        // exception.
        for (int i = 0; i < 68; i++)
        {
            faceDetector.face.points[i].x = landmarks[i].x;
            faceDetector.face.points[i].y = landmarks[i].y;
        }

        notifyBounds(null);
    }

    /**
     * Loads the pattern's masks into the engine buffers. An empty mask list throws at get(0); only
     * the first two masks are used while templateCount keeps the full size.
     */
    public void loadPattern(PatternInfo patternInfo)
    {
        // A load that arrives during a render is ignored, and the old templates remain in place.
        if (busy) return;

        // Makes drawing possible again after markDirty.
        pending = false;

        ArrayList<MaskInfo> masks = patternInfo.getMaskInfoList();
        AssetManager mgr = context.getAssets();
        MaskInfo firstMask = masks.get(0);
        // Assigned before decoding, so it changes even when loading the first mask fails.
        templateCount = masks.size();
        try
        {
            InputStream maskPNG1 = mgr.open("selfix/" + firstMask.getMaskPath());
            Bitmap bm1 = BitmapFactory.decodeStream(maskPNG1);
            Mat linerMat1 = new Mat(bm1.getHeight(), bm1.getWidth(), org.opencv.core.CvType.CV_8UC4);
            Utils.bitmapToMat(bm1, linerMat1, false);
            // Produces four single-channel Mats; channel 3 is the alpha and serves as the liner
            // mask.
            Core.split(linerMat1, firstMats);
            templates[0].maskAddress = firstMats.get(3).getNativeObjAddr();

            templates[0].width = linerMat1.cols();
            templates[0].height = linerMat1.rows();
            templates[0].size.x = firstMask.getSizePoint().x;
            templates[0].size.y = firstMask.getSizePoint().y;
            templates[0].scale.x = firstMask.getScalePoint().x;
            templates[0].scale.y = firstMask.getScalePoint().y;
            templates[0].offset.x = firstMask.getOffsetPoint().x;
            templates[0].offset.y = firstMask.getOffsetPoint().y;
            templates[0].origin.x = firstMask.getOriginPoint().x;
            templates[0].origin.y = firstMask.getOriginPoint().y;
            templates[0].index = 0;
            // Only the combined RGBA Mat is freed; the split channels in firstMats remain, because
            // templates[0] points at one of them.
            linerMat1.release();
        }
        catch (Exception e)
        {
            // Asset and decode errors are only logged, and templates[0] is left as it was.
            Timber.e(e);
        }

        // Only a two-mask pattern fills slot 1; a one-mask pattern leaves slot 1 unchanged, and
        // the engine is told to use one template.
        if (templateCount == 2)
        {
            MaskInfo secondMask = masks.get(1);
            try
            {
                InputStream maskPNG2 = mgr.open("selfix/" + secondMask.getMaskPath());
                Bitmap bm2 = BitmapFactory.decodeStream(maskPNG2);
                Mat linerMat2 = new Mat(bm2.getHeight(), bm2.getWidth(), org.opencv.core.CvType.CV_8UC4);
                Utils.bitmapToMat(bm2, linerMat2, false);
                Core.split(linerMat2, secondMats);
                templates[1].maskAddress = secondMats.get(3).getNativeObjAddr();

                templates[1].width = linerMat2.cols();
                templates[1].height = linerMat2.rows();
                templates[1].size.x = secondMask.getSizePoint().x;
                templates[1].size.y = secondMask.getSizePoint().y;
                templates[1].scale.x = secondMask.getScalePoint().x;
                templates[1].scale.y = secondMask.getScalePoint().y;
                templates[1].offset.x = secondMask.getOffsetPoint().x;
                templates[1].offset.y = secondMask.getOffsetPoint().y;
                templates[1].origin.x = secondMask.getOriginPoint().x;
                templates[1].origin.y = secondMask.getOriginPoint().y;
                templates[1].index = 1;
                linerMat2.release();
            }
            catch (Exception e)
            {
                Timber.e(e);
            }
        }

        // Loading works before setBitmap, but the redraw waits until the tool is initialized.
        if (!initialized) return;

        notifyBounds(null);
    }

    @Override
    public void onValue(float value)
    {
        // Assigned before the checks, so a new strength is used on the next render even if the
        // redraw is skipped now.
        strength = value;

        if (!initialized) return;
        if (busy) return;

        notifyBounds(null);
    }

    /**
     * Writes the last rendered resultMat into the caller's bitmap. If the dimensions differ, a
     * scaled copy of dstBitmap receives the pixels and is returned, so callers must use the
     * returned bitmap.
     */
    @Override
    public Bitmap apply(Bitmap dstBitmap)
    {
        if (!dstBitmap.isMutable())
            throw new InvalidParameterException("Destination bitmap must be mutable.");

        if (dstBitmap.getWidth() != sourceBitmap.getWidth()
                || dstBitmap.getHeight() != sourceBitmap.getHeight()
                || !dstBitmap.getConfig().equals(sourceBitmap.getConfig()))
        {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }

        if (sourceBitmap == null)
            throw new IllegalStateException("Tool not initialized");

        if (dstBitmap.getWidth() != resultMat.width()
                || dstBitmap.getHeight() != resultMat.height())
            dstBitmap = Bitmap.createScaledBitmap(dstBitmap,
                    resultMat.width(), resultMat.height(), false);

        Utils.matToBitmap(resultMat, dstBitmap);
        return dstBitmap;
    }

    /**
     * After initialization, dstMat is released and a fresh Mat is returned, so the caller must use
     * the return value. Before setBitmap, dstMat is returned as is.
     */
    @Override
    public Mat processMat(Mat srcMat, Mat dstMat, org.opencv.core.Rect region)
    {

        if (!initialized) return dstMat;

        // Fetched on every render, so a colour change shows on the next frame without reloading
        // the pattern.
        byte[] table = ByteTable.lookup(color);

        if (dstMat != null)
            dstMat.release();

        // Drawing happens on this clone, and srcMat stays unmodified.
        Mat result = srcMat.clone();

        if (App.getInstance().isReady())
        {
            // A nested call gets the undecorated clone at once instead of waiting.
            if (busy) return result;

            busy = true;
            // An empty image or a pending markDirty returns the clone without liner.
            if (!result.empty() && !pending)
            {
                if (!multiFace)
                    SelfixApp.getMakeupEngine().applyEyeLiner(result.getNativeObjAddr(), templates, templateCount, table, strength);
                else
                {
                    // Multi-face rendering passes this tool's single detector, whose landmarks come
                    // from setLandmarks.
                    FaceDetector[] faceDetectors = new FaceDetector[1];
                    faceDetectors[0] = faceDetector;
                    SelfixApp.getMakeupEngine().applyEyeLiner(result.getNativeObjAddr(), templates, templateCount, table, strength, faceDetectors, 1);
                }
            }
            busy = false;
        }
        return result;
    }

    @Override
    public Bitmap extractRegion(Rect region)
    {
        return null;
    }

}
