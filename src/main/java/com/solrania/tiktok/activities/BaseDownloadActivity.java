/*
 * Base activity that listens for download success and failure broadcasts while in the foreground
 * and makes sure the shared billing singleton has a context. onCreate builds a
 * DownloadResultReceiver bound to this activity and starts billing setup if it has not run yet.
 * onResume registers the receiver for both actions. onPause, onStop and onDestroy each try to
 * unregister it.
 */
package com.solrania.tiktok.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solrania.tiktok.billing.BillingManager;
import com.solrania.tiktok.receivers.DownloadResultReceiver;
import com.crashlytics.android.Crashlytics;

public class BaseDownloadActivity extends AppCompatActivity {
    BroadcastReceiver downloadReceiver;
    final String downloadSuccessAction   = "com.solrania.tiktok_downloader.DOWNLOAD_SUCCESSFUL";
    final String downloadFailedAction = "com.solrania.tiktok_downloader.DOWNLOAD_FAILED";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadReceiver = new DownloadResultReceiver(this);

        try {
            // Only the first activity created in the process finds no context and runs initialize;
            // later ones skip it.
            if (!BillingManager.getInstance().hasContext()) {
                BillingManager.getInstance().initialize(getApplicationContext());
            }
        } catch(Exception e) {
            Crashlytics.logException(e);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(downloadSuccessAction);
        intentFilter.addAction(downloadFailedAction);

        registerReceiver(downloadReceiver, intentFilter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // unregisterReceiver throws when the receiver is not registered, which is the usual case
        // by now because onPause already removed it, so the exception is swallowed.
        try{ unregisterReceiver(downloadReceiver); } catch(Exception e) {};

    }


    @Override
    protected void onPause() {
        super.onPause();

        try{ unregisterReceiver(downloadReceiver); } catch(Exception e) {};
    }


    @Override
    protected void onStop() {
        super.onStop();

        try{ unregisterReceiver(downloadReceiver); } catch(Exception e) {};
    }

}
