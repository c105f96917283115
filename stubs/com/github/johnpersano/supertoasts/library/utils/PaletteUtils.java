package com.github.johnpersano.supertoasts.library.utils;

import android.graphics.Color;

/** Stand-in for the SuperToasts library, which no registry serves: toast colours. */
public class PaletteUtils {

    /** An opaque colour from a hex string without "#", e.g. "F44336". */
    public static int getSolidColor(String hex) {
        return Color.parseColor("#" + hex);
    }
}
