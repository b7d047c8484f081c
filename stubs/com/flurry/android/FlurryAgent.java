// Stand-in for the Flurry analytics agent: sessions and events are only written to the log (when
// logging is enabled), nothing is sent anywhere.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";
    private static boolean logEnabled = false;
    private static int logLevel = Log.WARN;

    private FlurryAgent() {
    }

    public static void onStartSession(Context context, String apiKey) {
        // The API key is ignored here; the real agent uses it to identify the app whose session it
        // reports.
        log("session started for " + context.getClass().getSimpleName());
    }

    public static void onEndSession(Context context) {
        log("session ended for " + context.getClass().getSimpleName());
    }

    public static void logEvent(String eventId) {
        log("event (not sent): " + eventId);
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * @param level an android.util.Log priority, used for the agent's own log lines
     */
    public static void setLogLevel(int level) {
        logLevel = level;
    }

    private static void log(String message) {
        if (logEnabled) {
            Log.println(logLevel, TAG, message);
        }
    }
}
