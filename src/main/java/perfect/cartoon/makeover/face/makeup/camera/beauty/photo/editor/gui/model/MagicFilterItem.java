package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder.DotViewHolder;

/**
 * One toggle of the magic filter bar; the dot shows while it is selected.
 */
public class MagicFilterItem {
    /**
     * Anyone can flip this field. Nothing here redraws the dot when it changes.
     */
    public boolean selected;
    private final String title;
    private final int iconRes;
    private DotViewHolder viewHolder;

    public MagicFilterItem(String title, int iconRes) {
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setViewHolder(DotViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }
}
