package com.selfix.MakeupEngine;

import static org.junit.Assert.assertEquals;

import com.selfix.FaceDetectEngine.FaceDetector;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/** The drawn test face that the tool and editor tests share, found by the engine as the editor finds faces. */
public class DrawnFace {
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
}
