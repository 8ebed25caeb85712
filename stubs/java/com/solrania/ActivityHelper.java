/*
 * Stand-in for the maker's ad-pacing helper (not available here). No ad is shown.
 */
package com.solrania;

import android.app.Activity;

public class ActivityHelper {

    public static void onInteraction(Activity activity) {
    }

    public static void registerAction(Activity activity) {
    }

    public static void prepareAction() {
    }

    public static void onUserAction(Activity activity) {
    }

    public static void onSplashShown(Activity activity) {
    }
}
