/*
 * Zooms the editor's image view toward the detected face, using the face count, detector result
 * and bitmap held by the App singleton. zoomToFace measures the face width from the detector's
 * bounds as a percent of the bitmap width, maps that percent to a share of the view's maximum
 * zoom, and starts an animated zoom focused on the face rectangle from getFaceRect. getFaceRect
 * builds that rectangle from four landmark points and maps it from bitmap pixels into view
 * coordinates with a fit-and-center transform. Both methods return early when the app reports no
 * faces, and zoomToFace also stops when getFaceRect returns null.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.util;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.selfix.FaceDetectEngine.FaceDetector;

import timber.log.Timber;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.element.imageview.TouchImageView;

public class FaceZoomHelper {
    /**
     * Reads the detector's current face result, so the face count and detection must already be
     * filled in for the shown image before this is called.
     */
    public static void zoomToFace(TouchImageView userCanvas) {
        final int faceCount = App.getInstance().getFaceCount();
        Timber.d("faceCount %s", faceCount);
        if (faceCount == 0) {
            Timber.d("no face -> no zoom in");
            return;
        }

        Timber.d("userPhotoCanvas.isZoomed() %s", userCanvas.isZoomed());

        float currentZoom = userCanvas.getCurrentZoom();
        Timber.d("userPhotoCanvas.getCurrentZoom() %s", currentZoom);
        Timber.d("App.getInstance().zoomScale %s", App.getInstance().zoomScale);

        final float maxZoom = userCanvas.getMaxZoom();

        FaceDetector.Face faceResult = App.getInstance().getFaceDetector().face;
        Rect rect = faceResult.bounds;
        PointF nosePosition = faceResult.points[30];
        final float imageWidth = userCanvas.getMatchViewWidth();
        final float imageHeight = userCanvas.getMatchViewHeight();
        int viewWidth = userCanvas.getViewWidth();
        int viewHeight = userCanvas.getViewHeight();
        int bitmapWidth = userCanvas.getDrawableWidth();
        int bitmapHeight = userCanvas.getDrawableHeight();

        Timber.d("userPhotoCanvas.getMatchViewWidth() %s", imageWidth);
        Timber.d("userPhotoCanvas.getMatchViewHeight() %s", imageHeight);
        Timber.d("userPhotoCanvas.getDrawableWidth() %s", bitmapWidth);
        Timber.d("userPhotoCanvas.getDrawableHeight() %s", bitmapHeight);
        Timber.d("userPhotoCanvas.getViewWidth() %s", viewWidth);
        Timber.d("userPhotoCanvas.getViewHeight() %s", viewHeight);

        final int rectWidth = rect.width();
        // Face width as a share of the fitted image width, truncated to a percent. E.g. 300 / 1000
        // gives 30.
        // The face rect is in bitmap pixels, so it is measured against the bitmap's width.
        final float widthRatio = rectWidth / (float) bitmapWidth;
        int faceWidthToImageWidth100 = (int) (widthRatio * 100);

        float leftOffset = (viewWidth - bitmapWidth) * 0.5f;
        float topOffset = (viewHeight - bitmapHeight) * 0.5f;

        Point centerPoint = new Point(rect.centerX(), rect.centerY());
        PointF focusPoint = new PointF(nosePosition.x, nosePosition.y);
        focusPoint.offset(leftOffset, topOffset);

        // Null means there is no face or no bitmap in App, and the zoom is abandoned.
        RectF faceRect = getFaceRect(userCanvas);
        if (faceRect == null) {
            return;
        }
        PointF pointFCenter = new PointF(faceRect.centerX(), faceRect.centerY());
        // The focus is passed as fractions of the view size; e.g. a face center at (540, 700) in a
        // 1080 x 1400 view gives (0.5, 0.5).
        PointF pointFraction = new PointF(faceRect.centerX() / viewWidth,
                faceRect.centerY() / viewHeight);

        // Bands map the face-width percent to a share of maximum zoom, with smaller faces getting
        // more zoom. A percent of 0 or below, or above 80, keeps -1, meaning no zoom. Each band
        // includes its upper edge, so exactly 20 gives 0.6 and exactly 80 gives 0.18.
        float pendingScale = -1f;
        if (70 < faceWidthToImageWidth100 && faceWidthToImageWidth100 <= 80) {
            pendingScale = 0.18f;
        } else if (50 < faceWidthToImageWidth100 && faceWidthToImageWidth100 <= 70) {
            pendingScale = 0.2f;
        } else if (20 < faceWidthToImageWidth100 && faceWidthToImageWidth100 <= 50) {
            pendingScale = 0.4f;
        } else if (10 < faceWidthToImageWidth100 && faceWidthToImageWidth100 <= 20) {
            pendingScale = 0.6f;
        } else if (0 < faceWidthToImageWidth100 && faceWidthToImageWidth100 <= 10) {
            pendingScale = 0.8f;
        }

        Timber.d("rectWidth=%s, imageWidth=%s, rectWidth / imageWidth = %s",
                rectWidth, imageWidth, widthRatio);
        Timber.d("faceWidth divide by imageWidth %s%%", faceWidthToImageWidth100);
        Timber.d("centerPoint %s", centerPoint);
        Timber.d("nosePosition %s", nosePosition);
        Timber.d("leftOffset %s, topOffset %s", leftOffset, topOffset);
        Timber.d("focusPoint %s", focusPoint);
        Timber.d("pointF %s", pointFCenter);
        Timber.d("pointFraction %s", pointFraction);
        Timber.d("proportionMax %s", pendingScale);
        Timber.d("Regression ŷ=%s", 0.83022 + (-0.00857 * faceWidthToImageWidth100));

        // Worked case: a face 30 percent wide falls in the 0.4 band; with a maximum zoom of 5 the
        // target is 2.0x.
        final float finalPendingScale = maxZoom * pendingScale;

        if (finalPendingScale == currentZoom) {
            Timber.d("no need to zoom, already scaled to: %sx", finalPendingScale);
            return;
        }

        // The -1 band result is caught here, before the target is used.
        if (pendingScale == -1f) {
            Timber.d("no need to zoom, faceWidth is greater than %s%% imageWidth: (%s)",
                    80, faceWidthToImageWidth100);
            return;
        }

        // Targets at or below 1x are skipped; e.g. 0.4 of a maximum zoom of 2 gives 0.8 and stops
        // here.
        if (finalPendingScale <= 1.f) {
            Timber.d("no need to zoom, pending scale is less than or equals to one (%s)", finalPendingScale);
            return;
        }

        Timber.d("scaling by: %sx", finalPendingScale);

        // onZoomFinished runs inside the callback handed to setZoomAnimated rather than right
        // away.
        userCanvas.setZoomAnimated(finalPendingScale, pointFraction.x, pointFraction.y, () -> {
            userCanvas.onZoomFinished();
            Timber.d("App.getInstance().zoomScale: %s, scale: %s",
                    App.getInstance().zoomScale, finalPendingScale);
        });
    }

    /**
     * Returns the face box in view coordinates, or null when the app reports no faces or holds no
     * bitmap.
     */
    public static RectF getFaceRect(TouchImageView imageView) {
        int faceCount = App.getInstance().getFaceCount();
        Timber.d("faceCount %s", faceCount);
        if (faceCount == 0) {
            Timber.d("no face -> no zoom in");
            return null;
        }

        FaceDetector faceDetector = App.getInstance().getFaceDetector();
        RectF faceRect = new RectF();

        int viewWidth = imageView.getWidth();
        // Only the upper 85 percent of the view height serves as the fitting area, so vertical
        // centering happens within that band.
        int viewHeight = (int) (imageView.getHeight() * 0.85f);

        Bitmap bitmap = App.getInstance().getBitmap();

        if (bitmap == null) {
            return null;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        // the bitmap is fitted into the view, centered on both axes
        float scaleFactor = Math.min((float) viewWidth / bitmapWidth, (float) viewHeight / bitmapHeight);
        // Worked case: a 2000 x 1000 bitmap in a 1000 x 1190 area (a 1400 px high view) scales by
        // 0.5 to 1000 x 500, giving offsets 0 and 345.
        float offsetX = (viewWidth - (bitmapWidth * scaleFactor)) / 2;
        float offsetY = (viewHeight - (bitmapHeight * scaleFactor)) / 2;

        PointF[] points = faceDetector.face.points;
        // Landmarks 2 and 14 give the left and right edges, 8 the bottom and 33 the top; the box
        // comes from these points, not from the detector's bounds.
        float left = points[2].x;
        float right = points[14].x;
        float bottom = points[8].y;
        float top = points[33].y;
        faceRect.set(left, top, right, bottom);


        // Each edge maps from bitmap pixels to view coordinates as value times scale plus offset;
        // e.g. x = 400 becomes 400 * 0.5 + 0 = 200.
        faceRect.set(
                faceRect.left * scaleFactor + offsetX,
                faceRect.top * scaleFactor + offsetY,
                faceRect.right * scaleFactor + offsetX,
                faceRect.bottom * scaleFactor + offsetY
        );

        return faceRect;
    }
}
