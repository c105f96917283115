package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for the Crashlytics SDK, which no registry serves: there is no crash-report server
 * here, so a log line goes to the device log only.
 */
public class Crashlytics {

    public static void log(int priority, String tag, String msg) {
        // The line goes only to the device log, unlike Crashlytics, which also keeps it for the
        // next crash report.
        Log.println(priority, tag, msg);
    }
}
