/*
 * Starts the app from SplashScreenActivity under Robolectric and follows where it leads, which
 * depends on the storage permissions. With permissions already granted, the splash forwards to
 * MainActivity after a delay. Without them it asks, and the answer either continues or ends with a
 * toast. The first test prints the screen reached and its tab titles.
 */
package com.solrania.tiktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;

import com.solrania.tiktok.activities.HelpActivity;
import com.solrania.tiktok.activities.MainActivity;
import com.solrania.tiktok.activities.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The README's start command: the launcher opened as a user opens it, with storage
 * permissions granted and the splash delay let pass. It prints the screen reached and its tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashWithPermissionsOpensMainScreenWithThreeTabs() {
        // Granted before the splash is built, so this test never has to answer a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Advances the main looper's clock by 1500 ms so that delayed posts due within that time
        // run; the started activity is read only after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the splash's own intent, so any extras it passed are kept.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();

        StringBuilder tabs = new StringBuilder();
        for (int i = 0; i < main.tabLayout.getTabCount(); i++) {
            // Titles are joined with ", ", so three tabs give "A, B, C", which is compared with
            // the three label strings in order.
            tabs.append(i == 0 ? "" : ", ").append(main.tabLayout.getTabAt(i).getText());
        }
        System.out.println("Screen reached: " + main.getClass().getSimpleName() + "; tabs: " + tabs);
        assertEquals(main.getString(R.string.browser_label) + ", " + main.getString(R.string.facebook_url_downloader)
                + ", " + main.getString(R.string.saved_vids), tabs.toString());
    }

    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /** Opens the splash without permissions, then answers its request: granted or refused. */
    private SplashScreenActivity answerPermissionRequest(boolean granted) {
        // Denying first makes the splash request the permissions when it is created; the next line
        // checks that WRITE_EXTERNAL_STORAGE is first in that request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertEquals(STORAGE[0], shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        int answer = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // The grant is applied before the callback, so a permission check inside the callback
        // agrees with the result array.
        if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Request code 1, with one result per requested permission, both set to the same answer.
        splash.onRequestPermissionsResult(1, STORAGE, new int[]{answer, answer});
        return splash;
    }

    @Test
    public void grantedPermissionOpensLockedTutorialTwiceThenMainScreen() {
        // The three runs share app state: runs 1 and 2 must open the locked tutorial and run 3
        // must go to MainActivity.
        for (int time = 1; time <= 3; time++) {
            SplashScreenActivity splash = answerPermissionRequest(true);
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (time <= 2) {
                assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());
                assertFalse(next.getBooleanExtra("canCancel", true));
            } else {
                assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            }
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void refusedPermissionToastsAndCloses() {
        SplashScreenActivity splash = answerPermissionRequest(false);
        assertEquals("You need to grant permissions", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }
}
