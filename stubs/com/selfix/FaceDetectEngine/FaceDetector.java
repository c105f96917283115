// Stand-in for the native face-detection engine's per-face record (com.selfix.FaceDetectEngine),
// which no registry serves. Written from its callers: one detected face with its bounds, its 68
// landmarks (iBUG layout: jaw 0-16, brows 17-26, nose 27-35, eyes 36-47, mouth 48-67) and the two
// pupils, all in image pixels. The detector that fills it is com.selfix.MakeupEngine.MakeupEngine.
package com.selfix.FaceDetectEngine;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;

public class FaceDetector {
    public static final int LANDMARK_COUNT = 68;

    public final Face face = new Face();

    /** One face: bounds, landmarks and pupils (0 = the face's right eye 36-41, 1 = left eye 42-47). */
    public static class Face {
        public final Rect bounds = new Rect();
        public final PointF[] points = new PointF[LANDMARK_COUNT];
        public final Point[] pupils = new Point[2];

        Face() {
            for (int i = 0; i < points.length; i++) points[i] = new PointF();
            for (int i = 0; i < pupils.length; i++) pupils[i] = new Point();
        }
    }

    /** Clears the record: empty bounds, every point at the origin. */
    public void init() {
        face.bounds.setEmpty();
        for (PointF p : face.points) p.set(0, 0);
        for (Point p : face.pupils) p.set(0, 0);
    }

    public void copyFrom(FaceDetector other) {
        face.bounds.set(other.face.bounds);
        for (int i = 0; i < LANDMARK_COUNT; i++) face.points[i].set(other.face.points[i]);
        for (int i = 0; i < 2; i++) face.pupils[i].set(other.face.pupils[i].x, other.face.pupils[i].y);
    }
}
