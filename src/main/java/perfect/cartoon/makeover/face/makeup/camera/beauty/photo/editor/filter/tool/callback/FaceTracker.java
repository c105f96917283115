/*
 * Lets a component be switched for face use and receive landmark points of a stated type.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.tool.callback;

import android.graphics.PointF;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.App;

public interface FaceTracker {
    void setFaceEnabled(boolean enabled);
    void setLandmarks(PointF[] pts);
    App.LandmarkType getLandmarkType();
}
