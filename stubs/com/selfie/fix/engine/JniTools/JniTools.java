// Stand-in for the native image-tools library (com.selfie.fix.engine.JniTools), which no registry
// serves. Written from its callers, with OpenCV: smoothing and detail filters, the manual eye bulge,
// the liquify push, the radial-blur mix and the teeth-whitening map, brush masks and mixing. Every
// image is an RGB 8UC3 Mat given by address (masks: 32F 0..1 or 8U) and changed in place; addresses
// are wrapped so the caller's Mats are never freed here.
package com.selfie.fix.engine.JniTools;

import com.selfix.MakeupEngine.ImageOps;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class JniTools {

    /** Edge-preserving smoothing of the whole image. */
    public static void smoothFilterNew(long img) {
        ImageOps.smooth(ImageOps.wrap(img), 1);
    }

    /** Detail (sharpness) boost of the whole image. */
    public static void detailsFilter(long img) {
        ImageOps.details(ImageOps.wrap(img), 1);
    }

    /** Magnifies the disc of the given radius around (x, y) with a smooth bulge. */
    public static void eyeScaleTool(long img, int radius, int x, int y) {
        ImageOps.localWarp(ImageOps.wrap(img), x, y, radius, radius, 0, 1.3, 1.3, 0, 0, 0);
    }

    /** Pushes the pixels around (x, y) by (dx, dy), fading out at radius. */
    public static void reshapeTool(long img, int radius, int dx, int dy, int x, int y) {
        ImageOps.localWarp(ImageOps.wrap(img), x, y, radius, radius, 0, 1, 1, 0, dx, dy);
    }

    /** dst = src within rIn of (cx, cy), blurred beyond rOut, mixed linearly in between. */
    public static void blurFilter(long src, long dst, long blurred, float cx, float cy, float rIn, float rOut) {
        Mat s = ImageOps.wrap(src), d = ImageOps.wrap(dst), b = ImageOps.wrap(blurred);
        int w = s.cols(), h = s.rows();
        float[] m = new float[w * h];
        double span = Math.max(1e-3, rOut - rIn);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++)
                m[y * w + x] = (float) ImageOps.clamp((Math.hypot(x - cx, y - cy) - rIn) / span, 0, 1);
        Mat mask = new Mat(h, w, CvType.CV_32FC1);
        mask.put(0, 0, m);
        ImageOps.mix(s, b, mask, d);
        mask.release();
    }

    /** Writes the whole image whitened (tooth-like pixels only) into dst. */
    public static void teethWhitenMapImage(long src, long dst) {
        ImageOps.whiten(ImageOps.wrap(src), ImageOps.wrap(dst), 1);
    }

    /** Adds a soft disc to the 0..1 mask, capped per pixel by drawMask (percent). */
    public static void teethWhitenDrawToMask(long mask, long drawMask, float radius, int x, int y) {
        stamp(ImageOps.wrap(mask), ImageOps.wrap(drawMask), radius, x, y, true);
    }

    /** Removes a soft disc from the 0..1 mask. */
    public static void teethWhitenEraseToMask(long mask, long drawMask, float radius, int x, int y) {
        stamp(ImageOps.wrap(mask), ImageOps.wrap(drawMask), radius, x, y, false);
    }

    private static void stamp(Mat mask, Mat cap, float radius, int x, int y, boolean draw) {
        int r = (int) Math.ceil(radius);
        if (r < 1) return;
        int x0 = Math.max(0, x - r), y0 = Math.max(0, y - r), x1 = Math.min(mask.cols(), x + r + 1), y1 = Math.min(mask.rows(), y + r + 1);
        if (x1 <= x0 || y1 <= y0) return;
        int w = x1 - x0, h = y1 - y0;
        Mat part = mask.submat(y0, y1, x0, x1), capPart = cap.submat(y0, y1, x0, x1);
        float[] m = new float[w * h];
        byte[] c = new byte[w * h];
        part.get(0, 0, m);
        capPart.get(0, 0, c);
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                double d = Math.hypot(x0 + i - x, y0 + j - y) / radius;
                if (d >= 1) continue;
                double f = 1 - d * d;
                int k = j * w + i;
                m[k] = draw ? (float) Math.max(m[k], f * Math.min(100, c[k] & 255) / 100.0) : (float) Math.min(m[k], 1 - f);
            }
        }
        part.put(0, 0, m);
        ImageOps.release(part, capPart);
    }

    /** out = in * (1 - m) + whitened * m. */
    public static void teethWhitenMixing(long in, long whitened, long mask, long out) {
        ImageOps.mix(ImageOps.wrap(in), ImageOps.wrap(whitened), ImageOps.wrap(mask), ImageOps.wrap(out));
    }

    /** result = src * (1 - m) + whitened(src) * m. */
    public static void teethWhitenMergeMask(long src, long mask, long result) {
        Mat s = ImageOps.wrap(src), whitened = new Mat();
        ImageOps.whiten(s, whitened, 1);
        ImageOps.mix(s, whitened, ImageOps.wrap(mask), ImageOps.wrap(result));
        whitened.release();
    }
}
