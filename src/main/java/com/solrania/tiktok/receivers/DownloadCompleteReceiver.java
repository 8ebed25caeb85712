/*
 * Listens for the system download-complete broadcast, looks up the finished download by its id
 * through DownloadManager, and re-broadcasts the outcome as one of two app actions. Only downloads
 * whose local path contains the app's package name are forwarded. A successful one is first handed
 * to MediaScanner, and its broadcast carries the path under "filePath". A failed one's broadcast
 * carries the source URL under "fileUrl". Any exception is logged to Crashlytics instead of
 * propagating.
 */
package com.solrania.tiktok.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.solrania.tiktok.download.MediaScanner;
import com.crashlytics.android.Crashlytics;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {

	/**
	 * These two action strings must match the ones DownloadResultReceiver compares against, since
	 * that receiver consumes what this one sends.
	 */
	final String successAction = "com.solrania.tiktok_downloader.DOWNLOAD_SUCCESSFUL";
	final String failureAction =  "com.solrania.tiktok_downloader.DOWNLOAD_FAILED";

	@Override
	public void onReceive(Context context, Intent intent) {
	    	try {
				if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
					Bundle intent_extras = intent.getExtras();

					DownloadManager.Query query = new DownloadManager.Query();

					// Filtering by the id from the broadcast extra means the cursor holds only the
					// row for the download that just ended.
					query.setFilterById(intent_extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
					Cursor c = ((DownloadManager) context.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE)).query(query);

					if (c != null) {
						try {
							if ((c.moveToFirst()) && (c.getCount() > 0)) {
								int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
								String localFilePath;
								String fileUrl;

								switch (status) {
									case DownloadManager.STATUS_SUCCESSFUL:
										localFilePath = resolveLocalPath(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
										// The package-name test limits reporting to files saved
										// under a folder named after the app, for example
										// "/storage/emulated/0/<package>/1234.mp4".
										if (localFilePath != null && localFilePath.toLowerCase().contains(context.getPackageName()) ) {
											MediaScanner.scanFile(context, localFilePath);
											Intent intent_ = new Intent(successAction);
											intent_.putExtra("filePath", localFilePath);
											context.sendBroadcast(intent_);
										}
										break;
									case DownloadManager.STATUS_FAILED:
										// A failure sends the source URL instead of the path, so
										// the receiving side can queue the same URL again.
										fileUrl = c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI));
										localFilePath = resolveLocalPath(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));

										if (localFilePath != null && fileUrl != null && !fileUrl.equals("") && localFilePath.toLowerCase().contains(context.getPackageName())) {
											Intent intent_ = new Intent(failureAction);
											intent_.putExtra("fileUrl", fileUrl);
											context.sendBroadcast(intent_);
										}
										break;
								}
							}
							c.close();
						}  catch (Exception e) {
							// Both this block and finally check isClosed first, so the cursor is
							// closed once whichever path runs.
							if(c != null && !c.isClosed()){
								c.close();
							}
							Crashlytics.logException(e);
						} finally {
							if(c != null && !c.isClosed()){
								c.close();
							}
						}
					}
				}
			}catch (Exception e) {
				Crashlytics.logException(e);
			}
	}

    private String resolveLocalPath(String uriString) {
		if(uriString!=null)
			return new File(Uri.parse(uriString).getPath()).getAbsolutePath();
		else
			return null;
	}
}
