/*
 * Habitats a search can pick; scoring rejects Unset with an AssertionError.
 */
package com.veltania.birdseye.smartsearch;

public enum SmartSearchHabitat {
    Unset,
    Water,
    Urban,
    Feeder,
    Night,
    Open,
    Forest,
    StillWater,
    OpenWater,
}
