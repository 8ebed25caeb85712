package com.solrania.tiktok.activities;

import android.content.Intent;

/**
 * Opens MainActivity from the splash screen and finishes the splash so back does not return to it.
 */
class StartMainRunnable implements Runnable {

	final SplashScreenActivity activity;

	StartMainRunnable(SplashScreenActivity activity) {
		this.activity = activity;
	}

	public void run() {
		Intent intent = new Intent(activity, MainActivity.class);
		activity.startActivity(intent);
        activity.finish();
	}

}
