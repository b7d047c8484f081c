// Stand-in for Google Play services' maps Marker: a marker placed on the GoogleMap stand-in, holding
// a copy of the options it was added with.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap map;
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final String title;
    private final String snippet;

    /**
     * Made by GoogleMap.addMarker.
     */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.icon = options.icon;
        this.title = options.title;
        this.snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /**
     * Opens this marker's info window, closing any other one (see GoogleMap.showInfoWindow).
     */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
