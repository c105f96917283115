package com.github.johnpersano.supertoasts.library;

/**
 * Stand-in for the SuperToasts library, which no registry serves: the look of a toast.
 * Only the values the app passes are named here.
 */
public class Style {
    public static final int DURATION_MEDIUM = 2750;
    public static final int FRAME_STANDARD = 1;
    public static final int FRAME_KITKAT = 2;
    public static final int ANIMATIONS_FADE = 1;
    public static final int ANIMATIONS_POP = 4;

    public String message;
    public int duration = DURATION_MEDIUM;
    public int color = 0xFF607D8B;
    public int frame = FRAME_STANDARD;
    public int animations = ANIMATIONS_FADE;
}
