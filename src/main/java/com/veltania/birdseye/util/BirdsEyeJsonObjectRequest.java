/*
 * Thin Volley JSON object request that passes every argument unchanged to JsonObjectRequest and
 * logs a warning when it is built without a success listener.
 */
package com.veltania.birdseye.util;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class BirdsEyeJsonObjectRequest extends JsonObjectRequest {

    private static final String TAG = "BirdsEyeJsonObjectRequest";

    public BirdsEyeJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // Parsing, delivery and error handling all stay with JsonObjectRequest.
        super(method, url, jsonRequest, listener, errorListener);

        // As in BirdsEyeStringRequest, a null listener only logs a warning; some requests handle
        // the response in parseNetworkResponse instead.
        if (listener == null) {
            Log.w(TAG, "No listener for: " + url);
        }
    }
}
