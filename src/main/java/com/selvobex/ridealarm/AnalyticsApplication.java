package com.selvobex.ridealarm;

import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The application class named in the manifest. Every screen casts getApplication() to it to share
 * one analytics Tracker.
 */
public class AnalyticsApplication extends Application {
    private Tracker mTracker;

    /**
     * Returns the Tracker, made through GoogleAnalytics on the first call and kept for the later
     * ones.
     */
    synchronized public Tracker getDefaultTracker() {
        // Synchronized so two screens asking at the same time still share one Tracker instead of
        // each making its own.
        if (mTracker == null) {
            Log.i("BAS", "making the default Tracker");
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }
}
