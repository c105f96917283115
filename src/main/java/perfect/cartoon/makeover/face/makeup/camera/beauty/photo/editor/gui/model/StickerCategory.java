package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model;

/**
 * A sticker category: its name (also its title) and the path of its icon.
 */
public class StickerCategory {
    private String name;
    private String icon;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }
}
