/*
 * Downloads a URL into <external storage>/<package name>/<fileName> on a background thread while
 * keeping a DownloadNotification updated. AsyncTask calls onPreExecute to show the notification,
 * doInBackground for the copy, onProgressUpdate for each published percentage, then onPostExecute.
 * That last step scans the file and broadcasts a success intent with "filePath", or, when the
 * result is null, a failure intent with "fileUrl", and removes the notification. An exception in
 * the download gives a null result and is not thrown.
 */
package com.solrania.tiktok.download;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoDownloadTask extends AsyncTask<Integer, Integer, File> {

    private DownloadNotification notifier;
    Context context;
    String url;
    String fileName;
    String downloadDir;
    /**
     * Actions of the broadcasts sent from notifyResult; a receiver must register for these exact
     * strings.
     */
    final String successAction = "com.solrania.tiktok_downloader.DOWNLOAD_SUCCESSFUL";
    final String failAction = "com.solrania.tiktok_downloader.DOWNLOAD_FAILED";


    public VideoDownloadTask(Context context, String url, String fileName) {
        this.notifier = new DownloadNotification(context);
        this.fileName = fileName;
        this.url=url;
        this.context=context;

        Log.i("download..." , "");
    }

    @Override
    protected File doInBackground(Integer... params) {
        return downloadFile(params);
    }

    @Override
    protected void onPostExecute(File result) {
        notifyResult(result);
    }

    protected File downloadFile(Integer... _params) {
        try {

            URL url = new URL(this.url);
            // This connection only supplies the length; the bytes come from a second request
            // opened by url.openStream() below.
            URLConnection connection = url.openConnection();
            connection.connect();
            // The server-reported length is used only for the progress percentage. For example,
            // 1,000,000 of 2,500,000 bytes read gives 40. With no length (-1) or 0, no percentage
            // is shown.
            int total = connection.getContentLength();

            InputStream input = new BufferedInputStream(url.openStream());
            downloadDir = Environment.getExternalStorageDirectory() + File.separator
                    + this.context.getPackageName();
            File dir = new File(downloadDir);
            // Creates the folder and any missing parents; if it already exists, nothing changes.
            dir.mkdirs();

      /* File where the video will be stored */
                File theFile = new File(dir, this.fileName);
            OutputStream os = null;
            try {
                os = new FileOutputStream(theFile);

    /* create a buffer */
                byte data[] = new byte[1024 * 25];
                // The buffer holds 25,600 bytes; one progress value is published per read, and a
                // read may return fewer bytes than that.
                int count;
                // Because this is a long, download * 100 stays exact past about 21 MB, where an
                // int product would overflow: 30,000,000 * 100 = 3,000,000,000.
                long download = 0;
                while ((count = input.read(data)) != -1) {
                    download += count;
                    if (total > 0)
                        publishProgress((int) (download * 100 / total));
                    os.write(data, 0, count);
                }

                os.flush();
                return theFile;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both streams are closed whether the copy finished or threw.
                if (os != null)
                    os.close();
                input.close();
            }
            // The transfer broke off: the partial file is removed and the failure is broadcast.
            theFile.delete();
            return null;

        } catch (Exception e1) {
            // Failures before the copy loop, such as a malformed URL or a connection error, return
            // null without deleting anything.
            e1.printStackTrace();
        }

        return null;
    }

    protected void notifyResult(File result){
        if(result != null){
            // Only a completed file is handed to MediaScanner.
            MediaScanner.scanFile(this.context, result.getPath());
            Intent intent = new Intent(successAction);
            intent.putExtra("filePath", result.getAbsolutePath());
            this.context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(failAction);
            intent.putExtra("fileUrl", this.url);
            this.context.sendBroadcast(intent);
        }
        // Runs on both outcomes, so success or failure is reported only through the broadcasts.
        notifier.cancelNotification();
    }

    protected void  onPreExecute(){
        // Runs on the main thread before doInBackground, and the file name becomes the
        // notification title.
        notifier.showStarted(fileName);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Runs on the main thread with each value passed to publishProgress, which range from 0 to
        // 100 when the length is known.
        notifier.showProgress(values[0]);
    }

}
