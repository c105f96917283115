package com.appsee;

import android.view.View;

/**
 * Stand-in for the Appsee session-recording SDK, which no registry serves: nothing is recorded,
 * so a view marked sensitive needs nothing kept out.
 */
public class Appsee {

    /**
     * The body is empty, unlike the Appsee SDK, which hides the view from its session recordings.
     */
    public static void markViewAsSensitive(View view) {
    }
}
