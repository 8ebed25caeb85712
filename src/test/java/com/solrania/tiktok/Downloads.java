/*
 * Reads back, through Robolectric's DownloadManager shadow, the download requests the app
 * enqueued, so tests can count them and inspect the newest one.
 */
package com.solrania.tiktok;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;

/** Test helper: the requests that the app handed to Robolectric's DownloadManager. */
public class Downloads {

    public static DownloadManager manager(Context context) {
        return (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    public static int count(Context context) {
        return shadowOf(manager(context)).getRequestCount();
    }

    /** The newest request, or null when there is none. */
    public static DownloadManager.Request last(Context context) {
        Cursor cursor = manager(context).query(new DownloadManager.Query());
        // Starts at -1, so with no rows the shadow is asked for id -1. With rows, the largest id
        // is taken as the newest request.
        long id = -1;
        while (cursor.moveToNext()) id = Math.max(id, cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID)));
        cursor.close();
        return shadowOf(manager(context)).getRequest(id);
    }
}
