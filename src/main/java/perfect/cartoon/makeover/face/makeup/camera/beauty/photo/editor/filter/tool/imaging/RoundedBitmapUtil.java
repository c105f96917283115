/*
 * Bitmap helpers for an image marker. One makes a copy of a bitmap cut to rounded corners, with a
 * white outline and a centre circle. Another gives a square crop rectangle around a detected
 * point, kept inside an OpenCV Mat, and the third draws a translucent circle on a canvas. Frame
 * sizes are given in dp and converted with the display density.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.imaging;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.TypedValue;
import android.widget.Toast;

import timber.log.Timber;

import org.opencv.core.Mat;
import org.opencv.core.Point;

/**
 * Draw rounded corner with white stroke
 */
public class RoundedBitmapUtil {

    /**
     * Fixed style: a white stroke 3dp wide and a corner radius of 20dp; returns null when memory
     * runs out.
     */
    public static Bitmap roundBitmap(Bitmap bitmap, Context context) {
        return drawRoundedFrame(bitmap, Color.WHITE, 20, 3, context);
    }

    /*
    * returns frame of specific radius, or null on low memory
    * @param bitmap source bitmap
    * @param strokeColor Color of the outer strock
    * @param cornerRadiusDp radius in dp
    * @param strokeSizeDp Outer strok size
    * @param context context
    * */
    private static Bitmap drawRoundedFrame(Bitmap bitmap, int strokeColor, int cornerRadiusDp, int strokeSizeDp, Context context) {
        Bitmap output = null;

        try {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            final int strokeSize = dpToPx(context, strokeSizeDp);
            final int cornerRadius = dpToPx(context, cornerRadiusDp);
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight());
            final RectF rectF = new RectF(rect);

            paint.setAntiAlias(true);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);

            // The output is first cleared to transparent and a white rounded rectangle is painted
            // as a mask; SRC_IN then keeps the source pixels only where the mask is opaque, so the
            // corners stay transparent.
            canvas.drawARGB(0, 0, 0, 0);

            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, rect, rect, paint);

            // The outline is stroked on the same rectangle; a stroke is centred on its path, so
            // about half its width falls outside the bitmap and is cut off.
            paint.setAntiAlias(true);
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeSize);

            canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
            //tiny circle in middle
            paint.setStrokeWidth(strokeSize * 2);
            // The circle radius is a fifth of the width: 300 px wide gives a ring of radius 60
            // around the centre, drawn at twice the outline width.
            canvas.drawCircle(rectF.centerX(), rectF.centerY(), rectF.width() / 5, paint);

        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError a toast is shown and null returned, so callers must handle null.
            Toast.makeText(context, "Low Memory", Toast.LENGTH_SHORT).show();
            Timber.e(e);
            output = null;
        }

        return output;
    }

    /**
     * The cast truncates: 3dp at density 2.625 is 7.875, which gives 7 px.
     */
    private static int dpToPx(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics());
    }

    public static org.opencv.core.Rect cropRegion(Mat inputImage, int detectedX, int detectedY) {
        /*
        Square region centred on (detectedX, detectedY) whose side is a twelfth of the smaller
        image dimension, shifted and clipped so that it stays inside the image
        */
        int rectSemiSize = Math.min(inputImage.width(), inputImage.height()) / 24;
        // Example on a 480x640 image: semi-size 480/24 = 20, side 40; a point at (10, 300) gives
        // top-left (-10, 280), clamped to x 0, with bottom-right x 30 raised to 40, so the crop is
        // (0, 280, 40, 40). An image under 24 px on its smaller side gives a side of 0.
        int rectSize = rectSemiSize * 2;
        org.opencv.core.Rect newRect = new org.opencv.core.Rect(detectedX - rectSemiSize, detectedY - rectSemiSize,
                rectSize, rectSize);
        Point tlPoint = newRect.tl();
        Point brPoint = newRect.br();
        tlPoint.x = Math.min(Math.max(0, tlPoint.x), inputImage.width() - rectSize);
        tlPoint.y = Math.min(Math.max(0, tlPoint.y), inputImage.height() - rectSize);
        brPoint.x = Math.min(Math.max(rectSize, brPoint.x), inputImage.width());
        brPoint.y = Math.min(Math.max(rectSize, brPoint.y), inputImage.height());
        org.opencv.core.Rect cropRect = new org.opencv.core.Rect(tlPoint, brPoint);
        // A second pass turns the rectangle into inclusive edges, clamps them to the last pixel
        // column and row, and rebuilds width and height from them.
        int left = cropRect.x;
        int top = cropRect.y;
        int right = cropRect.width + left - 1;
        int bottom = cropRect.height + top - 1;
        if (left < 0) {
            left = 0;
        }
        if (top < 0) {
            top = 0;
        }
        if (right >= inputImage.width()) {
            right = inputImage.width() - 1;
        }
        if (bottom >= inputImage.height()) {
            bottom = inputImage.height() - 1;
        }
        cropRect.x = left;
        cropRect.y = top;
        cropRect.width = right - left + 1;
        cropRect.height = bottom - top + 1;
        return cropRect;
    }

    public static void drawCircleMarker(Canvas canvas, float x, float y, float radius) {
        // Paint's default style is fill, so this draws a solid white disc at alpha 100 of 255 over
        // whatever is already on the canvas.
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAlpha(100);
        paint.setStrokeWidth(5);
        canvas.drawCircle(x, y, radius, paint);
    }

}
