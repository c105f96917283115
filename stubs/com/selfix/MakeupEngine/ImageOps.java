// Part of the stand-ins for the native makeup, filter and clone engines (com.selfix.MakeupEngine,
// com.selfie.fix.engine.*), which no registry serves: the image work they share, written with
// OpenCV from what their callers need. Not a class the app names itself.
package com.selfix.MakeupEngine;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.Arrays;
import java.util.Collections;

public final class ImageOps {
    static {
        nu.pattern.OpenCV.loadLocally();
    }

    private ImageOps() {
    }

    /**
     * Wraps a Mat address the caller owns. {@code new Mat(addr)} alone would take ownership and its
     * finalizer would free the caller's Mat a second time, so this view's finalizer does nothing.
     */
    public static Mat wrap(long addr) {
        return new Mat(addr) {
            @Override
            @SuppressWarnings({"deprecation", "removal"})
            protected void finalize() {
            }
        };
    }

    public static void release(Mat... mats) {
        for (Mat m : mats) if (m != null) m.release();
    }

    public static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    /** The colour a caller's colour table names: its three bytes as R, G, B. */
    public static double[] colour(byte[] table) {
        return new double[]{table[0] & 255, table[1] & 255, table[2] & 255};
    }

    /** The rect of centre (cx, cy) and half sizes (rx, ry), clipped to the image; null if empty. */
    public static Rect box(Mat img, double cx, double cy, double rx, double ry) {
        int x0 = (int) Math.max(0, Math.floor(cx - rx)), y0 = (int) Math.max(0, Math.floor(cy - ry));
        int x1 = (int) Math.min(img.cols(), Math.ceil(cx + rx) + 1), y1 = (int) Math.min(img.rows(), Math.ceil(cy + ry) + 1);
        return x1 > x0 && y1 > y0 ? new Rect(x0, y0, x1 - x0, y1 - y0) : null;
    }

    /**
     * Smooth local warp. Inside the ellipse (centre c, half axes rx, ry along angle theta) the image
     * is moved by the transform "scale by (sx, sy) along theta, rotate by rot about c, then shift by
     * (tx, ty)", fading to no change at the ellipse's edge.
     */
    public static void localWarp(Mat img, double cx, double cy, double rx, double ry, double theta,
                                 double sx, double sy, double rot, double tx, double ty) {
        if (rx < 1 || ry < 1) return;
        double c = Math.cos(theta), s = Math.sin(theta), cr = Math.cos(rot), sr = Math.sin(rot);
        // forward A = R(theta) diag(sx, sy) R(-theta) R(rot)
        double m00 = c * c * sx + s * s * sy, m01 = c * s * (sx - sy), m11 = s * s * sx + c * c * sy;
        double a00 = m00 * cr + m01 * sr, a01 = -m00 * sr + m01 * cr, a10 = m01 * cr + m11 * sr, a11 = -m01 * sr + m11 * cr;
        double det = a00 * a11 - a01 * a10;
        if (Math.abs(det) < 1e-6) return;
        double i00 = a11 / det, i01 = -a01 / det, i10 = -a10 / det, i11 = a00 / det;
        double r = Math.max(rx, ry);
        Rect roi = box(img, cx, cy, r + Math.abs(tx), r + Math.abs(ty));
        if (roi == null) return;
        float[] mx = new float[roi.width * roi.height], my = new float[mx.length];
        for (int y = 0; y < roi.height; y++) {
            for (int x = 0; x < roi.width; x++) {
                int k = y * roi.width + x;
                double px = x + roi.x, py = y + roi.y, dx = px - cx, dy = py - cy;
                double u = (c * dx + s * dy) / rx, v = (-s * dx + c * dy) / ry, d2 = u * u + v * v;
                double w = d2 < 1 ? (1 - d2) * (1 - d2) : 0;
                double qx = dx - tx, qy = dy - ty;
                mx[k] = (float) (px + w * (cx + i00 * qx + i01 * qy - px));
                my[k] = (float) (py + w * (cy + i10 * qx + i11 * qy - py));
            }
        }
        Mat mapX = new Mat(roi.height, roi.width, CvType.CV_32FC1), mapY = new Mat(roi.height, roi.width, CvType.CV_32FC1);
        mapX.put(0, 0, mx);
        mapY.put(0, 0, my);
        Mat src = img.clone(), out = new Mat(), dst = img.submat(roi);
        Imgproc.remap(src, out, mapX, mapY, Imgproc.INTER_LINEAR, Core.BORDER_REFLECT);
        out.copyTo(dst);
        release(mapX, mapY, src, out, dst);
    }

    /** An 8-bit mask of the image's size: the polygon filled, its edge softened by feather px. */
    public static Mat polygonMask(Mat img, Point[] pts, double feather) {
        Mat m = Mat.zeros(img.rows(), img.cols(), CvType.CV_8UC1);
        Imgproc.fillPoly(m, Collections.singletonList(new MatOfPoint(pts)), new Scalar(255));
        feather(m, feather);
        return m;
    }

    public static void feather(Mat mask, double px) {
        if (px >= 0.5) Imgproc.GaussianBlur(mask, mask, new Size(0, 0), px);
    }

    /** out = a + (b - a) * m, m a float mask 0..1 of the same size (out may be a). */
    public static void mix(Mat a, Mat b, Mat m, Mat out) {
        Mat af = new Mat(), bf = new Mat(), m3 = new Mat();
        a.convertTo(af, CvType.CV_32FC3);
        b.convertTo(bf, CvType.CV_32FC3);
        Core.merge(Arrays.asList(m, m, m), m3);
        Core.subtract(bf, af, bf);
        Core.multiply(bf, m3, bf);
        Core.add(af, bf, af);
        af.convertTo(out, a.type());
        release(af, bf, m3);
    }

    /** Blends effect (image-sized) into img through an 8-bit mask at the given strength. */
    public static void blend(Mat img, Mat effect, Mat mask, double strength) {
        double k = clamp(strength, 0, 1);
        Rect bb = Imgproc.boundingRect(mask);
        if (k <= 0 || bb.width == 0 || bb.height == 0) return;
        Mat a = img.submat(bb), e = effect.submat(bb), m = mask.submat(bb), mf = new Mat();
        m.convertTo(mf, CvType.CV_32F, k / 255.0);
        mix(a, e, mf, a);
        release(a, e, m, mf);
    }

    /** Interface for an effect computed only on the part of the image a mask covers. */
    public interface Effect {
        void apply(Mat roi, Mat out);
    }

    /** Computes the effect on the mask's bounding box (with a margin) and blends it in. */
    public static void blendEffect(Mat img, Mat mask, double strength, int margin, Effect effect) {
        Rect bb = Imgproc.boundingRect(mask);
        if (strength <= 0 || bb.width == 0 || bb.height == 0) return;
        Rect roi = box(img, bb.x + bb.width / 2.0, bb.y + bb.height / 2.0, bb.width / 2.0 + margin, bb.height / 2.0 + margin);
        Mat a = img.submat(roi), m = mask.submat(roi), out = new Mat();
        effect.apply(a, out);
        blend(a, out, m, strength);
        release(a, m, out);
    }

    /**
     * Recolours toward an RGB colour in Lab: the a/b chroma moves by chroma (0..1), the lightness by
     * luma (0..1), so 0 keeps the image's own shading and texture.
     */
    public static void tint(Mat rgb, Mat out, double[] colour, double chroma, double luma) {
        Mat px = new Mat(1, 1, CvType.CV_8UC3), lab = new Mat();
        px.put(0, 0, colour[0], colour[1], colour[2]);
        Imgproc.cvtColor(px, px, Imgproc.COLOR_RGB2Lab);
        double[] c = px.get(0, 0);
        Imgproc.cvtColor(rgb, lab, Imgproc.COLOR_RGB2Lab);
        Mat tgt = new Mat(lab.size(), CvType.CV_32FC3, new Scalar(c[0], c[1], c[2])), lf = new Mat();
        lab.convertTo(lf, CvType.CV_32FC3);
        Core.subtract(tgt, lf, tgt);
        Core.multiply(tgt, new Scalar(clamp(luma, 0, 1), clamp(chroma, 0, 1), clamp(chroma, 0, 1)), tgt);
        Core.add(lf, tgt, lf);
        lf.convertTo(out, CvType.CV_8UC3);
        Imgproc.cvtColor(out, out, Imgproc.COLOR_Lab2RGB);
        release(px, lab, tgt, lf);
    }

    /** Edge-preserving smoothing of an RGB image, mixed in at k (0..1), in place. */
    public static void smooth(Mat img, double k) {
        Mat sm = smoothed(img);
        Core.addWeighted(img, 1 - clamp(k, 0, 1), sm, clamp(k, 0, 1), 0, img);
        sm.release();
    }

    public static Mat smoothed(Mat img) {
        Mat sm = new Mat();
        double sigma = Math.max(3, Math.min(img.cols(), img.rows()) / 120.0);
        Imgproc.bilateralFilter(img, sm, 9, 45, sigma);
        return sm;
    }

    /** Detail boost (unsharp mask) of strength k, in place. */
    public static void details(Mat img, double k) {
        Mat bl = new Mat();
        double sigma = Math.max(1.5, Math.min(img.cols(), img.rows()) / 300.0);
        Imgproc.GaussianBlur(img, bl, new Size(0, 0), sigma);
        double a = 1.5 * clamp(k, 0, 2);
        Core.addWeighted(img, 1 + a, bl, -a, 0, img);
        bl.release();
    }

    /**
     * Teeth whitening colour map at strength k: yellowness (Lab b above neutral) is cut and the
     * lightness lifted, weighted by how tooth-like each pixel is (light and low in chroma).
     */
    public static void whiten(Mat rgb, Mat out, double k) {
        Mat lab = new Mat();
        Imgproc.cvtColor(rgb, lab, Imgproc.COLOR_RGB2Lab);
        int n = lab.rows() * lab.cols();
        byte[] px = new byte[n * 3];
        lab.get(0, 0, px);
        double kk = clamp(k, 0, 1);
        for (int i = 0; i < n; i++) {
            double l = px[3 * i] & 255, a = (px[3 * i + 1] & 255) - 128, b = (px[3 * i + 2] & 255) - 128;
            double like = clamp((l - 70) / 80.0, 0, 1) * clamp(1 - (Math.abs(a) + Math.max(0, -b)) / 40.0, 0, 1);
            double w = kk * like;
            if (b > 0) b -= b * 0.85 * w;
            a -= a * 0.5 * w;
            l += (255 - l) * 0.3 * w;
            px[3 * i] = (byte) Math.round(l);
            px[3 * i + 1] = (byte) Math.round(a + 128);
            px[3 * i + 2] = (byte) Math.round(b + 128);
        }
        lab.put(0, 0, px);
        Imgproc.cvtColor(lab, out, Imgproc.COLOR_Lab2RGB);
        lab.release();
    }
}
