/*
 * Reports download results on the Activity it was constructed with, reacting to the success and
 * failure broadcasts that DownloadCompleteReceiver sends. A success shows a Snackbar naming the
 * file, with an action that opens it in VideoPlayerActivity. A failure shows a Snackbar whose
 * retry action enqueues the same URL again with DownloadManager. If enqueuing throws, it falls
 * back to VideoDownloadTask. Exceptions in onReceive are logged to Crashlytics.
 */
package com.solrania.tiktok.receivers;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.TextView;

import com.solrania.tiktok.R;
import com.solrania.tiktok.activities.VideoPlayerActivity;
import com.solrania.tiktok.download.VideoDownloadTask;
import com.crashlytics.android.Crashlytics;

import java.io.File;

public class DownloadResultReceiver extends BroadcastReceiver {

	final String successAction = "com.solrania.tiktok_downloader.DOWNLOAD_SUCCESSFUL";
	final String failureAction =  "com.solrania.tiktok_downloader.DOWNLOAD_FAILED";
	/**
	 * The activity whose content view hosts the Snackbars and which starts the player or the
	 * retry. It is kept for as long as this receiver lives.
	 */
	Activity activity;

	public DownloadResultReceiver(Activity activity){
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
		try{
			String action = intent.getAction();

			if(action.equals(successAction)){
				String localFilePath = intent.getExtras().getString("filePath");

				// An empty path shows nothing. A missing extra makes equals throw, and the catch
				// below logs it.
				if (!localFilePath.equals("")) {
					showSuccessSnackbar(activity, localFilePath);
				}
			}else if(action.equals(failureAction)){
				String fileUrl = intent.getExtras().getString("fileUrl");

				if (fileUrl != null && !fileUrl.equals("")) {
					showFailureSnackbar(activity, fileUrl);
				}

			}
		}catch (Exception e){
				Crashlytics.logException(e);
		}
	}

	private void showSuccessSnackbar(final Activity activity, final String filePath) {
		File file=new File(filePath);

		// A Snackbar appears only if the file still exists and is non-empty, so a deleted or
		// zero-byte file produces no message.
		if (file.exists() && file.length() != 0) {
			// The message is the file name after the last separator followed by the
			// finished_downloading string, so "/sdcard/app/1234.mp4" shows as "1234.mp4" plus that
			// text.
			Snackbar bar = Snackbar
					.make(activity.findViewById(android.R.id.content), filePath.substring(filePath.lastIndexOf(File.separator) + 1) + activity.getString(R.string.finished_downloading), Snackbar.LENGTH_LONG)
					.setAction(R.string.play_vid, new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							//show in video player
							Intent i= new Intent(activity, VideoPlayerActivity.class);

							i.putExtra("videoUrl", filePath);
							i.putExtra("streamed", false);
							activity.startActivity(i);
						}
					});

			View sbView = bar.getView();
			// snackbar_text is the Snackbar's own message view from the design support library. It
			// is recoloured white before the bar is shown.
			TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
			textView.setTextColor(Color.WHITE);
			bar.show();
		}
	}

	private void showFailureSnackbar(final Activity activity, final String fileUrl) {
		Snackbar bar = Snackbar
				.make(activity.findViewById(android.R.id.content), R.string.download_failed_snack, Snackbar.LENGTH_LONG)
				.setAction(R.string.retry, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//retry download
						String fileName = System.currentTimeMillis() +".mp4";

						try {
							DownloadManager downloadManager = (DownloadManager) activity.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
							DownloadManager.Request request = new DownloadManager.Request(Uri.parse(fileUrl));

							request.setMimeType("video/mp4");
							// The file goes into a folder named after the package at the external
							// storage root. Because of that, DownloadCompleteReceiver's
							// package-name test also matches retried downloads, and they report
							// back here.
							request.setDestinationUri(Uri.parse("file://" + Environment.getExternalStorageDirectory() + File.separator + activity.getPackageName() + "/" + fileName));

							request.allowScanningByMediaScanner();
							request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

							downloadManager.enqueue(request);

							// Sent only when enqueue did not throw, to announce that a download
							// was queued.
							Intent i = new Intent("com.solrania.tiktok_downloader.DOWNLOAD_STARTED");
							activity.sendBroadcast(i);
						} catch (Exception e) {
							// fall back to downloading without the DownloadManager
							VideoDownloadTask dv = new VideoDownloadTask(activity.getApplicationContext(), fileUrl, fileName);
							// The fallback reuses the same timestamped file name that was chosen
							// for the DownloadManager request.
							dv.execute();
						}
					}
				});

		View sbView = bar.getView();
		TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		bar.show();

	}
}
