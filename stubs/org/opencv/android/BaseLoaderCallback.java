// Stand-in for OpenCV's Android org.opencv.android.BaseLoaderCallback (Android-only, not served for the JVM):
// the default callback an activity subclasses; on a failed load it logs and closes the activity.
package org.opencv.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
    protected Context mAppContext;

    public BaseLoaderCallback(Context appContext) {
        mAppContext = appContext;
    }

    @Override
    public void onManagerConnected(int status) {
        if (status == SUCCESS) return;
        Log.e("OpenCVLoader", "OpenCV initialization failed, status " + status);
        // Closes the activity at once; OpenCV's version first shows an error dialog and closes on
        // OK.
        if (mAppContext instanceof Activity) ((Activity) mAppContext).finish();
    }
}
