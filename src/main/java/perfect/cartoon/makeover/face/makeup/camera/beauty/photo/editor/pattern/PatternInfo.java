/*
 * Describes one pattern as a guid, a thumbnail name, a default color and an ordered list of
 * MaskInfo entries. The strings start empty and the list starts empty rather than null, so
 * toString works on a fresh instance. setMaskInfoList refills the existing list with new MaskInfo
 * objects built from the given ones.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern;

import java.util.ArrayList;

public class PatternInfo {
    private String guid = "";
    private String thumbnail = "";
    private int defaultColor = 0;
    /**
     * The same list object is kept for the life of the instance and refilled in place. A list
     * obtained from getMaskInfoList therefore sees later setMaskInfoList calls, and any change
     * made through it alters this pattern.
     */
    private ArrayList<MaskInfo> maskInfoList = new ArrayList<>();

    public void setGuid(String guid) { this.guid = guid; }
    public ArrayList<MaskInfo> getMaskInfoList() { return this.maskInfoList; }
    public String getThumbnail() { return this.thumbnail; }

    @Override
    public String toString() {
        // Masks print in Object's default form, as MaskInfo does not override toString.
        return "PatternInfo{" +
                "guid='" + guid + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", maskInfoList=" + maskInfoList +
                ", defaultColor=" + defaultColor +
                '}';
    }

    public void setDefaultColor(int value) { this.defaultColor = value; }
    public void setThumbnail(String img) { this.thumbnail = img; }
    public int getDefaultColor() { return this.defaultColor; }

    // 浅拷贝：逐项新建 MaskInfo，其中的 Point 与 String 对象仍共享
    public void setMaskInfoList(ArrayList<MaskInfo> infoList) {
        if (this.maskInfoList != null)
            this.maskInfoList.clear();

        // An empty list leaves the pattern with no masks; a null list throws NullPointerException
        // after the old masks have already been cleared.
        for (int i = 0; i < infoList.size(); i++) {
            MaskInfo maskInfo = new MaskInfo();
            maskInfo.setSizePoint(infoList.get(i).getSizePoint());
            maskInfo.setScalePoint(infoList.get(i).getScalePoint());
            maskInfo.setOffsetPoint(infoList.get(i).getOffsetPoint());
            maskInfo.setOriginPoint(infoList.get(i).getOriginPoint());
            maskInfo.setMaskPath(infoList.get(i).getMaskPath());
            // Fields with no getter are read directly, which relies on both classes sharing a
            // package.
            maskInfo.setThumbName(infoList.get(i).thumbName);
            maskInfo.setMaskName(infoList.get(i).getMaskName());
            maskInfo.setMaskId(infoList.get(i).getMaskId());
            maskInfo.setCornerPoint(infoList.get(i).getCornerPoint());
            maskInfo.setCenterPoint(infoList.get(i).getCenterPoint());
            maskInfo.setHotPoint(infoList.get(i).getHotPoint());
            maskInfo.setAnchorPoint(infoList.get(i).anchorPoint);
            maskInfo.setEndPoint(infoList.get(i).endPoint);
            maskInfo.setPivotPoint(infoList.get(i).pivotPoint);
            maskInfo.setStartPoint(infoList.get(i).startPoint);
            maskInfo.setHandlePoint(infoList.get(i).handlePoint);
            maskInfo.setControlPoint(infoList.get(i).controlPoint);
            maskInfo.setIconUrl(infoList.get(i).iconUrl);
            maskInfo.setRotatePoint(infoList.get(i).rotatePoint);
            maskInfo.setFlipPoint(infoList.get(i).flipPoint);
            maskInfo.setLayerIndex(infoList.get(i).layerIndex);

            this.maskInfoList.add(maskInfo);
        }
    }
}
