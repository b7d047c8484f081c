/*
 * Two distance units with stored codes 0 and 1; getDistanceType turns a code back into a unit and
 * treats any unknown code as MILES.
 */
package com.veltania.birdseye.helper;

public enum DistanceType {
    MILES(0),
    KILOMETERS(1);

    private int val;

    DistanceType(int val) {
        this.val = val;
    }

    public int getVal() {
        return this.val;
    }

    public static DistanceType getDistanceType(int type) {
        if (type == 0) {
            return MILES;
        }
        if (type == 1) {
            return KILOMETERS;
        }
        return MILES;
    }
}
