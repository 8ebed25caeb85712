package com.solrania.tiktok.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solrania.ActivityHelper;
import com.solrania.tiktok.R;
import com.solrania.tiktok.adapters.DownloadsAdapter;
import com.solrania.tiktok.models.DownloadItem;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists paused, pending and running downloads from DownloadManager. The list reloads on resume and
 * whenever a completion or start broadcast arrives.
 */
public class DownloadsProgressActivity extends BaseDownloadActivity{
    
    private ListView listView;
    private TextView emptyView;
    private DownloadsAdapter downloadsAdapter;

    private final String downloadStartedAction = "com.solrania.tiktok_downloader.DOWNLOAD_STARTED";
    private boolean isRunning = false;
    
    @Override
    public void onResume()
    {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        
        // Both the system completion broadcast and the app's own started action trigger a reload.
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(downloadStartedAction);
        registerReceiver(downloadReceiver, filter);
        
        refreshDownloads();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Stops the pending query so it posts nothing to a paused screen. unregisterReceiver
        // throws if the receiver is not registered, and that exception is ignored.
        try {
            if (refreshThread != null) {
                refreshThread.interrupt();
            }
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Repeats the onPause cleanup. A second unregister throws, and the exception is ignored.
        try {
            if (refreshThread != null) {
                refreshThread.interrupt();
            }
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
        }
    }

    BroadcastReceiver downloadReceiver = new DownloadReceiver();

    Thread refreshThread;

    /**
     * Only one refresh thread is tracked. A new request interrupts the previous thread, which
     * checks its interrupted flag and exits without posting results.
     */
    public void refreshDownloads()
    {
        if (refreshThread != null) {
            refreshThread.interrupt();
            refreshThread = null;
        }
        
        refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    queryOngoingDownloads();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        });
        refreshThread.start();
    }

    /**
     * Synchronized on the activity, so overlapping refresh threads run their queries one at a
     * time.
     */
    private synchronized void queryOngoingDownloads() {

        final ArrayList<DownloadItem> items = new ArrayList<>();
        DownloadManager downloadManager = (DownloadManager) getApplicationContext().getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        // The status flags are OR-ed, so a download in any of these three states matches.
        // Successful and failed downloads are left out.
        query.setFilterByStatus(DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING);

        Cursor cursor = null;
        try {
            cursor = downloadManager.query(query);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int idColumn = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
                    do {
                        // Checked on every row so a superseded refresh stops early.
                        if (Thread.currentThread().isInterrupted()) return;
                        long id = cursor.getLong(idColumn);
                        String downloadPath =
                                uriToPath(
                                        cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                        // A download with a local path is listed only if the lower-cased path
                        // contains the package name. One with no local URI yet is shown as
                        // "Unknown file".
                        if (downloadPath != null) {
                            if (downloadPath.toLowerCase().contains(this.getPackageName())) {
                                // Keeps the text after the last separator, e.g.
                                // "/sdcard/dir/clip.mp4" gives "clip.mp4".
                                String fileName =
                                        downloadPath.substring(downloadPath.lastIndexOf(File.separator)+1);
                                items.add(new DownloadItem(id, fileName));
                            }
                        } else {
                            items.add(new DownloadItem(id, "Unknown file"));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }

            // A refresh that was interrupted while reading posts nothing.
            if (Thread.currentThread().isInterrupted())
                return;

            // The views and the adapter are touched only on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try
                    {
                        if (items.size() > 0) {
                            emptyView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }

                        downloadsAdapter.setItems(items);
                    }
                    catch (Exception e)
                    {
                        Crashlytics.logException(e);
                    }
                }
            });
        } catch (Exception e) {
            // Closes the cursor on failure. The finally block closes it again only if it is still
            // open.
            if (cursor != null && !cursor.isClosed()) cursor.close();
            Crashlytics.logException(e);
        }finally
        {
            if (cursor != null && !cursor.isClosed()) cursor.close();
        }
    }


    private class DownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            refreshDownloads();
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads_progress);
        ActivityHelper.onInteraction(this);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_close);
        ((Toolbar) findViewById(R.id.toolbar)).setTitleTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(getString(R.string.short_app_name));


        listView = (ListView) findViewById(R.id.current_downloads_listView);
        emptyView = (TextView) findViewById(R.id.no_ongoing_download);

        downloadsAdapter = new DownloadsAdapter(new ArrayList<DownloadItem>(), DownloadsProgressActivity.this);
        listView.setAdapter(downloadsAdapter);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }



    private String uriToPath(String uri) {
        if (uri != null) {
            return new File(Uri.parse(uri).getPath()).getAbsolutePath();
        }
        return null;
    }
}
