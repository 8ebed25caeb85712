/*
 * Lists the .mp4 files in a folder on external storage named after the package, sorted by
 * modification time. loadVideos rebuilds the whole list every time it runs and hands it to the
 * adapter. A tap opens the file in VideoPlayerActivity as a local video. A long press asks before
 * deleting the file and drops the row only when the file is gone.
 */
package com.solrania.tiktok.browser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrania.tiktok.R;
import com.solrania.tiktok.activities.VideoPlayerActivity;
import com.solrania.tiktok.adapters.SavedVideosAdapter;
import com.solrania.tiktok.models.VideoItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Saved videos tab: the .mp4 files in the package-named folder on external storage, newest first.
 * The list reloads on resume and whenever a download succeeds.
 */
public class SavedVideosFragment extends Fragment {

    /**
     * The receiver listens for exactly this string, so it must match the action the
     * download-completion code broadcasts.
     */
    final String downloadSuccessAction = "com.solrania.tiktok_downloader.DOWNLOAD_SUCCESSFUL";
    SavedVideosAdapter adapter;
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts sent while the tab is
     * paused are missed; the reload in onResume covers them.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadVideos();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_saved_videos, container, false);
        // The adapter starts empty and is filled by loadVideos in onResume, which runs after
        // onCreateView.
        adapter = new SavedVideosAdapter(getActivity(), new ArrayList<VideoItem>());
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
                intent.putExtra("videoUrl", adapter.getItemAt(position).getPath());
                // false marks the path as a local file rather than a URL to stream.
                intent.putExtra("streamed", false);
                startActivity(intent);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                confirmDelete(adapter.getItemAt(position));
                // Returning true consumes the long press, so no click is delivered after it.
                return true;
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(downloadReceiver, new IntentFilter(downloadSuccessAction));
        loadVideos();
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(downloadReceiver);
    }

    void loadVideos() {
        // The same folder downloads are saved into: the package name under the external storage
        // root.
        File dir = new File(Environment.getExternalStorageDirectory(), getActivity().getPackageName());
        // listFiles returns null when the folder does not exist or cannot be read, and the list is
        // then set to empty.
        File[] files = dir.listFiles();
        ArrayList<VideoItem> items = new ArrayList<>();
        if (files != null) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // The arguments are swapped so that newer files come first. With a at time 100
                    // and b at time 200, Long.compare(200, 100) is 1, so a sorts after b.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                // Sorting runs before filtering, so the kept files stay in newest-first order. The
                // extension check ignores case, so CLIP.MP4 is listed too.
                if (file.isFile() && file.getName().toLowerCase().endsWith(".mp4")) {
                    // The id comes from the path, so the same file gets the same id on every
                    // reload.
                    items.add(new VideoItem(file.getPath().hashCode(), file.getName(), file.getPath()));
                }
            }
        }
        adapter.setItems(items);
    }

    private void confirmDelete(final VideoItem item) {
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.delete_video))
                .setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The row is removed when delete() returns true or when exists() is false
                        // afterwards. If the file is still there, the row stays.
                        if (item.delete() || !item.exists()) {
                            adapter.removeItem(item);
                        }
                    }
                })
                .setNegativeButton(getString(R.string.confirm_no), null)
                .show();
    }
}
