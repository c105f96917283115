/*
 * Holds the data for one mask of a pattern: names, id, file path, icon URL, a set of named Points
 * and a layer index, with plain setters and getters that store and return objects as given.
 * Several fields have a setter but no getter, such as thumbName, rotatePoint, flipPoint and
 * layerIndex. Because every field is package-private, classes in this package read them directly,
 * which is how PatternInfo copies a mask.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern;

import android.graphics.Point;

public class MaskInfo {
    String maskName;
    String thumbName;
    String maskId;
    String maskPath;
    String iconUrl;
    /**
     * Each Point is kept by reference, so later changes to a Point passed to a setter show up in
     * this mask and in any copy that shares it.
     */
    Point originPoint;
    Point sizePoint;
    Point offsetPoint;
    Point scalePoint;
    Point rotatePoint;
    Point flipPoint;
    Point cornerPoint;
    Point centerPoint;
    Point hotPoint;

    Point startPoint;
    Point endPoint;
    Point controlPoint;

    Point anchorPoint;
    Point pivotPoint;
    Point handlePoint;

    /**
     * Stays 0 unless setLayerIndex is called.
     */
    int layerIndex;

    public void setMaskId(String id) { this.maskId = id; }
    public void setMaskName(String name) { this.maskName = name; }
    public void setThumbName(String thumb) {this.thumbName = thumb; }

    public String getMaskId() { return this.maskId; }
    public Point getOriginPoint() { return this.originPoint; }
    public Point getSizePoint() { return this.sizePoint; }
    public Point getOffsetPoint() { return this.offsetPoint; }
    public Point getScalePoint() { return this.scalePoint; }
    public String getMaskName() {return this.maskName; }

    public void setOriginPoint(Point p) { this.originPoint = p; }
    public void setSizePoint(Point p) { this.sizePoint = p; }
    public void setOffsetPoint(Point p) { this.offsetPoint = p; }
    public void setScalePoint(Point p) { this.scalePoint = p; }
    public void setRotatePoint(Point p) { this.rotatePoint = p; }
    public void setFlipPoint(Point p) { this.flipPoint = p; }
    public Point getCornerPoint() { return cornerPoint; }
    public Point getCenterPoint() { return centerPoint; }
    public Point getHotPoint() {
        return hotPoint;
    }

    public void setStartPoint(Point p) { this.startPoint = p; }
    public void setMaskPath(String path) { this.maskPath = path; }
    public void setControlPoint(Point p) { this.controlPoint = p; }
    public void setCornerPoint(Point p) { this.cornerPoint = p; }
    public void setCenterPoint(Point p) { this.centerPoint = p; }
    public void setHotPoint(Point p) { this.hotPoint = p; }

    public String getIconUrl() { return this.iconUrl; }
    public String getMaskPath() { return this.maskPath; }
    public void setAnchorPoint(Point p) {this.anchorPoint = p; }
    public void setEndPoint(Point p) {this.endPoint = p; }
    public void setPivotPoint(Point p) {this.pivotPoint = p; }
    public void setIconUrl(String url) { this.iconUrl = url; }
    public void setHandlePoint(Point p) { this.handlePoint = p; }
    public void setLayerIndex(int value) { this.layerIndex = value; }
}
