package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model;

import android.graphics.Bitmap;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder.IconOutlineViewHolder;

/**
 * A bitmap swatch of an item strip; remembers the holder it was last bound to, for outline updates.
 */
public class ImageItem {
    private final Bitmap bitmap;
    private IconOutlineViewHolder viewHolder;

    /**
     * Name and effect type are accepted but not kept.
     */
    public ImageItem(Bitmap bitmap, String name, EffectType type) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The holder stays until the next bind, even if it has since been recycled for another item.
     */
    public void bind(IconOutlineViewHolder holder) {
        this.viewHolder = holder;
    }

    public IconOutlineViewHolder getViewHolder() {
        return viewHolder;
    }
}
