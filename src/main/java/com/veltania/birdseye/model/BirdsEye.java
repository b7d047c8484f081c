/*
 * Holds both values fixed at construction, as there are no setters; getIcon returns the resource
 * id, not a loaded drawable.
 */
package com.veltania.birdseye.model;

/**
 * One entry of the home screen menu: a display name and a drawable resource id for its icon.
 */
public class BirdsEye {

    private String mName;
    private int mIcon;

    public BirdsEye(String name, int iconResId) {
        mName = name;
        mIcon = iconResId;
    }

    public String getName() {
        return mName;
    }

    public int getIcon() {
        return mIcon;
    }
}
