// Stand-in for Google Play services' maps CircleOptions: the app only sets a centre (and never adds
// the circle to a map).
package com.google.android.gms.maps.model;

public final class CircleOptions {
    private LatLng center;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }
}
