/*
 * Runs VideoDownloadTask against a local HttpServer and reads the result the task broadcasts. The
 * server has three paths: /clip.mp4 sends a length, /chunked.mp4 sends none, and /cut.mp4 stops
 * halfway; any other path gets 404. download runs one task and checks that one notification is up
 * while the task runs and none once it ends. It then returns the last broadcast, and the tests
 * read the action, the saved path or the failed URL from it.
 */
package com.solrania.tiktok.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The fallback download, from a server on 127.0.0.1 that this test runs. */
@RunWith(RobolectricTestRunner.class)
public class VideoDownloadTaskTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] video = new byte[100_000];
    private HttpServer server;
    /** Every percentage the task reported, in order. */
    private final List<Integer> progress = new ArrayList<>();

    @Before
    public void serve() throws Exception {
        // Seed 7 gives the same 100 000 bytes on every run, so the byte-for-byte compares can be
        // repeated.
        new Random(7).nextBytes(video);
        // Port 0 lets the system pick a free port, which download reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.mp4", exchange -> {
            // Passing video.length sends a Content-Length, so the task knows the total size.
            exchange.sendResponseHeaders(200, video.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        server.createContext("/chunked.mp4", exchange -> {
            // A length of 0 makes HttpServer use chunked encoding with no Content-Length, so the
            // client sees the length as unknown (-1).
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(video);
            }
        });
        server.createContext("/cut.mp4", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            // Half the bytes are sent, then the handler throws before the closing chunk, so the
            // client reads a transfer that breaks off.
            exchange.getResponseBody().write(video, 0, video.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("connection lost");
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private Intent download(String path, String fileName) throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + path;
        VideoDownloadTask task = new VideoDownloadTask(app, url, fileName) {
            @Override
            protected void onProgressUpdate(Integer... values) {
                // Records each value and still passes it on, so the task's own progress handling
                // runs.
                progress.add(values[0]);
                super.onProgressUpdate(values);
            }
        };
        // AsyncTask.execute runs onPreExecute on this thread before returning, so the notification
        // must be up at once.
        task.execute();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
        // get waits for doInBackground; idling then runs the posted onPostExecute, which must
        // clear the notification and send the broadcast.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(notifications).size());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void downloadsIntoTheAppsFolderAndAnnouncesIt() throws Exception {
        Intent result = download("/clip.mp4", "clip.mp4");
        File saved = new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/clip.mp4");
        assertArrayEquals(video, Files.readAllBytes(saved.toPath()));
        assertEquals("com.solrania.tiktok_downloader.DOWNLOAD_SUCCESSFUL", result.getAction());
        assertEquals(saved.getAbsolutePath(), result.getStringExtra("filePath"));
    }

    @Test
    public void unknownLengthSavesTheWholeVideoWithNoNegativePercentage() throws Exception {
        Intent result = download("/chunked.mp4", "chunked.mp4");
        // With an unknown length, a percent taken against -1 would come out negative; every
        // reported value must lie in 0..100.
        assertTrue(progress.stream().allMatch(percent -> percent >= 0 && percent <= 100));
        assertEquals("com.solrania.tiktok_downloader.DOWNLOAD_SUCCESSFUL", result.getAction());
        assertArrayEquals(video, Files.readAllBytes(new File(result.getStringExtra("filePath")).toPath()));
    }

    @Test
    public void brokenTransferIsAFailureAndLeavesNoFile() throws Exception {
        Intent result = download("/cut.mp4", "cut.mp4");
        assertEquals("com.solrania.tiktok_downloader.DOWNLOAD_FAILED", result.getAction());
        // A failed transfer must not leave the half-written file under its final name.
        assertFalse(new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/cut.mp4").exists());
    }

    @Test
    public void unreachableFileAnnouncesTheFailureWithItsUrl() throws Exception {
        Intent result = download("/missing.mp4", "missing.mp4");
        assertEquals("com.solrania.tiktok_downloader.DOWNLOAD_FAILED", result.getAction());
        // The failure broadcast must carry the requested URL under fileUrl, built the same way as
        // in download.
        assertEquals("http://127.0.0.1:" + server.getAddress().getPort() + "/missing.mp4", result.getStringExtra("fileUrl"));
    }
}
