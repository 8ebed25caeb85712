package com.solrania.tiktok.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.solrania.ActivityHelper;
import com.solrania.tiktok.R;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

/**
 * Entry screen. It starts Crashlytics, then opens MainActivity after 1500 ms if storage
 * permissions are held, and otherwise asks for them.
 */
public class SplashScreenActivity extends Activity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started first so the Crashlytics.logException calls made elsewhere in the app go through
        // an initialised Fabric.
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_splash);
        ActivityHelper.onSplashShown(this);

        final SharedPreferences prefs =
                getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        
        // When permissions are already held, the tutorial is skipped.
        if(this.hasStoragePermissions())
        {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Intent intent = new Intent(SplashScreenActivity.this, MainActivity.class);
                    intent.putExtra("canCancel", false);
                    startActivity(intent);
                    finish();
                }
            }, splashDelayMillis);

            prefs.edit().putInt("my_first_time1", 2).apply();// never show the slides again
        }else
        {
            // Request code 1. The user's answer arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    1);
        }
    }
    
    final  int splashDelayMillis = 1500;

    public boolean hasStoragePermissions() {
        // Below Android M, permissions are granted at install, so this returns true.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results mean the request was interrupted. Both permissions are rechecked rather
        // than trusting each individual result.
        if(grantResults != null && grantResults.length > 0 && hasStoragePermissions())
        {
            final SharedPreferences prefs =
                    getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            // The tutorial opens while the counter is under 2, and each showing increments it. At
            // 2 or more the app goes straight to MainActivity.
            int timesLaunched = prefs.getInt("my_first_time1",0);
            if (timesLaunched < 2) {
                Intent intent = new Intent(SplashScreenActivity.this, HelpActivity.class);
                intent.putExtra("canCancel", false);
                startActivity(intent);
                prefs.edit().putInt("my_first_time1", timesLaunched + 1).apply();
               finish();
            } else
            {
                startActivity(new Intent(SplashScreenActivity.this,MainActivity.class));
                finish();
            }
        }else
        {
            // Without both storage permissions the app closes.
            Toast.makeText(getApplicationContext(), "You need to grant permissions", Toast.LENGTH_LONG).show();
            finish();
        }
    }
}
