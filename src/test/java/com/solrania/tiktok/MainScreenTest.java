/*
 * Checks MainActivity's tabs, options menu, back handling and first-run spotlight under
 * Robolectric. The exit dialog is played out by hand: the intent started for a result is built
 * into a real ExitDialog, a button is clicked, and its result code is handed back to MainActivity.
 * Some state outlives a single activity, such as the static showSpotlight flag and the counter in
 * shared preferences, so the order of steps inside a test matters.
 */
package com.solrania.tiktok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.solrania.tiktok.activities.DownloadsProgressActivity;
import com.solrania.tiktok.activities.ExitDialog;
import com.solrania.tiktok.activities.HelpActivity;
import com.solrania.tiktok.activities.MainActivity;
import com.wooplr.spotlight.SpotlightView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The main screen's tabs, menu, back key, exit dialog and spotlight. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next started
     * screen.
     */
    private String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tabsMoveThePagerAndTheMenuOpensDownloadsAndHelp() {
        MainActivity main = open();
        // Selecting tab 2 must move the pager to page 2; the tab layout drives the pager.
        main.tabLayout.getTabAt(2).select();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());

        assertTrue(shadowOf(main).clickMenuItem(R.id.action_downloads));
        assertEquals(DownloadsProgressActivity.class.getName(), nextScreen(main));
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_help));
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // From the menu the tutorial gets no canCancel extra, so it opens in its cancellable mode.
        assertFalse(help.hasExtra("canCancel"));
    }

    /** Back with no browser history opens ExitDialog; the dialog's answer goes back to the main screen. */
    private void answerExitDialog(MainActivity main, int button) {
        main.onBackPressed();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExitDialog.class.getName(), request.intent.getComponent().getClassName());
        ExitDialog exit = Robolectric.buildActivity(ExitDialog.class, request.intent).setup().get();
        exit.findViewById(button).performClick();
        assertTrue(exit.isFinishing());
        // Robolectric does not pass results between activities on its own, so the dialog's result
        // code is delivered to MainActivity here.
        shadowOf(main).receiveResult(request.intent, shadowOf(exit).getResultCode(), null);
    }

    @Test
    public void backOpensExitDialogWhoseYesClosesTheApp() {
        MainActivity main = open();
        answerExitDialog(main, R.id.exit_yes_button);
        assertTrue(main.isFinishing());
    }

    @Test
    public void exitDialogNoKeepsTheMainScreen() {
        MainActivity main = open();
        answerExitDialog(main, R.id.exit_no_button);
        assertFalse(main.isFinishing());
    }

    @Test
    public void backWithBrowserHistoryGoesBackAPage() {
        // An earlier instance in the same process is left on the URL tab and closed with Yes.
        MainActivity earlier = open();
        earlier.tabLayout.getTabAt(1).select();
        answerExitDialog(earlier, R.id.exit_yes_button);

        MainActivity main = open();
        WebView web = main.findViewById(R.id.browser_webview);
        String home = web.getUrl();
        // The page loads that a WebView would record in its history.
        shadowOf(web).pushEntryToHistory(home);
        shadowOf(web).pushEntryToHistory("https://www.tiktok.com/@someone");

        main.onBackPressed();
        // The browser consumed the back press: the URL is home again, no exit dialog was started
        // and the activity is still open.
        assertEquals(home, web.getUrl());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
        assertFalse(main.isFinishing());
    }

    private SpotlightView findSpotlight(Activity activity) {
        // The spotlight is added directly to the window's decor view, so only the decor's direct
        // children are searched.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof SpotlightView) return (SpotlightView) decor.getChildAt(i);
        }
        return null;
    }

    @Test
    public void spotlightShowsOnFirstStartsUntilTapped() {
        MainActivity main = open();
        // showSpotlight is static, so its value carries over to later activities in the same
        // process.
        assertTrue(MainActivity.showSpotlight);
        main.onWindowFocusChanged(true);
        SpotlightView spotlight = findSpotlight(main);
        // The first child of the spotlight's first child group holds the heading text, which must
        // name the saved videos tab.
        assertEquals(main.getString(R.string.saved_vids),
                ((TextView) ((ViewGroup) spotlight.getChildAt(0)).getChildAt(0)).getText().toString());

        spotlight.performClick();
        assertNull(findSpotlight(main));
        // Tapping removes the spotlight and stores 2 under my_first_time11. The next start then
        // leaves showSpotlight false and shows no spotlight.
        assertEquals(2, main.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("my_first_time11", 0));

        MainActivity again = open();
        assertFalse(MainActivity.showSpotlight);
        again.onWindowFocusChanged(true);
        assertNull(findSpotlight(again));
    }
}
