/*
 * Stand-in for the crash-report service's client (not served here). It reports nothing to a
 * server: logException writes the throwable to android.util.Log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "logged exception", throwable);
    }
}
