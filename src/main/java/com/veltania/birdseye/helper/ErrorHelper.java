/*
 * Reports whether an exception should be logged; it returns true for every input, Volley errors
 * included.
 */
package com.veltania.birdseye.helper;

import com.android.volley.VolleyError;

public class ErrorHelper {

    public static boolean isLogWorthy(Exception exception) {

        if (VolleyError.class.isInstance(exception)) {

        }

        return true;
    }


}
