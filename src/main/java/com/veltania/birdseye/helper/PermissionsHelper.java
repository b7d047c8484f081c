/*
 * Holds three public string constants used as keys, and the class has no behavior.
 */
package com.veltania.birdseye.helper;

public class PermissionsHelper {

    public static final String SEARCH_ALL_DISTANCES = "search_all_distances";
    public static final String NOTABLE_AND_RARE = "notable_and_rare";
    public static final String RARITIES = "rarities";

}
