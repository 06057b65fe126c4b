package com.dalronia.app.smartwerk.Ui.activity;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.dalronia.app.smartwerk.R;

/**
 * The application. It holds the one analytics tracker that the screens and receivers report to.
 */
public class ApplicationAnalytics extends Application {

    private Tracker mTracker;

    /**
     * Made on the first call, with the tracking id from the resources.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }
}
