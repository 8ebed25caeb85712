/*
 * Drives the remove-ads menu item of VideoPlayerActivity under Robolectric, while IabHelper
 * reports a SKU as owned only after markPurchasedForTest. Each test opens a player, clicks the
 * item, and drains the main looper. It then checks the stored SharedPreferences flag, the
 * REMOVE_ADS_PURCHASED broadcast, the menu item and the banners. BillingManager.instance and the
 * purchased set are static, so both are reset before and after every test; otherwise a purchase or
 * a set-up manager would carry into the next test.
 */
package com.solrania.tiktok.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solrania.tiktok.R;
import com.solrania.tiktok.billing.BillingManager;
import com.solrania.tiktok.billing.IabHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Remove ads, against the store stand-in that answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class RemoveAdsTest {

    private static final String STREAM = "https://v16.muscdn.com/video/clip.mp4";

    @Before
    @After
    public void newProcess() {
        BillingManager.instance = null;
        IabHelper.clearPurchasesForTest();
    }

    private VideoPlayerActivity open() {
        // MediaInfo(10_000, 0) makes the shadow media player report a 10 000 ms clip with no
        // preparation delay, so the player prepares without the test waiting.
        return PlayerTest.play(STREAM, true, new ShadowMediaPlayer.MediaInfo(10_000, 0));
    }

    private void removeAds(VideoPlayerActivity player) {
        shadowOf(player).clickMenuItem(R.id.action_remove_ads);
        // Idling runs whatever the click posted to the main thread, so the menu and banner changes
        // are done before the asserts read them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean adsShown(VideoPlayerActivity player) {
        // True only while both the menu item and the AppBrain banner show; the AdMob banner is
        // left out of this check.
        return PlayerTest.menu(player).findItem(R.id.action_remove_ads).isVisible()
                && player.findViewById(R.id.video_appBrainBanner).getVisibility() == View.VISIBLE;
    }

    private boolean purchaseAnnounced() {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (BillingManager.REMOVE_ADS_PURCHASED.equals(intent.getAction())) return true;
        }
        return false;
    }

    private Boolean storedFlag() {
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("appLock_pref", Context.MODE_PRIVATE);
        // Returns null when the key was never written, so a test can tell "never stored" from
        // false; the default true is never returned, because contains is checked first.
        return prefs.contains("remove_ads") ? prefs.getBoolean("remove_ads", true) : null;
    }

    @Test
    public void boughtSubscriptionHidesAdsNowAndLater() {
        VideoPlayerActivity player = open();
        assertTrue(adsShown(player));

        // Must come before the click, because IabHelper answers a purchase or inventory query from
        // the marked set at the moment of the call.
        IabHelper.markPurchasedForTest(BillingManager.SKU_PREMIUM);
        removeAds(player);
        assertEquals(true, storedFlag());
        assertTrue(purchaseAnnounced());
        assertFalse(PlayerTest.menu(player).findItem(R.id.action_remove_ads).isVisible());
        assertEquals(View.GONE, player.findViewById(R.id.video_appBrainBanner).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.video_player_activity_admobBanner).getVisibility());

        // A new activity reads the state back from scratch, so this shows the removal lasts beyond
        // the first activity's views.
        VideoPlayerActivity later = open();
        assertFalse(PlayerTest.menu(later).findItem(R.id.action_remove_ads).isVisible());
        assertEquals(View.GONE, later.findViewById(R.id.video_appBrainBanner).getVisibility());
    }

    @Test
    public void unpaidStoreKeepsAds() {
        VideoPlayerActivity player = open();
        // Opening already writes false here; a missing key would give null, not false.
        assertEquals(false, storedFlag());
        removeAds(player);
        assertEquals(false, storedFlag());
        assertFalse(purchaseAnnounced());
        assertTrue(adsShown(player));
    }

    @Test
    public void removeAdsWithoutBillingSetUpShowsLoginAlert() {
        VideoPlayerActivity player = open();
        BillingManager.instance = null; // a manager whose setup never succeeded
        removeAds(player);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.login_needed_message),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertEquals(player.getString(R.string.error), shadowOf(alert).getTitle().toString());
    }
}
