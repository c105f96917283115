package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.model;

import android.content.Context;

import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.R;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter.EffectType;
import perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.gui.holder.FooterViewHolder;

/**
 * One editor tool: label, icon, help video (-1 = none) and effect type; remembers the footer
 * holder it was last bound to.
 */
public class EditSession {
    public EffectType effectType;
    private final String label;
    private final int iconRes;
    private final int helpVideoResId;
    private FooterViewHolder viewHolder;

    public EditSession(String label, int iconRes, int helpVideoResId, EffectType effectType) {
        this.label = label;
        this.iconRes = iconRes;
        this.helpVideoResId = helpVideoResId;
        this.effectType = effectType;
    }

    /**
     * The session of a tool opened on its own screen (only crop has one, with its help video).
     */
    public static EditSession create(Context context, EffectType type) {
        if (type == EffectType.CROP) {
            return new EditSession(context.getString(R.string.crop), R.drawable.icon_crop, R.raw.help_crop, type);
        }
        // Other types are labelled with their enum name, have icon 0 and help video -1. Icon 0
        // matches no case in isDisabled.
        return new EditSession(type.name(), 0, -1, type);
    }

    public String getLabel() {
        return label;
    }

    /**
     * getName, getType and getToolTitle all return the label, so two tools sharing a label cannot
     * be told apart.
     */
    public String getName() {
        return label;
    }

    /**
     * The adjust tools are told apart by their label.
     */
    public String getType() {
        return label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getToolIcon() {
        return iconRes;
    }

    public String getToolTitle() {
        return label;
    }

    public int getHelpVideoResId() {
        return helpVideoResId;
    }

    /**
     * Each bind replaces the holder kept from the last one.
     */
    public void bind(FooterViewHolder holder) {
        this.viewHolder = holder;
    }

    public FooterViewHolder getViewHolder() {
        return viewHolder;
    }

    /**
     * Tools that work on a detected face; they are greyed out when no face was found.
     */
    public boolean isDisabled() {
        // Face tools are recognised by icon only, so a face tool given another icon is not greyed
        // out. These cases need final R constants.
        switch (iconRes) {
            case R.drawable.icon_magic:
            case R.drawable.icon_face_reshape:
            case R.drawable.icon_nose:
            case R.drawable.icon_slim:
            case R.drawable.icon_eye_scale:
            case R.drawable.icon_eye:
            case R.drawable.icon_eye_color:
            case R.drawable.icon_eyebrighten:
            case R.drawable.icon_eyebag:
            case R.drawable.icon_eyeshadow:
            case R.drawable.icon_eyelid:
            case R.drawable.icon_eyeliner:
            case R.drawable.icon_eyelash:
            case R.drawable.icon_eyebrow_reshape:
            case R.drawable.icon_eyebrow:
            case R.drawable.icon_lips_reshape:
            case R.drawable.icon_lip_color:
            case R.drawable.icon_skin_tone:
                return true;
            default:
                return false;
        }
    }
}
