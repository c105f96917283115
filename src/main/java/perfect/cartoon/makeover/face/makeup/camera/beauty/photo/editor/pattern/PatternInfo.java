package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.pattern;

import java.util.ArrayList;

public class PatternInfo {
    private String guid = "";
    private String thumbnail = "";
    private int defaultColor = 0;
    private ArrayList<MaskInfo> maskInfoList = new ArrayList<>();

    public void setGuid(String guid) { this.guid = guid; }
    public ArrayList<MaskInfo> getMaskInfoList() { return this.maskInfoList; }
    public String getThumbnail() { return this.thumbnail; }

    @Override
    public String toString() {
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
    public void setMaskInfoList(ArrayList<MaskInfo> mInfoList) {
        if (this.maskInfoList != null)
            this.maskInfoList.clear();

        for (int i = 0; i < mInfoList.size(); i++) {
            MaskInfo maskInfo = new MaskInfo();
            maskInfo.setSizePoint(mInfoList.get(i).getSizePoint());
            maskInfo.setScalePoint(mInfoList.get(i).getScalePoint());
            maskInfo.setOffsetPoint(mInfoList.get(i).getOffsetPoint());
            maskInfo.setOriginPoint(mInfoList.get(i).getOriginPoint());
            maskInfo.setMaskPath(mInfoList.get(i).getMaskPath());
            maskInfo.setThumbName(mInfoList.get(i).thumbName);
            maskInfo.setMaskName(mInfoList.get(i).getMaskName());
            maskInfo.setMaskId(mInfoList.get(i).getMaskId());
            maskInfo.setCornerPoint(mInfoList.get(i).getCornerPoint());
            maskInfo.setCenterPoint(mInfoList.get(i).getCenterPoint());
            maskInfo.setHotPoint(mInfoList.get(i).getHotPoint());
            maskInfo.setAnchorPoint(mInfoList.get(i).anchorPoint);
            maskInfo.setEndPoint(mInfoList.get(i).endPoint);
            maskInfo.setPivotPoint(mInfoList.get(i).pivotPoint);
            maskInfo.setStartPoint(mInfoList.get(i).startPoint);
            maskInfo.setHandlePoint(mInfoList.get(i).handlePoint);
            maskInfo.setControlPoint(mInfoList.get(i).controlPoint);
            maskInfo.setIconUrl(mInfoList.get(i).iconUrl);
            maskInfo.setRotatePoint(mInfoList.get(i).rotatePoint);
            maskInfo.setFlipPoint(mInfoList.get(i).flipPoint);
            maskInfo.setLayerIndex(mInfoList.get(i).layerIndex);

            this.maskInfoList.add(maskInfo);
        }
    }
}
