// Stand-in for Google Play services' maps Circle: only its radius in metres is read. The app never
// adds a circle to a map, so nothing here creates one.
package com.google.android.gms.maps.model;

public final class Circle {
    private final double radius;

    Circle(double radius) {
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }
}
