package com.selfix.MakeupEngine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.selfix.FaceDetectEngine.FaceDetector;

import org.junit.Test;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class MakeupEngineTest {
    static {
        nu.pattern.OpenCV.loadLocally();
    }

    /** A drawn frontal face: skin ellipse, eyes with irises, brows, nose line, red mouth. */
    public static Mat drawnFace() {
        Mat m = new Mat(320, 320, CvType.CV_8UC3, new Scalar(90, 110, 140));
        Imgproc.ellipse(m, new Point(160, 165), new Size(85, 110), 0, 0, 360, new Scalar(225, 180, 150), -1);
        for (int s : new int[]{-1, 1}) {
            Imgproc.ellipse(m, new Point(160 + s * 36, 140), new Size(20, 9), 0, 0, 360, new Scalar(245, 245, 245), -1);
            Imgproc.circle(m, new Point(160 + s * 36, 140), 8, new Scalar(50, 35, 25), -1);
            Imgproc.ellipse(m, new Point(160 + s * 36, 118), new Size(24, 6), 0, 180, 360, new Scalar(70, 45, 30), 5);
        }
        Imgproc.line(m, new Point(160, 145), new Point(154, 190), new Scalar(180, 130, 105), 4);
        Imgproc.ellipse(m, new Point(160, 225), new Size(32, 11), 0, 0, 360, new Scalar(180, 70, 80), -1);
        Imgproc.line(m, new Point(130, 225), new Point(190, 225), new Scalar(110, 40, 50), 2);
        Imgproc.GaussianBlur(m, m, new Size(0, 0), 2);
        return m;
    }

    /** Detects the drawn face and hands it to the engine the way the editor does (detect, then init). */
    public static FaceDetector found(MakeupEngine engine, Mat img) {
        FaceDetector[] faces = new FaceDetector[10];
        for (int i = 0; i < faces.length; i++) {
            faces[i] = new FaceDetector();
            faces[i].init();
        }
        assertEquals(1, engine.detect(img.getNativeObjAddr(), faces));
        engine.init(img.getNativeObjAddr(), faces, 1, 0, false);
        return faces[0];
    }

    @Test
    public void drawnFaceIsFoundAndItsLandmarksFallInsideIt() {
        Mat img = drawnFace();
        FaceDetector f = found(new MakeupEngine(), img);
        android.graphics.Rect r = f.face.bounds;
        assertTrue(r.contains(160, 165));
        for (PointF p : f.face.points) assertTrue(p.toString(), r.contains((int) p.x, (int) p.y));
        // the pupils land near the drawn eyes, the mouth points near the drawn mouth
        assertTrue(Math.abs(f.face.pupils[0].x - 124) < r.width() / 10 && Math.abs(f.face.pupils[0].y - 140) < r.width() / 10);
        assertTrue(Math.abs(f.face.pupils[1].x - 196) < r.width() / 10 && Math.abs(f.face.pupils[1].y - 140) < r.width() / 10);
        assertTrue(Math.abs(f.face.points[57].y - 236) < r.height() / 10);
    }

    @Test
    public void imageWithoutFaceGivesNone() {
        Mat img = new Mat(320, 320, CvType.CV_8UC3, new Scalar(90, 110, 140));
        Imgproc.rectangle(img, new Point(40, 60), new Point(200, 120), new Scalar(200, 60, 60), -1);
        Imgproc.circle(img, new Point(240, 240), 50, new Scalar(30, 160, 60), -1);
        FaceDetector[] faces = {new FaceDetector()};
        assertEquals(0, new MakeupEngine().detect(img.getNativeObjAddr(), faces));
    }

    @Test
    public void missingCascadeIsReported() {
        System.setProperty(MakeupEngine.CASCADE_PROPERTY, "/nonexistent/cascade.xml");
        try {
            Mat img = drawnFace();
            assertThrows(IllegalStateException.class, () -> new MakeupEngine().detect(img.getNativeObjAddr(), new FaceDetector[1]));
        } finally {
            System.clearProperty(MakeupEngine.CASCADE_PROPERTY);
        }
    }

    /** Count of pixels that differ, inside and outside a rect. */
    private static int[] changed(Mat a, Mat b, org.opencv.core.Rect region) {
        Mat d = new Mat(), g = new Mat();
        Core.absdiff(a, b, d);
        Imgproc.cvtColor(d, g, Imgproc.COLOR_RGB2GRAY);
        Imgproc.threshold(g, g, 2, 255, Imgproc.THRESH_BINARY);
        int all = Core.countNonZero(g), in = Core.countNonZero(g.submat(region));
        return new int[]{in, all - in};
    }

    @Test
    public void eyeWarpMovesPixelsAroundTheEyesOnlyAndLeavesTheCallersMatAlive() {
        Mat img = drawnFace();
        MakeupEngine engine = new MakeupEngine();
        FaceDetector f = found(engine, img);
        Mat before = img.clone();
        engine.applyEyeSize(img.getNativeObjAddr(), 1f);
        // the warp's view of the Mat must not free it: collect and finalize, then use the Mat again
        System.gc();
        System.runFinalization();
        float eyeW = f.face.points[39].x - f.face.points[36].x;
        int x0 = (int) (f.face.points[36].x - eyeW), x1 = (int) (f.face.points[45].x + eyeW);
        int y0 = (int) (f.face.points[37].y - eyeW), y1 = (int) (f.face.points[41].y + eyeW);
        int[] c = changed(before, img, new org.opencv.core.Rect(x0, y0, x1 - x0, y1 - y0));
        assertTrue("pixels changed at the eyes: " + c[0], c[0] > 200);
        assertEquals("pixels changed away from the eyes", 0, c[1]);
    }

    @Test
    public void lipColourRecoloursTheLipsOnly() {
        Mat img = drawnFace();
        MakeupEngine engine = new MakeupEngine();
        FaceDetector f = found(engine, img);
        Mat before = img.clone();
        engine.applyLipColor(img.getNativeObjAddr(), new byte[]{(byte) 40, (byte) 60, (byte) 220}, 0.3f, 1f, false);
        PointF l = f.face.points[48], r = f.face.points[54];
        int margin = (int) ((r.x - l.x) * 0.25);
        int y0 = (int) f.face.points[50].y - margin, y1 = (int) f.face.points[57].y + margin;
        org.opencv.core.Rect lips = new org.opencv.core.Rect((int) l.x - margin, y0, (int) (r.x - l.x) + 2 * margin, y1 - y0);
        int[] c = changed(before, img, lips);
        assertTrue("pixels changed on the lips: " + c[0], c[0] > 300);
        assertEquals("pixels changed away from the lips", 0, c[1]);
        // the lip centre turned toward the blue colour
        double[] was = before.get((int) f.face.points[57].y - 4, 160), now = img.get((int) f.face.points[57].y - 4, 160);
        assertTrue(now[2] - now[0] > was[2] - was[0] + 40);
    }

    private static org.opencv.core.Rect changedBox(Mat a, Mat b) {
        Mat d = new Mat(), g = new Mat();
        Core.absdiff(a, b, d);
        Imgproc.cvtColor(d, g, Imgproc.COLOR_RGB2GRAY);
        Imgproc.threshold(g, g, 2, 255, Imgproc.THRESH_BINARY);
        return Imgproc.boundingRect(g);
    }

    @Test
    public void facesGivenToInitFollowTheImageTurnedClockwise() {
        Mat img = drawnFace();
        MakeupEngine engine = new MakeupEngine();
        FaceDetector f = found(engine, img);
        byte[] blue = {(byte) 40, (byte) 60, (byte) 220};
        Mat upright = img.clone();
        engine.applyLipColor(upright.getNativeObjAddr(), blue, 0.3f, 1f, false);
        Mat expected = new Mat();
        Core.rotate(upright, expected, Core.ROTATE_90_CLOCKWISE);

        Mat turned = new Mat();
        Core.rotate(img, turned, Core.ROTATE_90_CLOCKWISE);
        Mat before = turned.clone();
        engine.init(turned.getNativeObjAddr(), new FaceDetector[]{f}, 1, 90, false);
        engine.applyLipColor(turned.getNativeObjAddr(), blue, 0.3f, 1f, false);

        org.opencv.core.Rect want = changedBox(before, expected), got = changedBox(before, turned);
        assertTrue(want.area() > 300);
        assertTrue(want + " vs " + got, Math.abs(want.x - got.x) <= 3 && Math.abs(want.y - got.y) <= 3
                && Math.abs(want.width - got.width) <= 3 && Math.abs(want.height - got.height) <= 3);
    }
}
