package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model;

import android.graphics.Bitmap;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder.TextureViewHolder;

/**
 * An icon with a title in a texture strip; remembers the holder it was last bound to.
 */
public class TextButtonItem {
    private final Bitmap icon;
    private final String title;
    private TextureViewHolder viewHolder;

    /**
     * The last two arguments (name and effect type) are accepted but not kept.
     */
    public TextButtonItem(Bitmap icon, String title, String name, EffectType type) {
        this.icon = icon;
        this.title = title;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setViewHolder(TextureViewHolder viewHolder) {
        this.viewHolder = viewHolder;
    }

    public TextureViewHolder getViewHolder() {
        return viewHolder;
    }
}
