// Stand-in for Google Play services' maps CameraUpdateFactory: camera moves for the GoogleMap
// stand-in, sized against the nominal view described in Projection.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }

    /**
     * Centres on the bounds' centre at the largest (fractional) zoom at which the bounds fit in the
     * nominal view less the padding on every side.
     *
     * @param padding in pixels of the nominal view (density 3, so 200 px is about 67dp)
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        double paddingDp = padding / Projection.VIEW_DENSITY;
        double widthDp = Projection.VIEW_WIDTH_DP - 2 * paddingDp;
        double heightDp = Projection.VIEW_HEIGHT_DP - 2 * paddingDp;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360;
        }
        double ySpan = Projection.mercatorY(bounds.northeast.latitude) - Projection.mercatorY(bounds.southwest.latitude);
        // The world size (256 * 2^zoom dp) at which each span just fills its side of the view; a
        // zero span (one point) gives infinity, which the zoom limit catches.
        double zoomX = log2(widthDp * 360 / (Projection.TILE_SIZE_DP * lngSpan));
        double zoomY = log2(heightDp * 2 * Math.PI / (Projection.TILE_SIZE_DP * ySpan));
        return new CameraUpdate(bounds.getCenter(), (float) Math.min(zoomX, zoomY));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
