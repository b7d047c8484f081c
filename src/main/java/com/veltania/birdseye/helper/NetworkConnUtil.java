/*
 * Answers whether the device is online, and over which link type, by reading the single active
 * network from ConnectivityManager on every call. All three checks share getActiveNetworkInfo and
 * treat a null result, meaning no active network, as not connected.
 */
package com.veltania.birdseye.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity checks based on the active network reported by ConnectivityManager.
 */
public class NetworkConnUtil {

    /**
     * True when there is an active network and it is connected, whatever its type.
     */
    public static boolean isConnectedToInternet(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // A network can be active but not yet connected, for example while it is still connecting,
        // so both tests are needed.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * True when the active, connected network is Wi-Fi.
     */
    public static boolean isConnectedToInternetViaWiFi(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        // Other types, such as Ethernet, make both this and isConnectedToInternetViaWAN false
        // while isConnectedToInternet stays true.
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * True when the active, connected network is mobile data.
     */
    public static boolean isConnectedToInternetViaWAN(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looked up again on every call, so nothing is cached and the answer reflects the network
        // at that moment.
        return connectivityManager.getActiveNetworkInfo();
    }
}
