package com.selfie.fix.engine.JniTools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class JniToolsTest {
    static {
        nu.pattern.OpenCV.loadLocally();
    }

    @Test
    public void radialBlurKeepsTheInnerCircleSharpAndBlursOutside() {
        Mat src = new Mat(200, 200, CvType.CV_8UC3, new Scalar(20, 20, 20));
        for (int x = 0; x < 200; x += 8) Imgproc.line(src, new Point(x, 0), new Point(x, 199), new Scalar(240, 240, 240), 2);
        Mat blurred = new Mat(), dst = src.clone();
        Imgproc.blur(src, blurred, new Size(15, 15));
        JniTools.blurFilter(src.getNativeObjAddr(), dst.getNativeObjAddr(), blurred.getNativeObjAddr(), 100, 100, 30, 60);
        for (int[] p : new int[][]{{100, 100}, {100, 120}, {80, 100}})
            assertArrayEquals(src.get(p[1], p[0]), dst.get(p[1], p[0]), 0);
        for (int[] p : new int[][]{{5, 5}, {190, 100}, {100, 170}})
            assertArrayEquals(blurred.get(p[1], p[0]), dst.get(p[1], p[0]), 0);
        // half way between the radii, half of each
        double mixed = dst.get(100, 145)[0], s = src.get(100, 145)[0], b = blurred.get(100, 145)[0];
        assertTrue(Math.abs(mixed - (s + b) / 2) <= 1.5);
    }
}
