/*
 * Asks the system media scanner to index one file and then tells the content resolver that its URI
 * changed. scanFile creates a client and connects it. Once connected, the client scans the path.
 * The completion callback notifies the URI, or starts a second scan through the static
 * MediaScannerConnection.scanFile when no URI came back, and then disconnects. Exceptions from the
 * notify step are logged to Crashlytics and are not rethrown.
 */
package com.solrania.tiktok.download;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.crashlytics.android.Crashlytics;

public class MediaScanner {

    /**
     * Scan the file at {@code path} with the media scanner.
     *
     * @param context the context
     * @param path    the file path
     */
    public static void scanFile(final Context context,
                                final String path) {
        new MediaScanClient(path, context).startScan();
    }

    /**
     * A media scan client that scans a single file and notifies the content
     * resolver of the scanned file's URI.
     */
    private static final class MediaScanClient
            implements MediaScannerConnection.MediaScannerConnectionClient {

        private final String filePath;
        private final Context context;
        private final MediaScannerConnection scanner;

        public MediaScanClient(final String filePath,
                               final Context context) {
            this.filePath = filePath;
            this.context = context;
            this.scanner = new MediaScannerConnection(context, this);
        }

        public void startScan() {
            scanner.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type makes the scanner infer the type from the file extension.
            scanner.scanFile(filePath, null);
        }

        @Override
        public void onScanCompleted(final String path, final Uri uri) {

            try {
                if (uri != null) {
                    context.getContentResolver().notifyChange(uri, null);
                } else {
                    // With no URI from the first scan, a second scan runs on its own connection;
                    // its listener notifies only if that scan yields a URI, and otherwise nothing
                    // more is done.
                    final MediaScannerConnection.OnScanCompletedListener listener = new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(final String path, final Uri uri) {
                            if (uri != null) {
                                try {
                                    context.getContentResolver().notifyChange(uri, null);
                                } catch (Exception e) {
                                    Crashlytics.logException(e);
                                }
                            }
                        }
                    };
                    MediaScannerConnection.scanFile(context, new String[]{filePath}, null, listener);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
            // Runs after both branches and after a logged exception, ending this client's
            // connection.
            scanner.disconnect();
        }
    }
}
