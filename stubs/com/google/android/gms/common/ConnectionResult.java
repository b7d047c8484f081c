// Stand-in for Google Play services' ConnectionResult: the app only names it as the parameter of
// GooglePlayServicesClient.OnConnectionFailedListener; the LocationClient stand-in never fails.
package com.google.android.gms.common;

public class ConnectionResult {
}
