/*
 * Callback that receives a Rect each time a region changes.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

import android.graphics.Rect;

public interface RegionListener {
    void onRegionChanged(Rect newRegion);
}
