// Stand-in for Google Play services' maps Projection: works out what a camera position shows in a
// nominal map view, since the map stand-in draws nothing to measure.
//
// The nominal view is 360dp x 640dp (a phone screen in portrait) at density 3 (1080 x 1920 px).
// Web-mercator tiles are 256dp, and zoom z makes the world 256 * 2^z dp wide, so the view spans
// 360 * 360 / (256 * 2^z) degrees of longitude (about 506 / 2^z). Latitudes go through the mercator
// y = ln(tan(pi/4 + lat/2)), where the world is 2 * pi high.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final double VIEW_WIDTH_DP = 360;
    static final double VIEW_HEIGHT_DP = 640;
    static final double VIEW_DENSITY = 3;
    static final double TILE_SIZE_DP = 256;

    private final CameraPosition camera;

    Projection(CameraPosition camera) {
        this.camera = camera;
    }

    /**
     * The nominal view centred on the camera target. When the view is wider than the world the
     * whole longitude range is returned; a view across the 180th meridian gives a box whose west
     * edge has the larger longitude.
     */
    public VisibleRegion getVisibleRegion() {
        double worldSizeDp = TILE_SIZE_DP * Math.pow(2, camera.zoom);
        double lngSpan = VIEW_WIDTH_DP * 360 / worldSizeDp;
        double ySpan = VIEW_HEIGHT_DP * 2 * Math.PI / worldSizeDp;
        double centreY = mercatorY(camera.target.latitude);
        double south = latitudeOf(centreY - ySpan / 2);
        double north = latitudeOf(centreY + ySpan / 2);
        double west = -180;
        double east = 180;
        if (lngSpan < 360) {
            west = wrapLongitude(camera.target.longitude - lngSpan / 2);
            east = wrapLongitude(camera.target.longitude + lngSpan / 2);
        }
        return new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east)));
    }

    static double mercatorY(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(mercatorY)));
    }

    private static double wrapLongitude(double longitude) {
        return ((longitude + 180) % 360 + 360) % 360 - 180;
    }
}
