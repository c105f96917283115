/*
 * The icon id is fixed at construction, while the holder is attached later through setViewHolder.
 * getTabTitles is static and needs no instance: it switches on the effect's ordinal, looks up both
 * strings through the given Context, and returns a fresh list on each call.
 */
package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model;

import android.content.Context;

import java.util.ArrayList;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder.IconViewHolder;

/**
 * Holds a tab's icon and the holder attached to it; getTabTitles builds the tab labels for an
 * effect.
 */
public class BeautyTabItem
{
    private int iconRes;
    /**
     * Each setViewHolder call replaces the previous holder, and null may be stored.
     */
    private IconViewHolder viewHolder;

    /**
     * Only iconRes is kept; name and effectType are accepted but not stored.
     */
    public BeautyTabItem(int iconRes, String name, EffectType effectType)
    {
    this.iconRes=iconRes;
    }

    public void setViewHolder(IconViewHolder viewHolder)
    {
        this.viewHolder = viewHolder;
    }

    public int getIconRes()
    {
        return iconRes;
    }

    /**
     * Returns null until setViewHolder has been called.
     */
    public IconViewHolder getViewHolder()
    {
        return viewHolder;
    }

    /**
     * Returns two titles for the listed effects and an empty list for any other effect kind.
     */
    public static ArrayList<String> getTabTitles(Context context, EffectType effectType)
    {
        // Each case adds exactly two strings, tab1 before tab2, so a non-empty result always has
        // size 2 with the first title at index 0.
        ArrayList<String> list = new ArrayList<>();
        // Cases are ordinals of EffectType.
        switch (effectType.ordinal())
        {
            case 4:
                list.add(context.getString(R.string.blemish_tab1));
                list.add(context.getString(R.string.blemish_tab2));
                break;

            case 6:
                list.add(context.getString(R.string.blur_tab1));
                list.add(context.getString(R.string.blur_tab2));
                break;

            // Five effect kinds share the generic auto/manual pair; for example, ordinal 12 falls
            // through to here and gets str_auto, then str_manual.
            case 0:
            case 1:
            case 12:
            case 3:
            case 21:
                list.add(context.getString(R.string.str_auto));
                list.add(context.getString(R.string.str_manual));
                break;

            case 9:
                list.add(context.getString(R.string.lip_color_tab1));
                list.add(context.getString(R.string.lip_color_tab2));
                break;

            case 10:
                list.add(context.getString(R.string.eye_color_tab1));
                list.add(context.getString(R.string.eye_color_tab2));
                break;

            case 16:
                list.add(context.getString(R.string.eye_liner_tab1));
                list.add(context.getString(R.string.eye_liner_tab2));
                break;

            case 19:
                list.add(context.getString(R.string.eye_shadow_tab1));
                list.add(context.getString(R.string.eye_shadow_tab2));
                break;

            case 18:
                list.add(context.getString(R.string.eye_brow_tab1));
                list.add(context.getString(R.string.eye_brow_tab2));
                break;

            case 15:
                list.add(context.getString(R.string.eye_lash_tab1));
                list.add(context.getString(R.string.eye_lash_tab2));
                break;
            case 28:
                list.add(context.getString(R.string.eye_sticker_tab1));
                list.add(context.getString(R.string.eye_sticker_tab2));
                break;
        }
        // An ordinal that matches no case, such as 2, skips every add and returns the empty list.
        return list;
    }
}
