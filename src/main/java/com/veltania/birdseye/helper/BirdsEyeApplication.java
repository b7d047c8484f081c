/*
 * Holds app-wide state created when the process starts: a static reference to the running
 * instance, a lazily built Volley request queue, an in-memory list of logged events and a lazily
 * built analytics tracker. onCreate sets the static reference and creates the event list. It must
 * therefore run before getApplication returns non-null and before any event can be logged.
 * Requests added through addToRequest get a tag so they can later be cancelled together.
 */
package com.veltania.birdseye.helper;

import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.veltania.birdseye.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used for Application level globals
 */

public class BirdsEyeApplication extends Application {

    private static final String TAG = "BirdsEyeApplication";

    // this class is a Singleton
    private static BirdsEyeApplication application = null;

    // Volley
    private RequestQueue requestQueue;

    // Events
    private List<InternalEvent> events = null;

    // Tracker (used by Google Analytics)
    private Tracker mTracker = null;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized BirdsEyeApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static reference is set first, so getApplication works for anything that runs
        // afterwards. The events list must exist before logEvent is called, or logEvent throws
        // NullPointerException. The startup event also creates the tracker on first use.
        application = this;

        // Initialize events.
        application.events = new ArrayList<InternalEvent>();

        // Log applicaton event
        application.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Application")
                .setAction("Startup")
                .build());
    }

    public RequestQueue getRequestQueue() {

        // Built on first use with the application context, so the queue is not tied to the
        // lifetime of any activity.
        if(requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequest(Request req, String tag) {
        // A null or empty tag falls back to TAG, so such requests can be cancelled with
        // cancelAllPendingRequests(TAG).
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    public void cancelAllPendingRequests(Object tag) {
        // Before any request has been queued there is nothing to cancel, so no queue is created
        // here.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    public void logEventException(String text, Exception exp) {
        InternalEvent event = new InternalEvent(text + " : " + exp.toString());
        logEvent(event);
        exp.printStackTrace();
    }

    public void logEventText(String text) {
        InternalEvent event = new InternalEvent(text);
        logEvent(event);
    }

    public void logEvent(InternalEvent event) {
        Log.i(TAG, "Event : " + event);
        // The list only grows, and getEvents returns this same list, so callers see every event
        // logged during the life of the process.
        events.add(event);
    }

    /** View and report all application events */
    public List<InternalEvent> getEvents() {
        return events;
    }

    /** Google Analytics Tracker */
    synchronized Tracker getTracker() {
        // The method is synchronized, so concurrent first calls build only one tracker. Auto
        // activity tracking and advertising ID collection are both turned on once, when the
        // tracker is created.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.tracker);
            mTracker.enableAutoActivityTracking(true);

            // Enabling Advertising Features
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }
}
