package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model;

/**
 * A crop, rotate or mirror option; the ratio ("w:h") is null for rotate and mirror items.
 */
public class CropItem {
    private final String title;
    private final String ratio;
    private final int iconRes;

    /**
     * Nothing is checked. The ratio is kept as raw "w:h" text or null.
     */
    public CropItem(String title, String ratio, int iconRes) {
        this.title = title;
        this.ratio = ratio;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getRatio() {
        return ratio;
    }

    public int getIconRes() {
        return iconRes;
    }
}
