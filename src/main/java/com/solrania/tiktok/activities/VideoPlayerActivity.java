/*
 * Plays one video passed in the launch intent, either streamed from a remote URL or from a local
 * file path, and offers a download or share action matching that mode. The "streamed" extra drives
 * every branch: it picks the banner (AppBrain for streams, AdMob otherwise), setVideoURI versus
 * setVideoPath, and which of the download and share menu items is shown. Downloading enqueues a
 * system DownloadManager request into a folder named after the package on external storage, and
 * falls back to VideoDownloadTask if that throws. Ads hide when PremiumPrefs reports them removed
 * on resume, or when BillingManager's ads-removed broadcast arrives while the activity is resumed.
 */
package com.solrania.tiktok.activities;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.appbrain.AppBrainBanner;
import com.appbrain.d_2;
import com.solrania.ActivityHelper;
import com.solrania.AppHelperProvider;
import com.solrania.tiktok.R;
import com.solrania.tiktok.billing.BillingManager;
import com.solrania.tiktok.billing.PremiumPrefs;
import com.solrania.tiktok.download.VideoDownloadTask;
import com.crashlytics.android.Crashlytics;
import com.github.rtoshiro.view.video.FullscreenVideoLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

public class VideoPlayerActivity extends BaseDownloadActivity {


    /**
     * The player view; its prepared listener starts playback and its error listener shows a dialog
     * that closes the activity.
     */
    FullscreenVideoLayout videoLayout;
   private MenuItem shareItem;
    private MenuItem downloadItem;
    private MenuItem removeAdsItem;

    /**
     * Set from the "videoUrl" extra: a remote URL when streamed, otherwise a local file path that
     * shareVideo wraps in a content URI.
     */
    private String videoUrl;
    /**
     * Sent after a DownloadManager request is enqueued; it is not one of the two actions the base
     * class receiver registers for.
     */
    private final String downloadStartedAction = "com.solrania.tiktok_downloader.DOWNLOAD_STARTED";
    /**
     * Defaults to false, so a launch without the "streamed" extra is treated as a local file.
     */
    private boolean streamed = false;
    /**
     * Registered in onResume and unregistered in onPause, so it only hides ads while the activity
     * is in the foreground.
     */
    AdsRemovedReceiver adsReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_player);
        ActivityHelper.registerAction(this);
        d_2.a(this);
        adsReceiver = new AdsRemovedReceiver();
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_action_close);
        ab.setDisplayShowTitleEnabled(false);

        AppHelperProvider.getInstance(getApplicationContext()).attach(this);


        videoLayout = (FullscreenVideoLayout) findViewById(R.id.myVideo);
        videoLayout.setActivity(this);

        // getStringExtra returns null when the extra is absent, so callers must always pass
        // "videoUrl" for trim to succeed.
        videoUrl = getIntent().getStringExtra("videoUrl").trim();
        streamed = getIntent().getBooleanExtra("streamed", false);

        final AppBrainBanner appbrainBanner = (AppBrainBanner) findViewById(R.id.video_appBrainBanner);
        // Streamed videos show the AppBrain banner; local videos hide it and load an AdMob banner
        // instead, ignoring any load failure.
        if (streamed) {
            appbrainBanner.setVisibility(View.VISIBLE);
            appbrainBanner.bringToFront();
        } else {
            appbrainBanner.setVisibility(View.GONE);
            final AdView admobAdView = (AdView) findViewById(R.id.video_player_activity_admobBanner);
            admobAdView.setVisibility(View.VISIBLE);
            admobAdView.bringToFront();
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                admobAdView.loadAd(adRequest);
            } catch (Exception e) {
            }
        }

        videoLayout.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i2) {

                try {
                    AlertDialog.Builder alert = new AlertDialog.Builder(VideoPlayerActivity.this);
                    alert.setMessage(getString(R.string.cannot_play_vid));
                    alert.setPositiveButton(getString(R.string.confirm_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            VideoPlayerActivity.this.finish();

                        }
                    });
                    alert.show();
                } catch (Exception e) {

                }
                // Returning true marks the error as handled under the MediaPlayer.OnErrorListener
                // contract.
                return true;
            }
        });

        videoLayout.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {


                // Playback starts as soon as the source is prepared, with controls hidden.
                videoLayout.start();
                videoLayout.hideControls();

            }
        });

        Uri videoUri = Uri.parse(videoUrl);

        // Streams are set as a URI; local files go through setVideoPath with the raw string, so
        // videoUri is unused on that branch. An IOException from either setter is only logged,
        // leaving the player without a source.
        if (streamed) {
            try {
                videoLayout.setVideoURI(videoUri);
            } catch (IOException e) {
                Crashlytics.logException(e);
            }

        } else {

            try {
                videoLayout.setVideoPath(videoUrl);
            } catch (IOException e) {
                Crashlytics.logException(e);
            }

        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_player_menu, menu);

        try {
            // The lookup and hiding are wrapped so a missing item is only logged; hideAds later
            // reuses removeAdsItem.
            removeAdsItem = menu.findItem(R.id.action_remove_ads);

            if (PremiumPrefs.isAdsRemoved(this)) removeAdsItem.setVisible(false);

        } catch (Exception e) {
            Crashlytics.logException(e);
        }

        // Items are taken by position, so the menu resource must keep download at index 1 and
        // share at index 2.
        downloadItem = menu.getItem(1);
        shareItem = menu.getItem(2);

        // Streams can be downloaded but not shared, and local files can be shared but not
        // downloaded: share needs a file on disk and download needs a URL.
        if (streamed) {
            shareItem.setVisible(false);
            shareItem.setEnabled(false);

            downloadItem.setVisible(true);
            downloadItem.setEnabled(true);
        } else {
            shareItem.setVisible(true);
            shareItem.setEnabled(true);

            downloadItem.setVisible(false);
            downloadItem.setEnabled(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_share:
                shareVideo();
                return true;
            case R.id.action_download:
                showDownloadDialog();

                return true;

            case R.id.action_remove_ads:

                try {
                    // Starts the subscription purchase; if billing setup has not succeeded,
                    // BillingManager shows an error dialog instead. Ads hide later through the
                    // REMOVE_ADS_PURCHASED broadcast.
                    BillingManager.getInstance().purchaseSubscription(this, BillingManager.SKU_PREMIUM);
                } catch (Exception e) {
                  Crashlytics.logException(e);
                }

                return true;

        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Sends the local file at videoUrl as a content URI in EXTRA_STREAM, readable by the receiving
     * app. This is only reachable for local videos, because share is hidden when streaming.
     */
    private void shareVideo() {
        ActivityHelper.registerAction(this);

        Intent i = new Intent();
        i.setAction(Intent.ACTION_SEND);

        // The authority must match a FileProvider declared as package name plus ".fileprovider",
        // and the file must lie under one of its configured roots, or getUriForFile throws
        // IllegalArgumentException.
        Uri videoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(videoUrl));

        i.putExtra(Intent.EXTRA_STREAM, videoUri);
        // Without this flag the receiving app cannot open the content URI.
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.setType("video/*");

        startActivity(Intent.createChooser(i, "Send video via:"));
    }

    private void showDownloadDialog() {
        ActivityHelper.prepareAction();

        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(getString(R.string.download_dialog_msg));
        alert.setPositiveButton(getString(R.string.confirm_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ActivityHelper.registerAction(VideoPlayerActivity.this);

                File videoDir = new File(Environment.getExternalStorageDirectory(), getPackageName());

                // mkdir creates only the last folder level and its result is ignored; the download
                // destination below points into this same folder.
                if (!videoDir.exists()) {
                    videoDir.mkdir();
                }

                // A millisecond timestamp name such as 1500000000000.mp4, so repeated downloads of
                // one video get separate files.
                String fileName = System.currentTimeMillis() + ".mp4";

                try {
                    DownloadManager dm = (DownloadManager) getApplicationContext().getSystemService(DOWNLOAD_SERVICE);
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(videoUrl));
                    request.setMimeType("video/mp4");

                    request.setDestinationUri(Uri.parse("file://" + Environment.getExternalStorageDirectory()
                            + File.separator + getPackageName() + File.separator + fileName));
                    request.allowScanningByMediaScanner();
                    // The notification shows while the download runs and stays after it completes.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                    dm.enqueue(request);

                    sendBroadcast(new Intent(downloadStartedAction));

                } catch (Exception e) {
                    // Fall back to downloading without the system DownloadManager
                    VideoDownloadTask dlTask = new VideoDownloadTask(getApplicationContext(), videoUrl, fileName);
                    // The fallback gets the same URL and file name as the DownloadManager request.
                    dlTask.execute();
                }


                // The toast shows on both paths, the fallback included.
                Toast.makeText(getApplicationContext(), getString(R.string.download_started), Toast.LENGTH_LONG).show();
            }
        });

        alert.setNegativeButton(getString(R.string.confirm_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });


        alert.show();
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        return super.onPrepareOptionsMenu(menu);


    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Called from onResume and from AdsRemovedReceiver. removeAdsItem is null until the options
     * menu exists, so only that step is guarded; both banners are hidden either way.
     */
    private void hideAds() {
        try {
            removeAdsItem.setVisible(false);
        } catch (Exception e) {
            Crashlytics.logException(e);

        }

        findViewById(R.id.video_appBrainBanner).setVisibility(View.GONE);
        findViewById(R.id.video_player_activity_admobBanner).setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on each resume, alongside the download receiver the base class registers.
        IntentFilter filter = new IntentFilter(BillingManager.REMOVE_ADS_PURCHASED);
        registerReceiver(adsReceiver, filter);

        // Covers a purchase that finished while this activity was paused and the receiver was not
        // registered.
        if (PremiumPrefs.isAdsRemoved(this)) {
            hideAds();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();

        try {
            unregisterReceiver(adsReceiver);

        } catch(Exception e) {
            Crashlytics.logException(e);
        }
    }

        /**
         * Runs on the main thread when BillingManager broadcasts REMOVE_ADS_PURCHASED, so it can
         * touch views directly.
         */
        class AdsRemovedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                hideAds();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

}
