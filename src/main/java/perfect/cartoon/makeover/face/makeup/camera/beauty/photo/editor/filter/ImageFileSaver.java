package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads, scales and writes the edited images. Saved images are PNG files in the app's pictures
 * folder (shown in the gallery); shared temp files go to the app's external cache.
 */
public class ImageFileSaver {

    /** The bitmap itself when its longer side fits maxSide, else a scaled copy with that side. */
    public static Bitmap scaleDown(Bitmap bitmap, int maxSide) {
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Returns the same instance, not a copy, when no scaling is needed.
        if (longer <= maxSide) return bitmap;
        float ratio = (float) maxSide / longer;
        // For example, 4000x3000 with maxSide 2000 gives ratio 0.5 and a 2000x1500 copy. Math.max
        // keeps a very thin side at 1 pixel instead of rounding it to 0.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    /** Decodes an image the resolver can open (content:, file:, android.resource:); null on failure. */
    public static Bitmap loadBitmap(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // Both a null stream and undecodable data end in null.
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (IOException | SecurityException e) {
            timber.log.Timber.e(e);
            return null;
        }
    }

    /** Decodes a photo file turned upright by its EXIF orientation; null when it can't be read. */
    public static Bitmap decodeFile(Context context, String path) {
        Bitmap bitmap;
        try (InputStream in = new FileInputStream(path)) {
            // The stream is closed before the EXIF read, which opens the file again by its path.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            timber.log.Timber.e(e);
            return null;
        }
        if (bitmap == null) return null;
        int degrees = 0;
        try {
            // Only the three pure rotations are matched; every other orientation keeps degrees at
            // 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90: degrees = 90; break;
                case ExifInterface.ORIENTATION_ROTATE_180: degrees = 180; break;
                case ExifInterface.ORIENTATION_ROTATE_270: degrees = 270; break;
            }
        } catch (IOException e) {
            timber.log.Timber.e(e);
        }
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Writes the image into the app's pictures folder and tells the gallery; its path, or null. */
    public static String saveToGallery(Context context, Bitmap bitmap) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir is null when external storage is unavailable, so the image goes
        // under the internal files dir instead.
        if (dir == null) dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
        String path = write(bitmap, new File(dir, "IMG_" + System.currentTimeMillis() + ".png"));
        if (path != null) {
            // The gallery is told only about files that were written.
            MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/png"}, null);
        }
        return path;
    }

    /** Writes the image to a temp file for sharing; its path, or null. */
    public static String saveToTemp(Context context, Bitmap bitmap) {
        File dir = context.getExternalCacheDir();
        if (dir == null) dir = context.getCacheDir();
        return write(bitmap, new File(dir, "share_" + System.currentTimeMillis() + ".png"));
    }

    private static String write(Bitmap bitmap, File file) {
        if (bitmap == null || bitmap.isRecycled()) return null;
        File dir = file.getParentFile();
        // The folder is created when it is missing; if that fails, null is returned before any
        // file is opened.
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) return null;
        boolean written = false;
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 is ignored.
            written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            timber.log.Timber.e(e);
        }
        // Deletes the partial or empty file left by a failed compress or IOException.
        if (!written) file.delete();
        return written ? file.getAbsolutePath() : null;
    }

    /** A new bitmap with the filter drawn into its pixels (a plain copy when filter is null). */
    public static Bitmap applyColorFilter(Bitmap bitmap, ColorFilter filter) {
        // The result is always ARGB_8888 at the source size, whatever the source's config.
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(filter);
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }
}
