/*
 * Volley string requests that act exactly like StringRequest but log a warning with the URL when
 * built without a success listener. Both constructors do the same check; the two-listener form
 * uses Volley's default GET method.
 */
package com.veltania.birdseye.util;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class BirdsEyeStringRequest extends StringRequest {

    private static final String TAG = "BirdsEyeStringRequest";

    public BirdsEyeStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);

        // Construction still succeeds here; the only effect is the logged warning.
        if (listener == null) {
            Log.w(TAG, "No listener for: " + url);
        }
    }
    public BirdsEyeStringRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);

        // Same warning as the full constructor, for requests made with the default method.
        if (listener == null) {
            Log.w(TAG, "No listener for: " + url);
        }
    }
}
