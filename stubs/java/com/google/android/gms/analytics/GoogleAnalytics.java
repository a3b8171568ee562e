package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;

/**
 * Stand-in for Google Analytics, which can't be had here: it keeps its settings and hands out
 * trackers that send nothing.
 */
public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    boolean advertisingIdCollection;
    Application autoReportedApplication;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void enableAutoActivityReports(Application application) {
        autoReportedApplication = application;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
