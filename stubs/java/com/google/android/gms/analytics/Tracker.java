package com.google.android.gms.analytics;

/**
 * Stand-in for the analytics tracker: it keeps its switches and sends nothing.
 */
public class Tracker {
    final int configResId;
    boolean autoActivityTracking;
    boolean exceptionReporting;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        autoActivityTracking = enabled;
    }

    public void enableExceptionReporting(boolean enabled) {
        exceptionReporting = enabled;
    }
}
