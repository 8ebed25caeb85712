/*
 * Stand-in for the maker's interstitial-ad helper (not available here). No ad is shown.
 */
package com.solrania;

import android.app.Activity;

public class AppHelper {

    public void attach(Activity activity) {
    }

    public void showAd(Activity activity) {
    }
}
