// Stand-in for Google Play services' LocationClient (removed from Play services in 6.5): connect()
// always succeeds and reports onConnected(null) later on the main looper; getLastLocation() reads the
// device's last known fix from android.location.LocationManager (GPS, else network), so a run (or a
// Robolectric test via ShadowLocationManager.setLastKnownLocation) gives the device its location.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {
    private static final String TAG = "LocationClient";
    private final Context mContext;
    private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mConnected;

    /**
     * The failure listener is accepted for the callers' sake; this stand-in never fails to connect.
     */
    public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
        mContext = context;
        mCallbacks = callbacks;
    }

    private final Runnable mReportConnected = new Runnable() {
        @Override
        public void run() {
            mConnected = true;
            Log.d(TAG, "connected");
            mCallbacks.onConnected(null);
        }
    };

    /**
     * Connects asynchronously: isConnected() turns true and onConnected(null) is called from the
     * main looper, not from inside this call.
     */
    public void connect() {
        mHandler.removeCallbacks(mReportConnected);
        mHandler.post(mReportConnected);
    }

    /**
     * Drops the connection, including one still pending. onDisconnected is not called, as it is
     * meant for connections that are lost.
     */
    public void disconnect() {
        mHandler.removeCallbacks(mReportConnected);
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    /**
     * The device's last known fix from the GPS provider, else from the network provider; null if
     * neither has one.
     */
    public Location getLastLocation() {
        // This works whether or not connect() has completed; the real LocationClient throws
        // IllegalStateException when getLastLocation is called while not connected.
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }
}
