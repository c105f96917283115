/*
 * Applies a lip colour to the loaded image through the native makeup engine, optionally guided by
 * face landmarks. The listener callbacks (colour, strength, flip, landmarks, update request)
 * change the shared state. Once a bitmap is loaded and no native pass is running, they request a
 * redraw with notifyBounds(null). processMat then clones the source and colours the clone in
 * place, using a byte table built from the current colour. apply copies the last result mat into a
 * bitmap. setBitmap must run first, since it sets loaded and creates the face detector that
 * setLandmarks writes into.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.selfix.FaceDetectEngine.FaceDetector;

import java.security.InvalidParameterException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.SelfixApp;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.MatImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.FaceTracker;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.FloatListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.IntListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util.ByteTable;

public class LipColorTool extends MatImageTool implements FaceTracker, FloatListener, IntListener {
    /**
     * Colour passed to ByteTable.lookup in processMat; it keeps -1 until onProgress supplies a
     * value.
     */
    public int color = -1;
    /**
     * Lip strength passed to applyLipColor; set by onValue.
     */
    private float strength = 0.5f;
    /**
     * Fixed blend amount passed to every applyLipColor call; nothing here changes it.
     */
    private float amount = 0.3f;
    private boolean flip = false;
    /**
     * Set by setBitmap; until then every callback returns early and processMat hands dest back
     * untouched.
     */
    private boolean loaded = false;
    /**
     * Set by requestUpdate and cleared by onProgress and setBitmap; while set, processMat returns
     * a plain clone.
     */
    private boolean skipEffect = false;
    /**
     * True only while processMat runs the native call; callbacks that see it return without
     * requesting a redraw.
     */
    private boolean busy = false;
    /**
     * Chooses the applyLipColor overload that also receives the landmark detector.
     */
    private boolean enableFace = false;
    /**
     * Region reported by getRegion; this class only empties it in prepare.
     */
    Rect bounds = new Rect();

    /**
     * Created anew by each setBitmap call, so landmarks copied before a new bitmap are lost.
     */
    private FaceDetector detector;

    public LipColorTool(Context context, EffectSettings settings) {
        super();
        target = EffectType.LIP_COLOR;

        // The context and settings arguments are not kept; prepare only empties bounds.
        prepare();
    }

    @Override
    public void onProgress(int newColor) {
        // A colour that arrives during a native pass is dropped, not queued; unlike strength and
        // flip, it is not even stored.
        if (busy) return;

        color = newColor;
        if (!loaded)
            return;

        // A new colour undoes a pending requestUpdate, so the next pass applies the lip effect
        // again.
        skipEffect = false;
        notifyBounds(null);
    }

    @Override
    public void setBitmap(Bitmap bmp) throws OutOfMemoryError {
        super.setBitmap(bmp);
        loaded = true;
        skipEffect = false;

        // The detector is initialised before loaded can be read by setLandmarks on a later call.
        detector = new FaceDetector();
        detector.init();
    }

    public void setFlipped(boolean flipped) {
        // The flag is stored even while busy or unloaded, so the next pass uses it without a new
        // notification.
        this.flip = flipped;
        if (busy) return;
        if (!loaded) return;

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

    /**
     * The update that follows skips the lip effect, because skipEffect is true.
     */
    public void requestUpdate() {
        if (busy)
            return;
        if (!loaded)
            return;

        skipEffect = true;
        notifyBounds(null);
    }

    @Override
    public void setFaceEnabled(boolean enabled) {
        enableFace = enabled;
    }

    @Override
    public App.LandmarkType getLandmarkType() {
        return App.LandmarkType.LAND_LIP;
    }

    /**
     * Copies exactly 68 points. landmarks needs at least 68 entries and the detector at least 68
     * slots.
     */
    @Override
    public void setLandmarks(PointF[] landmarks) {
        if (busy)
            return;
        if (!loaded)
            return;
        // Writes straight into the detector's face points, which the face-enabled applyLipColor
        // call reads.
        for (int i = 0; i < 68; i++) {
            detector.face.points[i].x = landmarks[i].x;
            detector.face.points[i].y = landmarks[i].y;
        }
        notifyBounds(null);
    }

    @Override
    public void onValue(float value) {
        strength = value;
        if (busy) return;
        if (!loaded) return;

        notifyBounds(null);
    }

    @Override
    public Bitmap apply(Bitmap destination) {
        if (!destination.isMutable()) throw new InvalidParameterException("Destination bitmap must be mutable.");
        if (destination.getWidth() != sourceBitmap.getWidth() || destination.getHeight() != sourceBitmap.getHeight()
                || !destination.getConfig().equals(sourceBitmap.getConfig()))
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");

        if (sourceBitmap == null) throw new IllegalStateException("Tool not initialized");
        // Because destination already matches the source size, scaling happens only when resultMat
        // differs from the source. createScaledBitmap then returns a new bitmap, so callers must
        // use the return value.
        if (destination.getWidth() != resultMat.width() || destination.getHeight() != resultMat.height())
            destination = Bitmap.createScaledBitmap(destination, resultMat.width(), resultMat.height(), false);
        Utils.matToBitmap(resultMat, destination);
        return destination;
    }

    /**
     * Unlike SkinSmoothBrush, this always releases dest and returns a fresh clone once loaded. The
     * effect is skipped while busy, when skipEffect is set, or when the engine is not ready.
     */
    @Override
    public Mat processMat(Mat source, Mat dest, org.opencv.core.Rect affectedArea) {
        if (!loaded)
            return dest;

        // The table is built before the readiness checks, so it is computed even when the effect
        // is skipped.
        final byte[] table = ByteTable.lookup(color);
        // dest is released before anything else, so the caller must not use the mat it passed in
        // after this call.
        if (dest != null) dest.release();
        Mat resultMat = source.clone();
        // When the engine is not ready or a pass is already running, the untouched clone is
        // returned.
        if (App.getInstance().isReady() && !busy) {
            busy = true;
            if (!resultMat.empty() && !skipEffect) {
                // Without face mode the engine gets only the image; with it, the detector is
                // passed as a one-element array with count 1.
                if (!enableFace)
                    SelfixApp.getMakeupEngine().applyLipColor(resultMat.getNativeObjAddr(), table, amount, strength, flip);
                else
                    SelfixApp.getMakeupEngine().applyLipColor(resultMat.getNativeObjAddr(), table, amount, strength, flip, new FaceDetector[]{detector}, 1);
            }
            busy = false;
        }

        return resultMat;
    }

    @Override
    public Bitmap extractRegion(Rect region) {
        // Returns null instead of a region bitmap, and copyTo below does nothing.
        return null;
    }

    @Override
    public void copyTo(Bitmap destination) {
        // Empty
    }
}
