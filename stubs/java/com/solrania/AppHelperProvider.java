/*
 * Stand-in for the maker's provider of the interstitial-ad helper (not available here): it hands
 * out one shared AppHelper.
 */
package com.solrania;

import android.content.Context;

public class AppHelperProvider {

    private static AppHelper instance;

    public static synchronized AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper();
        }
        return instance;
    }
}
