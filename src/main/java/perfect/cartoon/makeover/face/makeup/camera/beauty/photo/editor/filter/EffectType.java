package perfect.cartoon.makeover.face.makeup.camera.beauty.photo.editor.filter;

/**
 * The editor's tools. BeautyTabItem.getTabTitles switches on the ordinals, so the order is fixed:
 * 0, 1, 3, 12, 21 are the tools with auto and manual tabs, 4 BLEMISH, 6 BLUR, 9 LIP_COLOR,
 * 10 EYE_COLOR, 15 EYE_LASH, 16 EYE_LINER, 18 EYE_BROW, 19 EYE_SHADOW, 28 STICKER.
 */
public enum EffectType {
    /**
     * Constants may only be added after TEMPERATURE. Inserting or reordering shifts the ordinals
     * that the tab titles depend on.
     */
    SMOOTH,
    DETAILS_FILTER,
    MAGIC,
    TEETH_WHITENING_MANUAL,
    BLEMISH,
    CROP,
    BLUR,
    RESHAPE,
    SLIM,
    LIP_COLOR,
    EYE_COLOR,
    EYE_BRIGHTEN,
    FACE_SKIN,
    EYE_BAG,
    EYE_DOUBLE_LID,
    EYE_LASH,
    EYE_LINER,
    EYEBROW_RESHAPE,
    EYE_BROW,
    EYE_SHADOW,
    EYE_SCALE,
    EYE_RED,
    EYE,
    NOSE,
    LIPS,
    BRIGHTNESS,
    CONTRAST,
    SATURATION,
    STICKER,
    HIGHLIGHTS,
    SHADOW,
    VIGNETTE,
    GRAIN,
    TEMPERATURE
}
