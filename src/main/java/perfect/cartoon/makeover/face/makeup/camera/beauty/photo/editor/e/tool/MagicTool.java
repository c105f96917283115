/*
 * Runs the makeup engine's combined "magic" effect over a face, controlled by a strength value and
 * a seven-flag mask. The constructor turns the source bitmap into a three-channel RGB Mat.
 * setBitmap hands that Mat, with a clone of sourceMat, to the engine's face analysis, releases it,
 * and then has the engine prepare the source. After that, onValue and setMask change strength and
 * mask, and every processMat re-renders from a fresh source clone. The applying flag blocks both
 * setters while the engine call runs.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.e.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.security.InvalidParameterException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.CvType;
import org.opencv.imgproc.Imgproc;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.SelfixApp;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.MatImageTool;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback.FloatListener;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.EffectSettings;

public class MagicTool extends MatImageTool implements FloatListener {



    /**
     * Sets the effect type to MAGIC and empties bounds; context and settings are not stored.
     */
    public MagicTool(Context context, Bitmap sourceBitmap, EffectSettings settings) {


        target = EffectType.MAGIC;
        prepare();

        // The colour Mat is filled from the bitmap, mutable or not, so the RGB conversion never runs
        // on unfilled data.
        Mat mat = new Mat(sourceBitmap.getHeight(), sourceBitmap.getWidth(),
                CvType.CV_8UC4);
        Utils.bitmapToMat(sourceBitmap,mat,false);

        rgbMat = new Mat(sourceBitmap.getHeight(), sourceBitmap.getWidth(),
                CvType.CV_8UC3);
        // Drops the alpha channel, since rgbMat is created as three-channel CV_8UC3.
        Imgproc.cvtColor(mat, rgbMat, Imgproc.COLOR_RGBA2RGB);

        // The colour Mat is only needed to build rgbMat.
        mat.release();
    }

    /**
     * True only around the applyMagic call. onValue and setMask return early while it is set.
     */
    private boolean applying = false;


    /**
     * Seven flags passed with every applyMagic call. The array is null until setBitmap creates it.
     */
    public boolean[] mask;
    /**
     * Passed to applyMagic as is. setBitmap chooses a starting value from the face scale, and
     * onValue overwrites it afterwards.
     */
    public float strength = 0F;

    @Override
    public void onValue(float v) {

        if (applying) {
            return;
        }

        strength = v;
        notifyBounds(null);

    }

    @Override
    public void setBitmap(Bitmap sourceBitmap) throws OutOfMemoryError {
        super.setBitmap(sourceBitmap);

        // The face-scale tiers are 0.15 or more gives 0.65, 0.08 or more gives 0.32, and anything
        // lower gives 0.13. For example, a face scale of 0.10 gives 0.32.
        strength = 0.65f;
        if (App.getInstance().getFaceScale() >= 0.15) {
            strength = 0.65f;

        } else if (App.getInstance().getFaceScale() >= 0.08) {
            strength = 0.32f;

        } else {
            strength = 0.13f;
        }

  // A fresh all-true array is built on every setBitmap, so mask choices made for an earlier photo
  // are reset.
  mask = new boolean[7];

        for (int i = 0;i<7;i++){
            mask[i] = true;
        }
        
        // Face analysis needs both rgbMat and a source clone; rgbMat is released afterwards, so
        // it is used only once per tool.
        Mat base = sourceMat.clone();
        SelfixApp.getMakeupEngine()
                .analyzeFace(rgbMat.getNativeObjAddr(), base.getNativeObjAddr());
    		
        base.release();
        rgbMat.release();


        // A new clone gives prepareSource its own copy of the unchanged source, and it is released
        // right after the call.
        base = sourceMat.clone();
        SelfixApp.getMakeupEngine().prepareSource(base.getNativeObjAddr());

        base.release();
    }


    @Override
    public Rect getRegion() {
        return bounds;
    }
	
	
    @Override
    public void prepare() {
        bounds.setEmpty();
    }


    Rect bounds = new Rect();




    /**
     * Ignores calls while applying or when the array length is not 7. Values are copied into the
     * existing array, so later edits to maskNew do not reach the tool. Before setBitmap the mask
     * is null, so nothing is copied, but notifyBounds still runs.
     */
    public void setMask(boolean[] maskNew) {

        if (applying) {
            return;
        }
        if (maskNew.length != 7) {
            return;
        }

        if (mask != null)
            System.arraycopy(maskNew, 0, this.mask, 0, maskNew.length);
        notifyBounds(null);


    }

    /**
     * Apply current makeup settings to specified bitmap.
     *
     * @param destBitmap
     *            Bitmap to apply settings to
     * @return Bitmap from parameter
     */
    @Override
    public Bitmap apply(Bitmap destBitmap) {
        if (!destBitmap.isMutable()) {
            throw new InvalidParameterException("Destination bitmap must be mutable.");
        }
        if ((destBitmap.getWidth() != sourceBitmap.getWidth())
                || (destBitmap.getHeight() != sourceBitmap.getHeight())
                || !destBitmap.getConfig().equals(sourceBitmap.getConfig())) {
            throw new InvalidParameterException("Destination bitmap must have same size and type as source bitmap.");
        }

        if (sourceBitmap == null) {
            throw new IllegalStateException("Tool not initialized");
        }

        // When resultMat's size differs from the destination, a scaled copy is filled and returned
        // instead of the argument.
        if ((destBitmap.getWidth() != resultMat.width())
                || destBitmap.getHeight() != resultMat.height()) {
            destBitmap = Bitmap.createScaledBitmap(destBitmap, resultMat.width(), resultMat.height(), false);
        }
        Utils.matToBitmap(resultMat, destBitmap);
        return destBitmap;
    }

    @Override
    public void copyTo(Bitmap destBitmap) {  

    }

    @Override
    public Bitmap extractRegion(Rect region) {
        return null;
    }

    private Mat rgbMat;


    /**
     * There is no needsUpdate gate here: each call releases destMat and renders the whole image
     * again with the current mask and strength.
     */
    @Override
    public Mat processMat(Mat sourceMat, Mat destMat, org.opencv.core.Rect roi) {
        if (destMat != null) {
            destMat.release();
        }

        // The engine writes into this clone, which is returned even when the app is not ready and
        // no effect was applied.
        Mat mat = sourceMat.clone();
        if (App.getInstance().isReady()) {
            if (!applying){
                applying = true;
                if (!mat.empty()) {

                    SelfixApp.getMakeupEngine()
                            .applyMagic(mat.getNativeObjAddr(), mask, strength);
                }
                applying = false;

            }

        }


        return mat;
    }



    @Override
    public void setEnabled(boolean enabled) {
      
    }
}
