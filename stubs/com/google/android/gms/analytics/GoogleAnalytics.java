// Stand-in for Google Play services' GoogleAnalytics: hands out Tracker stand-ins that send
// nothing anywhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    /**
     * One instance per process; the context is not needed since nothing is sent.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * @param configResId the tracker's XML configuration resource; only kept for the log lines
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
