// Stand-in for OpenCV's Android org.opencv.android.Utils (Android-only, not served for the JVM):
// Bitmap <-> Mat conversion done in Java through Bitmap.getPixels/setPixels. As in OpenCV, a Bitmap becomes
// an RGBA CV_8UC4 Mat whose colours stay alpha-premultiplied unless asked otherwise, and matToBitmap takes
// CV_8UC1 (grey), CV_8UC3 (RGB) or CV_8UC4 (RGBA, read as premultiplied) Mats of the Bitmap's size.
package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class Utils {

    public static void bitmapToMat(Bitmap bmp, Mat mat, boolean unPremultiplyAlpha) {
        int w = bmp.getWidth(), h = bmp.getHeight();
        int[] pixels = new int[w * h];
        // This stub reads a Bitmap of any config through getPixels, unlike OpenCV, which accepts
        // only ARGB_8888 and RGB_565 Bitmaps.
        bmp.getPixels(pixels, 0, w, 0, 0, w, h); // non-premultiplied ARGB
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i], a = c >>> 24;
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            if (!unPremultiplyAlpha && a != 0xff) {
                r = (r * a + 127) / 255;
                g = (g * a + 127) / 255;
                b = (b * a + 127) / 255;
            }
            rgba[i * 4] = (byte) r;
            rgba[i * 4 + 1] = (byte) g;
            rgba[i * 4 + 2] = (byte) b;
            rgba[i * 4 + 3] = (byte) a;
        }
        mat.create(h, w, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    public static void bitmapToMat(Bitmap bmp, Mat mat) {
        bitmapToMat(bmp, mat, false);
    }

    /**
     * Any Bitmap config is written here; OpenCV takes only ARGB_8888 and RGB_565.
     */
    public static void matToBitmap(Mat mat, Bitmap bmp, boolean premultiplyAlpha) {
        int w = mat.cols(), h = mat.rows(), type = mat.type();
        if (w != bmp.getWidth() || h != bmp.getHeight())
            throw new IllegalArgumentException("Mat " + w + "x" + h + " does not fit Bitmap " + bmp.getWidth() + "x" + bmp.getHeight());
        int cn;
        if (type == CvType.CV_8UC1) cn = 1;
        else if (type == CvType.CV_8UC3) cn = 3;
        else if (type == CvType.CV_8UC4) cn = 4;
        else throw new IllegalArgumentException("matToBitmap takes CV_8UC1, CV_8UC3 or CV_8UC4, not " + CvType.typeToString(type));
        byte[] data = new byte[w * h * cn];
        mat.get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0, p = 0; i < pixels.length; i++, p += cn) {
            int r = data[p] & 0xff, g, b, a = 0xff;
            if (cn == 1) {
                g = b = r;
            } else {
                g = data[p + 1] & 0xff;
                b = data[p + 2] & 0xff;
                if (cn == 4) a = data[p + 3] & 0xff;
            }
            if (cn == 4 && !premultiplyAlpha && a != 0xff) { // RGBA data is taken as premultiplied
                r = a == 0 ? 0 : Math.min(0xff, (r * 255 + a / 2) / a);
                g = a == 0 ? 0 : Math.min(0xff, (g * 255 + a / 2) / a);
                b = a == 0 ? 0 : Math.min(0xff, (b * 255 + a / 2) / a);
            }
            pixels[i] = a << 24 | r << 16 | g << 8 | b;
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    public static void matToBitmap(Mat mat, Bitmap bmp) {
        matToBitmap(mat, bmp, false);
    }
}
