// Stand-in for Google Play services' maps VisibleRegion: the box of the map that the camera shows
// (worked out by the Projection stand-in).
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    /**
     * Library constructor also takes four corners.
     */
    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
