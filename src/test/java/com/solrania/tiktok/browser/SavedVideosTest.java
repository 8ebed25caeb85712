/*
 * Checks the saved-videos list in MainActivity against real files in the package-named folder on
 * external storage. Files get fixed modification times, so the newest-first order is known in
 * advance. A DOWNLOAD_SUCCESSFUL broadcast must add a new file to the list. A click must open
 * VideoPlayerActivity on the local path, and a long press must delete only after the positive
 * answer.
 */
package com.solrania.tiktok.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.solrania.tiktok.R;
import com.solrania.tiktok.activities.MainActivity;
import com.solrania.tiktok.activities.VideoPlayerActivity;
import com.solrania.tiktok.models.VideoItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** The saved videos tab. */
@RunWith(RobolectricTestRunner.class)
public class SavedVideosTest {

    /**
     * This is the folder VideoDownloadTaskTest expects downloads to land in, so these files sit
     * where a real download would leave them.
     */
    private final File appDir = new File(Environment.getExternalStorageDirectory(),
            RuntimeEnvironment.getApplication().getPackageName());

    private File save(String name, long modified) throws Exception {
        appDir.mkdirs();
        File file = new File(appDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        // Sets the time the list orders by: with 1 000 000 and 2 000 000 ms, new.mp4 is listed
        // before old.mp4.
        file.setLastModified(modified);
        return file;
    }

    private String names(ListView list) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.append(((VideoItem) list.getAdapter().getItem(i)).getName()).append(' ');
        }
        // trim drops the trailing space, so an empty list gives "", which the delete test expects.
        return names.toString().trim();
    }

    private void longPressAndAnswer(ListView list, int button) {
        // Calls the listener directly for position 0 with a null view, then answers the dialog it
        // opened; idling lets any work posted to the main thread finish before the asserts.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsVideosNewestFirstAddsNewDownloadsAndPlaysOne() throws Exception {
        save("old.mp4", 1_000_000);
        save("new.mp4", 2_000_000);
        // notes.txt is the newest file yet must be left out: only the two .mp4 files are expected.
        save("notes.txt", 3_000_000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.saved_videos_listView);
        assertEquals("new.mp4 old.mp4", names(list));

        File latest = save("latest.mp4", 4_000_000);
        // The broadcast carries the path under filePath, as VideoDownloadTaskTest shows the task
        // sending it; latest.mp4 must then head the list.
        main.sendBroadcast(new Intent("com.solrania.tiktok_downloader.DOWNLOAD_SUCCESSFUL").putExtra("filePath", latest.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("latest.mp4 new.mp4 old.mp4", names(list));

        list.performItemClick(null, 0, 0);
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(latest.getPath(), player.getStringExtra("videoUrl"));
        // The default true makes a missing extra fail, so this proves streamed is explicitly false
        // for a local file.
        assertFalse(player.getBooleanExtra("streamed", true));
    }

    @Test
    public void longPressDeletesOnlyAfterYes() throws Exception {
        File video = save("clip.mp4", 1_000_000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.saved_videos_listView);

        // Negative comes first: after a refusal, both the file and its row must still be there.
        longPressAndAnswer(list, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(video.exists());
        assertEquals("clip.mp4", names(list));

        longPressAndAnswer(list, AlertDialog.BUTTON_POSITIVE);
        assertFalse(video.exists());
        assertEquals("", names(list));
    }
}
