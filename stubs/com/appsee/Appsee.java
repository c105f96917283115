package com.appsee;

import android.view.View;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the Appsee session-recording SDK, which no registry serves: nothing is recorded
 * here; views marked sensitive are remembered (weakly) so that a recorder would leave them out.
 */
public class Appsee {

    private static final Set<View> SENSITIVE = Collections.newSetFromMap(new WeakHashMap<>());

    public static void markViewAsSensitive(View view) {
        SENSITIVE.add(view);
    }
}
