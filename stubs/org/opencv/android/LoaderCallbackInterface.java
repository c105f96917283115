// Stand-in for OpenCV's Android org.opencv.android.LoaderCallbackInterface (Android-only, not served for
// the JVM): the status codes and the callback that BaseLoaderCallback and OpenCVLoader use here.
package org.opencv.android;

public interface LoaderCallbackInterface {
    /** The OpenCV native library was loaded. */
    int SUCCESS = 0;
    /** The OpenCV native library could not be loaded. */
    int INIT_FAILED = 0xff;

    /**
     * OpenCV's interface also has onPackageInstall and the market, install-cancelled and
     * manager-version status codes.
     */
    void onManagerConnected(int status);
}
