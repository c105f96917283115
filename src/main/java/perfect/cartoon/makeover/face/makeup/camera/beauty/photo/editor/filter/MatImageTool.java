/*
 * Runs ImageTool on OpenCV Mats. setBitmap turns the bitmap into an RGB sourceMat and clones it
 * into resultMat. applyInRect clamps the rect to the source, lets the subclass's processMat
 * rewrite resultMat, and copies that into a bitmap. extractRegion copies all or part of resultMat
 * into a new ARGB_8888 bitmap. setBitmap must run first, or applyInRect throws and extractRegion
 * returns null, and recycle frees both Mats.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.security.InvalidParameterException;

import timber.log.Timber;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.imgproc.Imgproc;

public abstract class MatImageTool extends ImageTool {

    protected Mat sourceMat = null;
    protected Mat resultMat = null;
    protected Bitmap sourceBitmap = null;

    @Override
    public Bitmap applyInRect(Bitmap dst, Rect rect) {
        if (!dst.isMutable())
            throw new InvalidParameterException("Destination bitmap must be mutable.");

        if (sourceMat == null)
            throw new IllegalStateException("Tool not initialized");

        // The rect is clamped to the source. For example, (-10,5)-(800,600) on a 640x480 source
        // becomes (0,5)-(640,480), a region 640 wide and 475 high.
        org.opencv.core.Rect region = new org.opencv.core.Rect(new Point(Math.max(rect.left, 0), Math.max(rect.top, 0)),
                new Point(Math.min(rect.right, sourceMat.width()), Math.min(rect.bottom, sourceMat.height())));
        // The previous resultMat goes in as dst, and whatever processMat returns takes its place.
        resultMat = processMat(sourceMat, resultMat, region);

        Bitmap output = dst;
        try {
            if (dst.isMutable() && resultMat != null) {
                // matToBitmap needs equal sizes, so a scaled copy stands in when they differ, and
                // in that case the returned bitmap is not dst.
                if (dst.getWidth() != resultMat.cols() || dst.getHeight() != resultMat.rows())
                    output = Bitmap.createScaledBitmap(dst, resultMat.cols(), resultMat.rows(), false);

                org.opencv.android.Utils.matToBitmap(resultMat, output); //convert mat to bitmap
            }
        } catch (Exception e) {
            // A failed conversion is only logged, and output is still returned to the caller.
            Timber.e(e);
        }
        return output;
    }

    public abstract Mat processMat(Mat src, Mat dst, org.opencv.core.Rect rect);

    @Override
    public void setBitmap(Bitmap image) throws OutOfMemoryError {
        // A null image leaves the current Mats and bitmap as they were.
        if (image == null)
            return;

        sourceBitmap = image;

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();

        // Any bitmap's pixels, mutable or not, are copied, so tmpMat never keeps its uninitialized
        // contents.
        Mat tmpMat = new Mat(height, width, CvType.CV_8UC4);
        try {
            org.opencv.android.Utils.bitmapToMat(sourceBitmap, tmpMat, false); //convert bitmap to mat
        } catch (RuntimeException ex) {
            Timber.e(ex);
            // If conversion fails, tmpMat is freed and the previous Mats stay in use.
            tmpMat.release();
            return;
        }

        // a second image replaces the first: the first one's Mats are freed
        if (sourceMat != null) sourceMat.release();
        if (resultMat != null) resultMat.release();
        sourceMat = new Mat();
        // Converts into sourceMat before tmpMat is released.
        Imgproc.cvtColor(tmpMat, sourceMat, Imgproc.COLOR_RGBA2RGB);
        tmpMat.release(); //release memory
        // resultMat starts as a copy of the source, so extracting before any processing gives the
        // unprocessed image.
        resultMat = sourceMat.clone();
    }

    @Override
    public void setOption(int index) {
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public void copyTo(Bitmap dest) {
        // This reads dest's pixels into resultMat, replacing the current result.
        org.opencv.android.Utils.bitmapToMat(dest, resultMat, false);
    }

    @Override
    public void recycle() {
        super.recycle();
        Timber.v("Recycle");

        if (sourceMat != null) {
            sourceMat.release();
            sourceMat = null;
        }
        if (resultMat != null) {
            resultMat.release();
            resultMat = null;
        }
        sourceBitmap = null;
    }

    @Override
    public Bitmap extractRegion(Rect selectRect) {
        try {
            Bitmap processedBitmap = null;
            // Once this flag is cleared, later calls return null.
            if (saveable) {
                // only one extraction until the tool is marked saveable again
                saveable = false;

                Bitmap.Config config = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = null;
                if (resultMat == null)
                    return null;

                if (selectRect == null) {
                    bitmap = Bitmap.createBitmap(resultMat.width(), resultMat.height(), config);
                    if (bitmap != null) {
                        org.opencv.android.Utils.matToBitmap(resultMat, bitmap);
                    }
                } else {
                    // The submat is a view on resultMat's data, so only this window is copied into
                    // the new bitmap.
                    Mat submat = resultMat.submat(new org.opencv.core.Rect(
                            selectRect.left, selectRect.top,
                            selectRect.width(), selectRect.height()));
                    bitmap = Bitmap.createBitmap(submat.width(), submat.height(), config);
                    if (bitmap != null)
                        org.opencv.android.Utils.matToBitmap(submat, bitmap);
                }
                processedBitmap = bitmap;
            }
            return processedBitmap;
        } catch (OutOfMemoryError | NullPointerException e) {
            Timber.e(e);
            System.gc();
            throw new IllegalStateException("Cannot save image, not enough memory.");
        }
    }

}
