// Stand-in for OpenCV's Android org.opencv.android.OpenCVLoader (Android-only, its natives don't load on a JVM):
// loads the desktop OpenCV native library bundled with org.openpnp:opencv instead.
package org.opencv.android;

import android.content.Context;

public class OpenCVLoader {
    private static boolean loaded;

    /** Loads the native library from the application's own classpath; true when it is loaded. */
    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                return false;
            }
        }
        return true;
    }

    /** No OpenCV Manager on a JVM: loads the same way and reports the result to the callback. */
    public static boolean initAsync(String version, Context appContext, LoaderCallbackInterface callback) {
        boolean ok = initDebug();
        // Reported before initAsync returns; OpenCV's initAsync calls back later, once OpenCV
        // Manager answers.
        callback.onManagerConnected(ok ? LoaderCallbackInterface.SUCCESS : LoaderCallbackInterface.INIT_FAILED);
        return ok;
    }
}
