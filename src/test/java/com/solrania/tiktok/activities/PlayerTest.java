/*
 * Drives VideoPlayerActivity for a saved file and for a streamed URL under Robolectric's
 * MediaPlayer shadow. The play helper first registers media info for the source, because the
 * shadow needs it before it can prepare. It then starts the activity and creates the video surface
 * by hand. The two modes show different banners and menu items: local files are shared through a
 * content URI, and streamed videos download after a confirmation dialog. A scheduled media error
 * checks that a playback failure ends in a dialog that closes the player.
 */
package com.solrania.tiktok.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.solrania.tiktok.Downloads;
import com.solrania.tiktok.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** The player, for a local file and for a streamed URL. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private static final String STREAM = "https://v16.muscdn.com/video/clip.mp4";
    /**
     * The path a saved clip.mp4 has in the app's folder; streamed downloads are expected in the
     * same folder.
     */
    private final String local = new File(Environment.getExternalStorageDirectory(),
            RuntimeEnvironment.getApplication().getPackageName() + "/clip.mp4").getPath();

    /** Opens the player; the media info is what the host knows of the source. */
    static VideoPlayerActivity play(String url, boolean streamed, ShadowMediaPlayer.MediaInfo media) {
        // The key must take the same form as the player's data source: a Uri plus a context when
        // streamed, and the plain path string otherwise.
        ShadowMediaPlayer.addMediaInfo(streamed
                ? DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)) : DataSource.toDataSource(url), media);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("videoUrl", url).putExtra("streamed", streamed);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        // Robolectric creates no real surface, so surfaceCreated is called directly. Idling the
        // looper then lets playback start.
        player.videoLayout.surfaceCreated(null);
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    static Menu menu(VideoPlayerActivity player) {
        // The menu belongs to the toolbar, so item visibility is read from there.
        return ((Toolbar) player.findViewById(R.id.toolbar)).getMenu();
    }

    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void localFilePlaysAndShares() throws Exception {
        // A 10,000 ms clip with a preparation delay of 0.
        VideoPlayerActivity player = play(local, false, new ShadowMediaPlayer.MediaInfo(10_000, 0));
        assertTrue(player.videoLayout.isPlaying());
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_player_activity_admobBanner).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.video_appBrainBanner).getVisibility());
        assertFalse(menu(player).findItem(R.id.action_download).isVisible());

        assertTrue(shadowOf(player).clickMenuItem(R.id.action_share));
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The share uses a FileProvider URI whose videos path maps to the app's folder, so
        // clip.mp4 becomes videos/clip.mp4.
        assertEquals("content://com.solrania.tiktok.fileprovider/videos/clip.mp4", shared.toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        new File(local).getParentFile().mkdirs();
        // The file is written only after the intent is built, since building the URI needs no
        // file. Reading byte 7 back through the resolver shows the URI resolves to this path.
        Files.write(new File(local).toPath(), new byte[] {7});
        assertEquals(7, player.getContentResolver().openInputStream(shared).read());
    }

    @Test
    public void streamedVideoDownloadsAfterConfirm() {
        VideoPlayerActivity player = play(STREAM, true, new ShadowMediaPlayer.MediaInfo(10_000, 0));
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_appBrainBanner).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.video_player_activity_admobBanner).getVisibility());
        assertFalse(menu(player).findItem(R.id.action_share).isVisible());
        // Counted first, so the effect of each dialog answer is measured against it.
        int before = Downloads.count(player);

        shadowOf(player).clickMenuItem(R.id.action_download);
        // Cancel leaves the request count unchanged.
        click(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(before, Downloads.count(player));

        shadowOf(player).clickMenuItem(R.id.action_download);
        click(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(before + 1, Downloads.count(player));
        assertEquals(STREAM, shadowOf(Downloads.last(player)).getUri().toString());
        // The streamed download goes into the same folder a saved local clip lives in.
        assertEquals(new File(local).getParent(), new File(shadowOf(Downloads.last(player)).getDestination().getPath()).getParent());
        // Index 0: the first broadcast sent in this test must be the started action.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.solrania.tiktok_downloader.DOWNLOAD_STARTED", started.getAction());
        assertEquals(player.getString(R.string.download_started), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playbackErrorShowsMessageAndOkCloses() {
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(10_000, 0);
        // Error what=1, extra=0, fired 500 ms into playback.
        broken.scheduleErrorAtOffset(500, 1, 0);
        VideoPlayerActivity player = play(local, false, broken);
        // Idling for a full second passes the 500 ms offset, so the error fires and its dialog
        // appears.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog error = dialog();
        assertEquals(player.getString(R.string.cannot_play_vid),
                ((TextView) error.findViewById(android.R.id.message)).getText().toString());
        click(error, AlertDialog.BUTTON_POSITIVE);
        // OK on the error dialog finishes the player.
        assertTrue(player.isFinishing());
    }
}
