// Stand-in for Google Play services' maps BitmapDescriptor: names the image of a marker. The map
// stand-in draws no images, so it only keeps the drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
