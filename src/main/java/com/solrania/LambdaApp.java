/*
 * Keeps the application context in a static field set in onCreate, so static code can reach a
 * context.
 */
package com.solrania;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its context so code without an activity at hand, such as
 * BillingManager, can fall back to it.
 */
public class LambdaApp extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Context getAppContext() {
        return appContext;
    }
}
