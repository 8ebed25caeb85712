/*
 * Stand-in for the AppBrain ad service's start call (not served here). The code calls it by this
 * name; it starts nothing.
 */
package com.appbrain;

import android.app.Activity;

public class d_2 {

    public static void a(Activity activity) {
    }
}
