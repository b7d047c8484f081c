package com.veltania.birdseye.helper;

import android.content.Context;

import com.veltania.birdseye.config.Config;
import com.flurry.android.FlurryAgent;

/**
 * Assisting class used to do 3rd party tracking in the Birds Eye App
 */

public class AppTracking {

    /**
     * On Activity Start
     */
    public static void flurryOnActivityStart(Context context) {
        // Starts a Flurry session with the configured API key. Pair it with flurryOnActivityStop
        // for the same context.
        FlurryAgent.onStartSession(context, Config.FLURRY_API_KEY);
    }

    /**
     * On Activity Stop
     */
    public static void flurryOnActivityStop(Context context) {
        FlurryAgent.onEndSession(context);
    }

    /**
     * log Flurry Events
     * @param logevent string to be logged
     */
    public static void flurryLogEvent(String logevent) {
        FlurryAgent.logEvent(logevent);
    }
}
