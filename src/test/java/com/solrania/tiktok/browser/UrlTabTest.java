/*
 * Exercises MainActivity's URL tab and browser tab under Robolectric. Pasting or typing a link
 * loads it in the tab's WebView. When the page then requests a video resource, a dialog offers
 * download, watch or close. Download must queue a DownloadManager request into the package folder
 * under a numeric .mp4 name. Watch must start VideoPlayerActivity in streamed mode, and other
 * resources or a refused host raise no dialog. Every test starts from a freshly set-up
 * MainActivity with the clock moved on 5 s.
 */
package com.solrania.tiktok.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.solrania.tiktok.Downloads;
import com.solrania.tiktok.R;
import com.solrania.tiktok.activities.MainActivity;
import com.solrania.tiktok.activities.VideoPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The URL and browser tabs find a video and offer to download or watch it. */
@RunWith(RobolectricTestRunner.class)
public class UrlTabTest {

    private static final String VIDEO = "https://v16.muscdn.com/abc/video/tos/clip.mp4";
    private MainActivity main;
    private UrlDownloadFragment urlTab;
    private EditText box;

    @Before
    public void openMainScreen() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Picks the URL tab out by type, since the browser tab is hosted too; urlTab stays null if
        // no such fragment is found.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UrlDownloadFragment) urlTab = (UrlDownloadFragment) fragment;
        }
        box = main.findViewById(R.id.editbox_url);
        // Pastes are timed against this clock, as pasteRules shows with its 1 s window, so the
        // clock is moved on before any test pastes.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
    }

    private void paste(String clipboardText) {
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The paste button reads the primary clip, so the clip must be set before the click.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", clipboardText));
        main.findViewById(R.id.btnpaste).performClick();
    }

    /** Plays the WebView's part: the page requests this resource. */
    private void pageLoads(WebView webView, String url) {
        // The shadow WebView fetches nothing itself, so the client's onLoadResource is called
        // directly, as if the page had requested the URL.
        shadowOf(webView).getWebViewClient().onLoadResource(webView, url);
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AlertDialog videoDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Checking the message makes a test fail here when the latest dialog is some other dialog.
        assertEquals(main.getString(R.string.what_you_would_like_to_do),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return (AlertDialog) dialog;
    }

    @Test
    public void pastedLinkLoadsAndItsVideoDownloads() {
        paste("Look at this https://www.tiktok.com/@someone/video/123 !");
        // Only the link is kept from the clip; the words around it and the trailing " !" are
        // dropped.
        assertEquals("https://www.tiktok.com/@someone/video/123", box.getText().toString());
        assertEquals(box.getText().toString(), urlTab.webView.getUrl());

        pageLoads(urlTab.webView, VIDEO);
        assertFalse(urlTab.progressDialog.isShowing());
        click(videoDialog(), AlertDialog.BUTTON_POSITIVE);

        DownloadManager.Request request = Downloads.last(main);
        assertEquals(VIDEO, shadowOf(request).getUri().toString());
        String dir = new File(Environment.getExternalStorageDirectory(), main.getPackageName()).getPath();
        // The name is not fixed, so a pattern is matched: for example <package>/123.mp4 passes and
        // <package>/clip.mp4 does not.
        assertTrue(shadowOf(request).getDestination().getPath().matches(dir + "/\\d+\\.mp4"));
        assertEquals(main.getString(R.string.download_started), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showLoadsTheBoxAndWatchStreamsTheVideo() {
        box.setText("https://vm.tiktok.com/ZMabc/");
        main.findViewById(R.id.btnshow).performClick();
        assertEquals("https://vm.tiktok.com/ZMabc/", urlTab.webView.getUrl());

        pageLoads(urlTab.webView, VIDEO);
        // Negative is watch: it must start the player on the remote URL with streamed true; the
        // default false makes a missing extra fail.
        click(videoDialog(), AlertDialog.BUTTON_NEGATIVE);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(VIDEO, player.getStringExtra("videoUrl"));
        assertTrue(player.getBooleanExtra("streamed", false));

        // The same video loading again must raise a fresh dialog; neutral only closes it.
        pageLoads(urlTab.webView, VIDEO);
        AlertDialog dialog = videoDialog();
        click(dialog, AlertDialog.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void browserTabOffersTheVideoItsPageLoads() {
        BrowserFragment browser = (BrowserFragment) main.getSupportFragmentManager().getFragments().get(0);
        assertEquals("https://www.tiktok.com/", browser.webView.getUrl());
        // With no history on the start page, the tab does not consume back.
        assertFalse(browser.handleBackPressed());

        // A stylesheet request raises no dialog; only the video URL does.
        pageLoads(browser.webView, "https://example.com/style.css");
        assertNull(ShadowDialog.getLatestDialog());
        pageLoads(browser.webView, VIDEO);
        videoDialog();
    }

    @Test
    public void pasteRules() {
        paste("no link here");
        assertEquals("", box.getText().toString());
        // Without a link nothing loads, and webView stays null until a link is loaded.
        assertNull(urlTab.webView);

        // A second paste within 1 s only fills the box.
        paste("https://www.tiktok.com/@a/video/1");
        // This also shows that only the first link in the clip is taken, here the tiktok.com one.
        paste("https://www.tiktok.com/@b/video/2 and http://other.org/x");
        assertEquals("https://www.tiktok.com/@b/video/2", box.getText().toString());
        assertEquals("https://www.tiktok.com/@a/video/1", urlTab.webView.getUrl());

        // Not a tiktok.com link: filled, not loaded.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        paste("http://other.org/page");
        assertEquals("http://other.org/page", box.getText().toString());
        // Still the first video, even though the 1 s window has passed.
        assertEquals("https://www.tiktok.com/@a/video/1", urlTab.webView.getUrl());
    }

    @Test
    public void copyrightedVideoIsRefused() {
        // Called directly with a youtube.com URL: the tab must refuse with this toast and open no
        // dialog.
        urlTab.showDownloadDialog("https://www.youtube.com/video/abc");
        assertEquals("NOT allowed to download copyrighted material", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
