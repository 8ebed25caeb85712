/*
 * Stores the ads-removed flag as the boolean "remove_ads" in the private "appLock_pref"
 * preferences, defaulting to false. setAdsRemoved commits synchronously, so a following
 * isAdsRemoved call sees the new value.
 */
package com.solrania.tiktok.billing;

import android.content.Context;
import android.content.SharedPreferences;

public class PremiumPrefs {

    // Does the user have the premium upgrade?
    public static boolean isAdsRemoved(Context context) {

        return context.getSharedPreferences("appLock_pref", Context.MODE_PRIVATE).getBoolean("remove_ads", false);
    }



    public static void setAdsRemoved(Context context, boolean value) {

        SharedPreferences prefs = context.getSharedPreferences("appLock_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("remove_ads", value);
        editor.commit();
    }


}
