// Stand-in for Google Play services' maps LatLngBounds: the box between a south-west and a
// north-east corner. A box whose west edge has a larger longitude than its east edge crosses the
// 180th meridian.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // There is no check here; the library throws IllegalArgumentException when the south
        // latitude exceeds the north.
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * Midpoint of both spans, going east from the west edge, so a box across the 180th meridian
     * is centred on its own side of the globe.
     */
    public LatLng getCenter() {
        double latitude = (southwest.latitude + northeast.latitude) / 2;
        double east = northeast.longitude;
        if (east < southwest.longitude) {
            east += 360;
        }
        double longitude = (southwest.longitude + east) / 2;
        if (longitude >= 180) {
            longitude -= 360;
        }
        return new LatLng(latitude, longitude);
    }

    /**
     * Smallest box holding every included point. Longitudes are compared as plain numbers, so a
     * built box never crosses the 180th meridian. build() needs at least one point.
     */
    public static final class Builder {
        private double south = Double.POSITIVE_INFINITY;
        private double north = Double.NEGATIVE_INFINITY;
        private double west = Double.POSITIVE_INFINITY;
        private double east = Double.NEGATIVE_INFINITY;

        public Builder include(LatLng point) {
            south = Math.min(south, point.latitude);
            north = Math.max(north, point.latitude);
            west = Math.min(west, point.longitude);
            east = Math.max(east, point.longitude);
            return this;
        }

        public LatLngBounds build() {
            // With no point included this gives infinite corners, where the library throws
            // IllegalStateException.
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
