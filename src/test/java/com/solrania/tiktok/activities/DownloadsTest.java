/*
 * Checks the downloads screen and what MainActivity does when a download finishes, using
 * Robolectric's DownloadManager. Requests are enqueued directly, with a destination inside or
 * outside the app's folder, because only the app's folder counts. A finished download is simulated
 * by setting the request's status, writing the file and broadcasting ACTION_DOWNLOAD_COMPLETE with
 * the id. MainActivity answers with a snackbar whose action plays the file or retries the
 * download. The progress screen refreshes on a background thread, so the tests join that thread
 * and then drain the main looper.
 */
package com.solrania.tiktok.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.tiktok.Downloads;
import com.solrania.tiktok.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The downloads in progress, and the result of a finished download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's download folder: the package name under the external storage root.
     */
    private final File appDir = new File(Environment.getExternalStorageDirectory(), app.getPackageName());

    private long enqueue(File destination) {
        // The file name is also the last URL segment, so a retry can be checked against the URL
        // the download started from.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://v16.muscdn.com/video/" + destination.getName()));
        request.setDestinationUri(Uri.fromFile(destination));
        return Downloads.manager(app).enqueue(request);
    }

    private void refreshed(DownloadsProgressActivity screen) throws InterruptedException {
        // join waits for the query on refreshThread, and idling the looper then runs the UI update
        // it posted.
        screen.refreshThread.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTheAppsDownloadsAndCancelsOne() throws Exception {
        DownloadsProgressActivity screen = Robolectric.buildActivity(DownloadsProgressActivity.class).setup().get();
        refreshed(screen);
        ListView list = screen.findViewById(R.id.current_downloads_listView);
        // With nothing enqueued, the empty-state view is shown.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_ongoing_download).getVisibility());

        long id = enqueue(new File(appDir, "clip.mp4"));
        // This download is outside the app's folder and must not appear in the list.
        enqueue(new File(Environment.getExternalStorageDirectory(), "elsewhere.mp4"));
        // The started broadcast makes the screen refresh. The looper is idled to deliver it before
        // the refresh thread is joined.
        app.sendBroadcast(new Intent("com.solrania.tiktok_downloader.DOWNLOAD_STARTED"));
        shadowOf(Looper.getMainLooper()).idle();
        refreshed(screen);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Two requests were enqueued and one is outside the folder, so exactly 1 row remains.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("clip.mp4", ((TextView) row.findViewById(R.id.video_name_textView)).getText().toString());

        row.findViewById(R.id.cancel_download_imagebutton).performClick();
        assertEquals(0, list.getAdapter().getCount());
        // Cancelling removes the request from DownloadManager as well as from the list.
        assertNull(shadowOf(Downloads.manager(app)).getRequest(id));
    }

    /** DownloadManager reports the download as finished with this status, while MainActivity is open. */
    private MainActivity finish(File destination, int status, byte[] content) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long id = enqueue(destination);
        // The status set on the shadow request is what a query for this id reports.
        shadowOf(shadowOf(Downloads.manager(app)).getRequest(id)).setStatus(status);
        destination.getParentFile().mkdirs();
        // The file is written before the broadcast, so its size is final when the app sees it; an
        // empty array gives a zero-byte file.
        try (FileOutputStream out = new FileOutputStream(destination)) {
            out.write(content);
        }
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private String snackbarText(MainActivity main) {
        TextView text = main.findViewById(android.support.design.R.id.snackbar_text);
        // findViewById returns null when no snackbar is shown, and this method then returns null.
        return text == null ? null : text.getText().toString();
    }

    private void tapSnackbarAction(MainActivity main) {
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean broadcast(String action) {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // getBroadcastIntents keeps every intent sent during the test, so a match can come
            // from any earlier step.
            if (intent.getAction().equals(action)) return true;
        }
        return false;
    }

    @Test
    public void finishedDownloadOffersToPlayIt() throws Exception {
        File clip = new File(appDir, "clip.mp4");
        MainActivity main = finish(clip, DownloadManager.STATUS_SUCCESSFUL, new byte[]{1, 2, 3});
        // The message is the file name followed directly by the finished_downloading string, with
        // no separator between them.
        assertEquals("clip.mp4" + main.getString(R.string.finished_downloading), snackbarText(main));

        tapSnackbarAction(main);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The player gets the absolute path and streamed false, just as it does for a saved video.
        assertEquals(clip.getAbsolutePath(), player.getStringExtra("videoUrl"));
        assertEquals(false, player.getBooleanExtra("streamed", true));
    }

    @Test
    public void failedDownloadOffersToRetryIntoTheAppsFolder() throws Exception {
        MainActivity main = finish(new File(appDir, "lost.mp4"), DownloadManager.STATUS_FAILED, new byte[0]);
        assertEquals(main.getString(R.string.download_failed_snack), snackbarText(main));
        // Counted before the tap, so the retry must add exactly one request.
        int before = Downloads.count(app);

        tapSnackbarAction(main);
        assertEquals(before + 1, Downloads.count(app));
        DownloadManager.Request retry = Downloads.last(app);
        assertEquals("https://v16.muscdn.com/video/lost.mp4", shadowOf(retry).getUri().toString());
        // The retry lands in the app's folder; only the parent folder is compared, not the file
        // name.
        assertEquals(appDir.getPath(), new File(shadowOf(retry).getDestination().getPath()).getParent());
        assertTrue(broadcast("com.solrania.tiktok_downloader.DOWNLOAD_STARTED"));
    }

    @Test
    public void noSnackbarOutsideTheAppsFolderOrForAnEmptyFile() throws Exception {
        MainActivity outside = finish(new File(Environment.getExternalStorageDirectory(), "other.mp4"),
                DownloadManager.STATUS_SUCCESSFUL, new byte[]{1});
        // A file outside the app's folder produces neither the success broadcast nor a snackbar.
        assertTrue(!broadcast("com.solrania.tiktok_downloader.DOWNLOAD_SUCCESSFUL"));
        assertNull(snackbarText(outside));

        MainActivity empty = finish(new File(appDir, "empty.mp4"), DownloadManager.STATUS_SUCCESSFUL, new byte[0]);
        // Inside the folder, the success broadcast is sent even for a zero-byte file, but no
        // snackbar appears. Because broadcasts accumulate, this check only means something after
        // the outside case has found none.
        assertTrue(broadcast("com.solrania.tiktok_downloader.DOWNLOAD_SUCCESSFUL"));
        assertNull(snackbarText(empty));
    }
}
