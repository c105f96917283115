/*
 * Holds one sticker's image path; setPath stores it, and getImage and getId both return it.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model;

/**
 * One sticker: the path of its image.
 */
public class Sticker {
    private String image;

    public void setPath(String path) {
        this.image = path;
    }

    public String getImage() {
        return image;
    }

    public String getId() {
        return image;
    }

    @Override
    public String toString() {
        return "Sticker{" + image + "}";
    }
}
