// Stand-in for the native face-detect and makeup engine that SelfixApp.getMakeupEngine() hands out
// (com.selfix.MakeupEngine), which no registry serves. Written from its callers, with OpenCV:
// - detect() finds faces with an OpenCV cascade (path: system property "face.cascade", default
//   Debian opencv-data's Haar frontal-face cascade). No landmark model is served, so the 68 landmarks
//   and pupils are placed from the found rect by fixed proportions of a frontal face: a plain
//   stand-in for the landmark model, accurate only for upright frontal faces.
// - init() keeps the faces the later calls work on; the "...WithFaces"/(FaceDetector[], int)
//   overloads use the faces they are given instead.
// - Warps are smooth local warps around the landmark group; colour work blends feathered masks
//   (from the landmarks or the caller's template masks) at the strength given. Strengths of warps
//   run -1..1, of colour work 0..1. A colour table is read as R, G, B in its first three bytes.
// - Every image is an RGB 8UC3 Mat given by address and changed in place; addresses are wrapped
//   with ImageOps.wrap so the caller's Mats are never freed here.
package com.selfix.MakeupEngine;

import android.graphics.PointF;

import com.selfix.FaceDetectEngine.FaceDetector;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfRect;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;
import org.opencv.photo.Photo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.selfix.MakeupEngine.ImageOps.*;

public class MakeupEngine {
    public static final String CASCADE_PROPERTY = "face.cascade";
    public static final String DEFAULT_CASCADE = "/usr/share/opencv4/haarcascades/haarcascade_frontalface_default.xml";

    /** Template kinds. */
    private static final int SHADOW = 0, LINER = 1, LASH = 2, LID = 3;

    private final List<FaceDetector> faces = new ArrayList<>();
    private CascadeClassifier classifier;
    private String classifierPath;
    private Mat userSkin, teeth, magicSkin, magicSmooth;

    public MakeupEngine() {
    }

    // ---------------------------------------------------------------- detection and face state

    /** Finds faces in an RGB image, largest first; fills out[0..n) and keeps them. Returns n. */
    public int detect(long rgbAddr, FaceDetector[] out) {
        Mat img = wrap(rgbAddr), gray = new Mat();
        Imgproc.cvtColor(img, gray, Imgproc.COLOR_RGB2GRAY);
        Imgproc.equalizeHist(gray, gray);
        MatOfRect found = new MatOfRect();
        int min = Math.max(24, Math.min(img.cols(), img.rows()) / 10);
        classifier().detectMultiScale(gray, found, 1.1, 3, 0, new Size(min, min), new Size());
        Rect[] rects = found.toArray();
        Arrays.sort(rects, (a, b) -> b.width * b.height - a.width * a.height);
        int n = Math.min(rects.length, out.length);
        faces.clear();
        for (int i = 0; i < n; i++) {
            if (out[i] == null) out[i] = new FaceDetector();
            placeLandmarks(out[i], rects[i]);
            FaceDetector kept = new FaceDetector();
            kept.copyFrom(out[i]);
            faces.add(kept);
        }
        release(gray, found);
        return n;
    }

    private CascadeClassifier classifier() {
        String path = System.getProperty(CASCADE_PROPERTY, DEFAULT_CASCADE);
        if (classifier == null || !path.equals(classifierPath)) {
            classifier = new CascadeClassifier(path);
            classifierPath = path;
        }
        if (classifier.empty()) throw new IllegalStateException("No face cascade at " + path);
        return classifier;
    }

    /** Landmarks of a frontal face in face-rect units (x, y in 0..1), iBUG 68-point order. */
    private static final double[][] LAYOUT = layout();

    private static double[][] layout() {
        double[][] p = new double[FaceDetector.LANDMARK_COUNT][];
        for (int i = 0; i <= 16; i++) {                       // jaw: lower half-ellipse
            double a = Math.PI - Math.PI * i / 16;
            p[i] = new double[]{0.5 + 0.45 * Math.cos(a), 0.40 + 0.58 * Math.sin(a)};
        }
        for (int k = 0; k < 5; k++) {                         // brows, arched
            double x = 0.13 + 0.075 * k, y = 0.29 - 0.045 * Math.sin(Math.PI * (k + 0.5) / 5.5);
            p[17 + k] = new double[]{x, y};
            p[26 - k] = new double[]{1 - x, y};
        }
        for (int k = 0; k < 4; k++) p[27 + k] = new double[]{0.5, 0.38 + 0.075 * k};   // bridge
        for (int k = 0; k < 5; k++) p[31 + k] = new double[]{0.42 + 0.04 * k, 0.65 + (k == 2 ? 0.015 : 0)};
        eye(p, 36, 0.31);
        eye(p, 42, 0.69);
        double cx = 0.5, cy = 0.79, w = 0.17, hu = 0.06, hl = 0.07;    // mouth
        double[][] outer = {{-1, 0}, {-0.6, -0.8}, {-0.3, -1}, {0, -0.85}, {0.3, -1}, {0.6, -0.8},
                {1, 0}, {0.6, 0.8}, {0.3, 1}, {0, 1}, {-0.3, 1}, {-0.6, 0.8}};
        for (int k = 0; k < 12; k++)
            p[48 + k] = new double[]{cx + outer[k][0] * w, cy + outer[k][1] * (outer[k][1] < 0 ? hu : hl)};
        double[][] inner = {{-0.8, 0}, {-0.35, -0.3}, {0, -0.3}, {0.35, -0.3}, {0.8, 0}, {0.35, 0.3}, {0, 0.3}, {-0.35, 0.3}};
        for (int k = 0; k < 8; k++)
            p[60 + k] = new double[]{cx + inner[k][0] * w, cy + inner[k][1] * (inner[k][1] < 0 ? hu : hl)};
        return p;
    }

    /** Six eye points from the corner nearer the image's left, clockwise (iBUG order). */
    private static void eye(double[][] p, int from, double cx) {
        double cy = 0.40, w = 0.085, h = 0.03;
        double[][] e = {{-1, 0}, {-1 / 3.0, -1}, {1 / 3.0, -1}, {1, 0}, {1 / 3.0, 1}, {-1 / 3.0, 1}};
        for (int k = 0; k < 6; k++) p[from + k] = new double[]{cx + e[k][0] * w, cy + e[k][1] * h};
    }

    private static void placeLandmarks(FaceDetector f, Rect r) {
        f.face.bounds.set(r.x, r.y, r.x + r.width, r.y + r.height);
        for (int i = 0; i < FaceDetector.LANDMARK_COUNT; i++)
            f.face.points[i].set((float) (r.x + LAYOUT[i][0] * r.width), (float) (r.y + LAYOUT[i][1] * r.height));
        for (int side = 0; side < 2; side++) {
            Point c = mean(f, 36 + 6 * side, 41 + 6 * side);
            f.face.pupils[side].set((int) Math.round(c.x), (int) Math.round(c.y));
        }
    }

    /**
     * Keeps faces[0..count) for the later calls, mapped onto this image: the faces' points belong
     * to the unrotated image, which was mirrored (flipped) and then turned clockwise by rotation
     * degrees (a multiple of 90; other values count as 0) to give this one.
     */
    public void init(long rgbAddr, FaceDetector[] given, int count, int rotation, boolean flipped) {
        Mat img = wrap(rgbAddr);
        int rot = ((rotation % 360) + 360) % 360;
        rot = rot % 90 == 0 ? rot : 0;
        boolean turned = rot == 90 || rot == 270;
        int w0 = turned ? img.rows() : img.cols(), h0 = turned ? img.cols() : img.rows();
        faces.clear();
        for (int i = 0; given != null && i < Math.min(count, given.length); i++) {
            if (given[i] == null) continue;
            FaceDetector f = new FaceDetector();
            f.copyFrom(given[i]);
            for (PointF p : f.face.points) {
                double[] q = map(p.x, p.y, w0, h0, rot, flipped);
                p.set((float) q[0], (float) q[1]);
            }
            for (android.graphics.Point p : f.face.pupils) {
                double[] q = map(p.x, p.y, w0, h0, rot, flipped);
                p.set((int) Math.round(q[0]), (int) Math.round(q[1]));
            }
            android.graphics.Rect b = f.face.bounds;
            double[] a = map(b.left, b.top, w0, h0, rot, flipped), c = map(b.right, b.bottom, w0, h0, rot, flipped);
            b.set((int) Math.min(a[0], c[0]), (int) Math.min(a[1], c[1]), (int) Math.max(a[0], c[0]), (int) Math.max(a[1], c[1]));
            faces.add(f);
        }
    }

    private static double[] map(double x, double y, int w0, int h0, int rot, boolean flipped) {
        if (flipped) x = w0 - 1 - x;
        switch (rot) {
            case 90: return new double[]{h0 - 1 - y, x};
            case 180: return new double[]{w0 - 1 - x, h0 - 1 - y};
            case 270: return new double[]{y, w0 - 1 - x};
            default: return new double[]{x, y};
        }
    }

    /** The faces a call works on: the given ones, else the kept ones; faces with no landmarks are left out. */
    private List<FaceDetector> use(FaceDetector[] given, int n) {
        List<FaceDetector> src = faces, out = new ArrayList<>();
        if (given != null) {
            src = new ArrayList<>();
            for (int i = 0; i < Math.min(n, given.length); i++) if (given[i] != null) src.add(given[i]);
        }
        for (FaceDetector f : src) if (dist(p(f, 36), p(f, 45)) >= 4) out.add(f);
        return out;
    }

    // ---------------------------------------------------------------- landmark geometry

    private static Point p(FaceDetector f, int i) {
        PointF q = f.face.points[i];
        return new Point(q.x, q.y);
    }

    private static Point[] pts(FaceDetector f, int from, int to) {
        Point[] r = new Point[to - from + 1];
        for (int i = from; i <= to; i++) r[i - from] = p(f, i);
        return r;
    }

    private static Point mean(FaceDetector f, int from, int to) {
        double x = 0, y = 0;
        for (int i = from; i <= to; i++) {
            x += f.face.points[i].x;
            y += f.face.points[i].y;
        }
        return new Point(x / (to - from + 1), y / (to - from + 1));
    }

    private static double dist(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static double angle(Point a, Point b) {
        return Math.atan2(b.y - a.y, b.x - a.x);
    }

    private static Point unit(double x, double y) {
        double l = Math.hypot(x, y);
        return l < 1e-9 ? new Point(0, -1) : new Point(x / l, y / l);
    }

    private static Point mid(Point a, Point b) {
        return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    /** A feature (eye or brow) of one side: 0 = the one on the image's left (points 36-41, 17-21). */
    private static final class Part {
        Point c, outer, inner, middle, up;
        Point[] outline;
        double w, theta;
    }

    private static Part eye(FaceDetector f, int side) {
        Part e = new Part();
        e.outer = p(f, side == 0 ? 36 : 45);
        e.inner = p(f, side == 0 ? 39 : 42);
        e.outline = pts(f, 36 + 6 * side, 41 + 6 * side);
        e.c = mean(f, 36 + 6 * side, 41 + 6 * side);
        e.w = Math.max(2, dist(e.outer, e.inner));
        e.theta = side == 0 ? angle(e.outer, e.inner) : angle(e.inner, e.outer);
        e.up = upFrom(e.c, e.theta, mean(f, 17 + 5 * side, 21 + 5 * side));
        return e;
    }

    private static Part brow(FaceDetector f, int side) {
        Part b = new Part();
        b.outer = p(f, side == 0 ? 17 : 26);
        b.inner = p(f, side == 0 ? 21 : 22);
        b.middle = p(f, side == 0 ? 19 : 24);
        b.c = mean(f, 17 + 5 * side, 21 + 5 * side);
        b.w = Math.max(2, dist(b.outer, b.inner));
        b.theta = side == 0 ? angle(b.outer, b.inner) : angle(b.inner, b.outer);
        b.up = upFrom(mean(f, 36 + 6 * side, 41 + 6 * side), b.theta, b.c);
        return b;
    }

    /** The unit normal of a feature's axis that points from 'from' toward 'toward'. */
    private static Point upFrom(Point from, double theta, Point toward) {
        Point n = new Point(Math.sin(theta), -Math.cos(theta));
        if (n.x * (toward.x - from.x) + n.y * (toward.y - from.y) < 0) n = new Point(-n.x, -n.y);
        return n;
    }

    // ---------------------------------------------------------------- warps

    private static final int SIZE = 0, WIDTH = 1, HEIGHT = 2, TILT = 3, DISTANCE = 4, LIFT = 5, SHAPE = 6, RAISE = 7, NARROW = 8, TIP = 9;

    private static void warp(Mat img, Point c, double rx, double ry, double theta, double sx, double sy, double rot, Point t, double amount) {
        localWarp(img, c.x, c.y, rx, ry, theta, sx, sy, rot, t == null ? 0 : t.x * amount, t == null ? 0 : t.y * amount);
    }

    private void eyeWarp(long addr, float value, int mode) {
        Mat img = wrap(addr);
        double v = clamp(value, -1, 1);
        for (FaceDetector f : use(null, 0)) {
            for (int side = 0; side < 2; side++) {
                Part e = eye(f, side);
                switch (mode) {
                    case SIZE: warp(img, e.c, 0.9 * e.w, 0.9 * e.w, e.theta, 1 + 0.35 * v, 1 + 0.35 * v, 0, null, 0); break;
                    case WIDTH: warp(img, e.c, 1.0 * e.w, 0.7 * e.w, e.theta, 1 + 0.3 * v, 1, 0, null, 0); break;
                    case HEIGHT: warp(img, e.c, 0.9 * e.w, 0.8 * e.w, e.theta, 1, 1 + 0.4 * v, 0, null, 0); break;
                    case TILT: warp(img, e.c, 0.9 * e.w, 0.8 * e.w, e.theta, 1, 1, (side == 0 ? 1 : -1) * 0.17 * v, null, 0); break;
                    default: warp(img, e.c, 1.0 * e.w, 0.8 * e.w, e.theta, 1, 1, 0, unit(e.outer.x - e.inner.x, e.outer.y - e.inner.y), 0.15 * e.w * v);
                }
            }
        }
    }

    public void applyEyeSize(long img, float v) { eyeWarp(img, v, SIZE); }

    public void applyEyeWidth(long img, float v) { eyeWarp(img, v, WIDTH); }

    public void applyEyeHeight(long img, float v) { eyeWarp(img, v, HEIGHT); }

    public void applyEyeTilt(long img, float v) { eyeWarp(img, v, TILT); }

    public void applyEyeDistance(long img, float v) { eyeWarp(img, v, DISTANCE); }

    /** Enlarges both eyes; scale 0..1 (slider / 100). */
    public void applyEyeScale(long img, float scale) {
        Mat m = wrap(img);
        for (FaceDetector f : use(null, 0))
            for (int side = 0; side < 2; side++) {
                Part e = eye(f, side);
                double s = 1 + 0.4 * clamp(scale, -1, 1);
                warp(m, e.c, 1.1 * e.w, 1.1 * e.w, e.theta, s, s, 0, null, 0);
            }
    }

    private void browWarp(long addr, float value, int mode) {
        Mat img = wrap(addr);
        double v = clamp(value, -1, 1);
        for (FaceDetector f : use(null, 0)) {
            for (int side = 0; side < 2; side++) {
                Part b = brow(f, side);
                double l = b.w;
                switch (mode) {
                    case HEIGHT: warp(img, b.c, 0.75 * l, 0.45 * l, b.theta, 1, 1 + 0.4 * v, 0, null, 0); break;
                    case LIFT: warp(img, b.outer, 0.45 * l, 0.45 * l, b.theta, 1, 1, 0, b.up, 0.15 * l * v); break;
                    case SHAPE: warp(img, b.middle, 0.35 * l, 0.35 * l, b.theta, 1, 1, 0, b.up, 0.12 * l * v); break;
                    case TILT: warp(img, b.c, 0.8 * l, 0.5 * l, b.theta, 1, 1, (side == 0 ? 1 : -1) * 0.15 * v, null, 0); break;
                    default: warp(img, b.c, 0.85 * l, 0.6 * l, b.theta, 1, 1, 0, b.up, 0.15 * l * v);
                }
            }
        }
    }

    public void applyEyebrowThick(long img, float v) { browWarp(img, v, HEIGHT); }

    public void applyEyebrowLift(long img, float v) { browWarp(img, v, LIFT); }

    public void applyEyebrowShape(long img, float v) { browWarp(img, v, SHAPE); }

    public void applyEyebrowTilt(long img, float v) { browWarp(img, v, TILT); }

    public void applyEyebrowRaise(long img, float v) { browWarp(img, v, RAISE); }

    private void noseWarp(long addr, float value, int mode) {
        Mat img = wrap(addr);
        double v = clamp(value, -1, 1);
        for (FaceDetector f : use(null, 0)) {
            double w = Math.max(2, dist(p(f, 31), p(f, 35))), l = Math.max(2, dist(p(f, 27), p(f, 33)));
            double theta = angle(p(f, 31), p(f, 35));
            Point up = unit(p(f, 27).x - p(f, 33).x, p(f, 27).y - p(f, 33).y), lower = mid(p(f, 30), p(f, 33));
            switch (mode) {
                case SIZE: warp(img, mean(f, 27, 35), 0.9 * w, 0.65 * l, theta, 1 + 0.3 * v, 1 + 0.3 * v, 0, null, 0); break;
                case WIDTH: warp(img, lower, 0.9 * w, 0.45 * l, theta, 1 + 0.3 * v, 1, 0, null, 0); break;
                case NARROW: warp(img, mid(p(f, 28), p(f, 29)), 0.6 * w, 0.5 * l, theta, 1 - 0.3 * v, 1, 0, null, 0); break;
                case LIFT: warp(img, lower, 0.8 * w, 0.5 * l, theta, 1, 1, 0, up, 0.1 * l * v); break;
                default: warp(img, p(f, 30), 0.5 * w, 0.5 * w, theta, 1 + 0.3 * v, 1 + 0.3 * v, 0, null, 0);
            }
        }
    }

    public void applyNoseSize(long img, float v) { noseWarp(img, v, SIZE); }

    public void applyNoseWidth(long img, float v) { noseWarp(img, v, WIDTH); }

    public void applyNoseNarrow(long img, float v) { noseWarp(img, v, NARROW); }

    public void applyNoseLift(long img, float v) { noseWarp(img, v, LIFT); }

    public void applyNoseTip(long img, float v) { noseWarp(img, v, TIP); }

    private void lipsWarp(long addr, float value, int mode) {
        Mat img = wrap(addr);
        double v = clamp(value, -1, 1);
        for (FaceDetector f : use(null, 0)) {
            double w = Math.max(2, dist(p(f, 48), p(f, 54))), h = Math.max(dist(p(f, 51), p(f, 57)), 0.3 * w);
            double theta = angle(p(f, 48), p(f, 54)), ry = Math.max(1.3 * h, 0.5 * w);
            double sx = mode == HEIGHT ? 1 : 1 + (mode == SIZE ? 0.3 : 0.25) * v, sy = mode == WIDTH ? 1 : 1 + (mode == SIZE ? 0.3 : 0.35) * v;
            warp(img, mean(f, 48, 59), 0.8 * w, ry, theta, sx, sy, 0, null, 0);
        }
    }

    public void applyLipsSize(long img, float v) { lipsWarp(img, v, SIZE); }

    public void applyLipsHeight(long img, float v) { lipsWarp(img, v, HEIGHT); }

    public void applyLipsWidth(long img, float v) { lipsWarp(img, v, WIDTH); }

    /** Pulls the jaw sides (3-5, 11-13) in by width and lifts and narrows the chin (8) by chin. */
    public void slimFace(long addr, float chin, float width) {
        Mat img = wrap(addr);
        double c = clamp(chin, -1, 1), w = clamp(width, -1, 1);
        for (FaceDetector f : use(null, 0)) {
            double fw = Math.max(4, dist(p(f, 0), p(f, 16))), fh = Math.max(4, dist(p(f, 27), p(f, 8)));
            Point centre = mean(f, 27, 30), up = unit(p(f, 27).x - p(f, 8).x, p(f, 27).y - p(f, 8).y);
            for (int i : new int[]{3, 4, 5, 11, 12, 13}) {
                Point q = p(f, i), in = unit(centre.x - q.x, centre.y - q.y);
                double along = in.x * up.x + in.y * up.y;           // keep the pull across the face
                in = unit(in.x - along * up.x, in.y - along * up.y);
                warp(img, q, 0.28 * fw, 0.28 * fw, 0, 1, 1, 0, in, 0.05 * fw * w);
            }
            warp(img, p(f, 8), 0.3 * fw, 0.3 * fw, angle(p(f, 6), p(f, 10)), 1 - 0.12 * c, 1, 0, up, 0.05 * fh * c);
        }
    }

    // ---------------------------------------------------------------- colour work

    /** Lip colour through a feathered mask of the outer lip minus the inner mouth. */
    public void applyLipColor(long img, byte[] colour, float amount, float strength, boolean flip) {
        lipColor(img, colour, amount, strength, flip, use(null, 0));
    }

    public void applyLipColor(long img, byte[] colour, float amount, float strength, boolean flip, FaceDetector[] given, int n) {
        lipColor(img, colour, amount, strength, flip, use(given, n));
    }

    /** flip: the image is mirrored against the landmarks. amount: how far lightness follows the colour. */
    private void lipColor(long addr, byte[] table, float amount, float strength, boolean flip, List<FaceDetector> fs) {
        Mat img = wrap(addr);
        double[] col = colour(table);
        for (FaceDetector f : fs) {
            Point[] outer = pts(f, 48, 59), inner = pts(f, 60, 67);
            if (flip) for (Point[] ps : new Point[][]{outer, inner}) for (Point q : ps) q.x = img.cols() - 1 - q.x;
            Mat mask = polygonMask(img, outer, 0);
            Imgproc.fillPoly(mask, Collections.singletonList(new org.opencv.core.MatOfPoint(inner)), new Scalar(0));
            feather(mask, 0.04 * dist(outer[0], outer[6]));
            blendEffect(img, mask, strength, 2, (roi, out) -> tint(roi, out, col, 1, amount));
            mask.release();
        }
    }

    /** Iris texture (RGBA) over each pupil, clipped by the eye opening and the mask's alpha. */
    public void applyEyeColor(long img, long iris, long alpha, byte[] colour, float scale, float intensity) {
        eyeColor(img, iris, alpha, colour, scale, intensity, use(null, 0));
    }

    public void applyEyeColorWithFaces(long img, long iris, long alpha, byte[] colour, float scale, float intensity, FaceDetector[] given, int n) {
        eyeColor(img, iris, alpha, colour, scale, intensity, use(given, n));
    }

    private void eyeColor(long addr, long irisAddr, long alphaAddr, byte[] table, float scale, float intensity, List<FaceDetector> fs) {
        Mat img = wrap(addr), iris = wrap(irisAddr), alpha = wrap(alphaAddr);
        double[] col = colour(table);
        for (FaceDetector f : fs) {
            for (int side = 0; side < 2; side++) {
                Part e = eye(f, side);
                android.graphics.Point pp = f.face.pupils[side];
                Point c = pp.x == 0 && pp.y == 0 ? e.c : new Point(pp.x, pp.y);
                int d = (int) Math.round(2 * 0.23 * e.w * scale) | 1;
                if (d < 3) continue;
                int x0 = (int) Math.round(c.x) - d / 2, y0 = (int) Math.round(c.y) - d / 2;
                int x1 = Math.min(img.cols(), x0 + d), y1 = Math.min(img.rows(), y0 + d), cx0 = Math.max(0, x0), cy0 = Math.max(0, y0);
                if (x1 <= cx0 || y1 <= cy0) continue;
                Rect place = new Rect(cx0, cy0, x1 - cx0, y1 - cy0), inTex = new Rect(cx0 - x0, cy0 - y0, x1 - cx0, y1 - cy0);
                Mat tex = new Mat(), a = new Mat(), rgb = new Mat(), open = polygonMask(img, e.outline, 1);
                Imgproc.resize(iris, tex, new Size(d, d));
                List<Mat> ch = new ArrayList<>();
                Core.split(tex, ch);
                Core.merge(ch.subList(0, 3), rgb);
                Imgproc.resize(alpha, a, new Size(d, d));
                if (ch.size() > 3) Core.multiply(a, ch.get(3), a, 1 / 255.0);
                tint(rgb, rgb, col, 1, 0.3);
                Mat m = new Mat(), sub = img.submat(place), openPart = open.submat(place), aPart = a.submat(inTex), rgbPart = rgb.submat(inTex);
                Core.multiply(aPart, openPart, m, 1 / 255.0);
                blend(sub, rgbPart, m, intensity);
                release(tex, a, rgb, open, m, sub, openPart, aPart, rgbPart);
                for (Mat x : ch) x.release();
            }
        }
    }

    public void applyMakeup(long img, MakeupBuffer[] b, int count, byte[] colour, float k) {
        templates(img, b, count, colour, k, use(null, 0), SHADOW);
    }

    public void applyMakeup(long img, MakeupBuffer[] b, int count, byte[] colour, float k, FaceDetector[] given, int n) {
        templates(img, b, count, colour, k, use(given, n), SHADOW);
    }

    public void applyEyeLiner(long img, MakeupBuffer[] b, int count, byte[] colour, float k) {
        templates(img, b, count, colour, k, use(null, 0), LINER);
    }

    public void applyEyeLiner(long img, MakeupBuffer[] b, int count, byte[] colour, float k, FaceDetector[] given, int n) {
        templates(img, b, count, colour, k, use(given, n), LINER);
    }

    public void applyEyeLash(long img, MakeupBuffer[] b, int count, byte[] colour, float k) {
        templates(img, b, count, colour, k, use(null, 0), LASH);
    }

    public void applyEyeLash(long img, MakeupBuffer[] b, int count, byte[] colour, float k, FaceDetector[] given, int n) {
        templates(img, b, count, colour, k, use(given, n), LASH);
    }

    public void applyDoubleLid(long img, MakeupBuffer[] b, int count, byte[] colour, float k) {
        templates(img, b, count, colour, k, use(null, 0), LID);
    }

    public void applyDoubleLidWithFaces(long img, MakeupBuffer[] b, int count, byte[] colour, float k, FaceDetector[] given, int n) {
        templates(img, b, count, colour, k, use(given, n), LID);
    }

    /** Each of the first min(count, 2) template masks, put on both eyes (mirrored), coloured, blended at k. */
    private void templates(long addr, MakeupBuffer[] bufs, int count, byte[] table, float k, List<FaceDetector> fs, int kind) {
        Mat img = wrap(addr);
        double[] col = colour(table);
        int n = bufs == null ? 0 : Math.min(Math.min(count, 2), bufs.length);
        for (FaceDetector f : fs) {
            for (int i = 0; i < n; i++) {
                MakeupBuffer b = bufs[i];
                if (b == null || b.maskAddress == 0) continue;
                Mat tpl = wrap(b.maskAddress);
                for (int side = 0; side < 2; side++) {
                    Part e = eye(f, side);
                    Rect roi = box(img, e.c.x, e.c.y, 1.6 * e.w, 1.6 * e.w);
                    if (roi == null) continue;
                    Mat m = templateToEye(b, tpl, e, roi), warped = new Mat(), part = img.submat(roi), effect = new Mat();
                    Imgproc.warpAffine(tpl, warped, m, roi.size(), Imgproc.INTER_LINEAR, Core.BORDER_CONSTANT, new Scalar(0));
                    if (kind == SHADOW) Core.multiply(part, new Scalar(col[0] / 255, col[1] / 255, col[2] / 255), effect);
                    else effect = new Mat(part.size(), part.type(), new Scalar(col[0], col[1], col[2]));
                    blend(part, effect, warped, k);
                    release(m, warped, part, effect);
                }
            }
        }
    }

    /** Template point origin+offset goes to the outer eye corner, origin+(size.x, 0) to the inner one. */
    private static Mat templateToEye(MakeupBuffer b, Mat tpl, Part e, Rect roi) {
        int w = b.width > 0 ? b.width : tpl.cols(), h = b.height > 0 ? b.height : tpl.rows();
        boolean given = b.size.x > 0;
        double sz = given ? b.size.x : w * 0.5;
        double ox = (given ? b.origin.x : w * 0.25) + b.offset.x, oy = (given ? b.origin.y : h * 0.5) + b.offset.y;
        double sx = b.scale.x > 0 ? b.scale.x / 100.0 : 1, sy = b.scale.y > 0 ? b.scale.y / 100.0 : sx;
        double dx = e.inner.x - e.outer.x, dy = e.inner.y - e.outer.y, len = Math.hypot(dx, dy);
        Point o = new Point(e.outer.x - roi.x, e.outer.y - roi.y);
        MatOfPoint2f src = new MatOfPoint2f(new Point(ox, oy), new Point(ox + sz, oy), new Point(ox, oy - sz));
        MatOfPoint2f dst = new MatOfPoint2f(o, new Point(o.x + dx * sx, o.y + dy * sx), new Point(o.x + e.up.x * len * sy, o.y + e.up.y * len * sy));
        Mat m = Imgproc.getAffineTransform(src, dst);
        release(src, dst);
        return m;
    }

    /**
     * A brow template on each brow: anchors corner/center/hotSpot go to the brow's tail, arch and
     * head. The original brow fades toward the skin around it (inpainted) under maskAlpha by
     * 1 - blend; the template's alpha is painted in the colour at opacity.
     */
    public void applyEyebrow(long addr, long browAlpha, long maskAlpha, AnchorPoints a, byte[] table, float blend, float opacity) {
        Mat img = wrap(addr), brow = wrap(browAlpha), mask = wrap(maskAlpha);
        double[] col = colour(table);
        double area = (a.center.x - a.corner.x) * (a.hotSpot.y - a.corner.y) - (a.center.y - a.corner.y) * (a.hotSpot.x - a.corner.x);
        if (Math.abs(area) < 1) return;
        for (FaceDetector f : use(null, 0)) {
            for (int side = 0; side < 2; side++) {
                Part b = brow(f, side);
                Rect roi = box(img, b.c.x, b.c.y, 1.0 * b.w, 0.8 * b.w);
                if (roi == null) continue;
                MatOfPoint2f src = new MatOfPoint2f(new Point(a.corner.x, a.corner.y), new Point(a.center.x, a.center.y), new Point(a.hotSpot.x, a.hotSpot.y));
                MatOfPoint2f dst = new MatOfPoint2f(new Point(b.outer.x - roi.x, b.outer.y - roi.y), new Point(b.middle.x - roi.x, b.middle.y - roi.y), new Point(b.inner.x - roi.x, b.inner.y - roi.y));
                Mat m = Imgproc.getAffineTransform(src, dst), wb = new Mat(), wm = new Mat(), bin = new Mat(), filled = new Mat(), tinted = new Mat();
                Imgproc.warpAffine(brow, wb, m, roi.size(), Imgproc.INTER_LINEAR, Core.BORDER_CONSTANT, new Scalar(0));
                Imgproc.warpAffine(mask, wm, m, roi.size(), Imgproc.INTER_LINEAR, Core.BORDER_CONSTANT, new Scalar(0));
                Mat part = img.submat(roi);
                Imgproc.threshold(wm, bin, 32, 255, Imgproc.THRESH_BINARY);
                Photo.inpaint(part, bin, filled, 3, Photo.INPAINT_TELEA);
                ImageOps.blend(part, filled, wm, 1 - clamp(blend, 0, 1));
                tint(part, tinted, col, 1, 0.7);
                ImageOps.blend(part, tinted, wb, opacity);
                release(src, dst, m, wb, wm, bin, filled, tinted, part);
            }
        }
    }

    /** Lightens and smooths an ellipse under each eye. */
    public void removeEyeBag(long addr, float strength) {
        Mat img = wrap(addr);
        for (FaceDetector f : use(null, 0)) {
            for (int side = 0; side < 2; side++) {
                Part e = eye(f, side);
                Mat mask = Mat.zeros(img.size(), CvType.CV_8UC1);
                Point c = new Point(e.c.x - e.up.x * 0.5 * e.w, e.c.y - e.up.y * 0.5 * e.w);
                Imgproc.ellipse(mask, c, new Size(0.6 * e.w, 0.25 * e.w), Math.toDegrees(e.theta), 0, 360, new Scalar(255), -1);
                feather(mask, 0.12 * e.w);
                double sigma = 0.12 * e.w;
                blendEffect(img, mask, strength, (int) (0.3 * e.w), (roi, out) -> {
                    Imgproc.GaussianBlur(roi, out, new Size(0, 0), Math.max(0.8, sigma));
                    out.convertTo(out, -1, 1.0, 8);
                });
                mask.release();
            }
        }
    }

    /** Raises brightness, contrast and sharpness inside both eye outlines. */
    public void brightenEyes(long addr, float strength) {
        Mat img = wrap(addr);
        for (FaceDetector f : use(null, 0)) {
            for (int side = 0; side < 2; side++) {
                Part e = eye(f, side);
                Mat mask = polygonMask(img, e.outline, 0.1 * e.w);
                blendEffect(img, mask, strength, (int) (0.2 * e.w), (roi, out) -> {
                    roi.convertTo(out, -1, 1.15, 12);
                    details(out, 0.6);
                });
                mask.release();
            }
        }
    }

    /**
     * Skin: skin-coloured pixels (YCrCb range); with faces, only inside the face outline (jaw and
     * forehead) and outside eyes, brows and lips. Feathered.
     */
    private static Mat skinMask(Mat img, List<FaceDetector> fs) {
        Mat ycc = new Mat(), m = new Mat();
        Imgproc.cvtColor(img, ycc, Imgproc.COLOR_RGB2YCrCb);
        Core.inRange(ycc, new Scalar(0, 133, 77), new Scalar(255, 173, 127), m);
        if (!fs.isEmpty()) {
            Mat face = Mat.zeros(img.size(), CvType.CV_8UC1);
            for (FaceDetector f : fs) {
                double fh = dist(p(f, 27), p(f, 8));
                Point up = unit(p(f, 27).x - p(f, 8).x, p(f, 27).y - p(f, 8).y);
                Point[] outline = new Point[27];
                for (int i = 0; i <= 16; i++) outline[i] = p(f, i);
                for (int i = 26; i >= 17; i--) outline[17 + 26 - i] = new Point(p(f, i).x + up.x * 0.3 * fh, p(f, i).y + up.y * 0.3 * fh);
                Imgproc.fillPoly(face, Collections.singletonList(new org.opencv.core.MatOfPoint(outline)), new Scalar(255));
                int t = (int) Math.max(1, 0.04 * dist(p(f, 0), p(f, 16)));
                List<org.opencv.core.MatOfPoint> parts = Arrays.asList(new org.opencv.core.MatOfPoint(pts(f, 36, 41)),
                        new org.opencv.core.MatOfPoint(pts(f, 42, 47)), new org.opencv.core.MatOfPoint(pts(f, 17, 21)),
                        new org.opencv.core.MatOfPoint(pts(f, 22, 26)), new org.opencv.core.MatOfPoint(pts(f, 48, 59)));
                Imgproc.fillPoly(face, parts, new Scalar(0));
                Imgproc.polylines(face, parts, true, new Scalar(0), t);
            }
            Core.bitwise_and(m, face, m);
            face.release();
        }
        feather(m, Math.max(1, Math.min(img.cols(), img.rows()) / 200.0));
        ycc.release();
        return m;
    }

    /** Writes the skin mask (0-255) into the caller's 8-bit Mat. The strength doesn't change the mask. */
    public void detectSkinMask(long img, long out, float strength) {
        Mat m = skinMask(wrap(img), use(null, 0));
        m.copyTo(wrap(out));
        m.release();
    }

    public void applySkinEffect(long addr, byte[] colour, float amount, float strength) {
        Mat img = wrap(addr), m = skinMask(img, use(null, 0));
        skinEffect(img, m, colour, amount, strength);
        m.release();
    }

    /** Keeps a copy of the user's painted skin mask for applySkinEffectMasked. */
    public void setSkinMask(long alpha) {
        if (userSkin != null) userSkin.release();
        userSkin = wrap(alpha).clone();
    }

    public void applySkinEffectMasked(long addr, byte[] colour, float amount, float strength) {
        Mat img = wrap(addr);
        if (userSkin == null) return;
        Mat m = userSkin;
        if (!m.size().equals(img.size())) {
            m = new Mat();
            Imgproc.resize(userSkin, m, img.size());
        }
        skinEffect(img, m, colour, amount, strength);
        if (m != userSkin) m.release();
    }

    /** Edge-preserving smoothing through the mask at strength, tinted toward the colour by amount. */
    private static void skinEffect(Mat img, Mat mask, byte[] table, float amount, float strength) {
        double[] col = colour(table);
        blendEffect(img, mask, strength, 4, (roi, out) -> {
            Mat s = smoothed(roi);
            tint(s, out, col, amount, 0.3 * amount);
            s.release();
        });
    }

    /** Teeth: the lighter pixels inside each inner mouth (60-67). */
    private static Mat teethMask(Mat img, List<FaceDetector> fs) {
        Mat m = Mat.zeros(img.size(), CvType.CV_8UC1);
        if (fs.isEmpty()) return m;
        Mat lab = new Mat(), l = new Mat();
        Imgproc.cvtColor(img, lab, Imgproc.COLOR_RGB2Lab);
        Core.extractChannel(lab, l, 0);
        for (FaceDetector f : fs) {
            Mat mouth = polygonMask(img, pts(f, 60, 67), 0), light = new Mat();
            double mean = Core.mean(l, mouth).val[0];
            Imgproc.threshold(l, light, mean * 0.9, 255, Imgproc.THRESH_BINARY);
            Core.bitwise_and(light, mouth, light);
            Core.bitwise_or(m, light, m);
            release(mouth, light);
        }
        feather(m, 1.5);
        release(lab, l);
        return m;
    }

    /** Finds the teeth on this image and keeps their mask for whitenTeeth. */
    public void analyzeTeeth(long rgb, long rgbClone) {
        if (teeth != null) teeth.release();
        teeth = teethMask(wrap(rgb), use(null, 0));
    }

    /** Whitens the teeth (less yellow, lighter) at scale 0..1. */
    public void whitenTeeth(long addr, float scale) {
        Mat img = wrap(addr);
        boolean kept = teeth != null && teeth.size().equals(img.size());
        Mat m = kept ? teeth : teethMask(img, use(null, 0));
        blendEffect(img, m, 1, 2, (roi, out) -> whiten(roi, out, scale));
        if (!kept) m.release();
    }

    // ---------------------------------------------------------------- magic and filters

    /** Keeps the face's skin and teeth masks for applyMagic. */
    public void analyzeFace(long rgb, long colour) {
        Mat c = wrap(colour);
        release(magicSkin, teeth);
        magicSkin = skinMask(c, use(null, 0));
        teeth = teethMask(c, use(null, 0));
    }

    /** Keeps the smoothed source for applyMagic, so strength changes don't smooth again. */
    public void prepareSource(long src) {
        release(magicSmooth);
        magicSmooth = smoothed(wrap(src));
    }

    /**
     * One-tap beautify; enabled[i] turns on, in order: 0 skin smoothing, 1 skin brightening,
     * 2 eye-bag removal, 3 eye brightening, 4 teeth whitening, 5 face slimming, 6 eye enlarging.
     */
    public void applyMagic(long addr, boolean[] enabled, float strength) {
        Mat img = wrap(addr);
        double k = clamp(strength, 0, 1);
        boolean[] on = enabled != null ? enabled : new boolean[]{true, true, true, true, true, true, true};
        boolean[] e = Arrays.copyOf(on, 7);
        if (e[0] || e[1]) {
            boolean keptSkin = magicSkin != null && magicSkin.size().equals(img.size());
            Mat skin = keptSkin ? magicSkin : skinMask(img, use(null, 0));
            if (e[0]) {
                boolean keptSmooth = magicSmooth != null && magicSmooth.size().equals(img.size());
                Mat sm = keptSmooth ? magicSmooth : smoothed(img);
                blend(img, sm, skin, k);
                if (!keptSmooth) sm.release();
            }
            if (e[1]) blendEffect(img, skin, 0.6 * k, 0, (roi, out) -> roi.convertTo(out, -1, 1.08, 10));
            if (!keptSkin) skin.release();
        }
        if (e[2]) removeEyeBag(addr, (float) k);
        if (e[3]) brightenEyes(addr, (float) (0.7 * k));
        if (e[4]) whitenTeeth(addr, (float) k);
        if (e[5]) slimFace(addr, (float) (0.3 * k), (float) (0.5 * k));
        if (e[6]) applyEyeScale(addr, (float) (0.4 * k));
    }

    /** Edge-preserving smoothing of the whole image. */
    public void smooth(long img) {
        ImageOps.smooth(wrap(img), 1);
    }

    public void smooth(long img, float scale) {
        ImageOps.smooth(wrap(img), scale);
    }

    /** Detail (sharpness) boost of the whole image. */
    public void detailsFilter(long img) {
        details(wrap(img), 1);
    }

    public void detailsFilter(long img, float scale) {
        details(wrap(img), scale);
    }
}
