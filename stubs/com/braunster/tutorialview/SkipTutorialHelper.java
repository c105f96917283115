package com.braunster.tutorialview;

/**
 * Stand-in for the TutorialView library (the app's variant of it), which no registry serves: the
 * one listener told when the user skips a tutorial.
 */
public class SkipTutorialHelper {

    public interface SkipListener {
        void onSkip();
    }

    private static SkipListener listener;

    public static void setListener(SkipListener skipListener) {
        listener = skipListener;
    }

    static void skip() {
        if (listener != null) {
            listener.onSkip();
        }
    }
}
