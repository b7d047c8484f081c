// Stand-in for Google Play services' analytics Tracker: hits are only written to the log, nothing is
// sent anywhere.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";
    private final int mConfigResId;

    Tracker(int configResId) {
        mConfigResId = configResId;
    }

    public void enableAutoActivityTracking(boolean enabled) {
        Log.d(TAG, "tracker " + mConfigResId + " auto activity tracking: " + enabled);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.d(TAG, "tracker " + mConfigResId + " advertising id collection: " + enabled);
    }

    public void send(Map<String, String> hit) {
        Log.d(TAG, "tracker " + mConfigResId + " hit (not sent): " + hit);
    }
}
