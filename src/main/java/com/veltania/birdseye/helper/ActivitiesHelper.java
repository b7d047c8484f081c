package com.veltania.birdseye.helper;

import com.veltania.birdseye.activities.BirdsGuideStoreActivity;
import com.veltania.birdseye.activities.BrowseAllSpeciesActivity;
import com.veltania.birdseye.activities.BrowseNearbySpeciesActivity;
import com.veltania.birdseye.activities.BrowseNotableRareSpeciesActivity;
import com.veltania.birdseye.activities.HomeActivity;
import com.veltania.birdseye.activities.LifeListActivity;
import com.veltania.birdseye.activities.SettingsActivity;
import com.veltania.birdseye.activities.SmartSearchSpeciesActivity;

/**
 * Helper class for activities in the application
 */
public class ActivitiesHelper {

    /**
     * Enum for all activities
     */
    public enum ActivitiesEnum {
        /**
         * Each constant holds one activity class, which getActivityClass reads back.
         */
        LIFELIST(LifeListActivity.class),
        HOME(HomeActivity.class),
        GUIDESTORE(BirdsGuideStoreActivity.class),
        NEARBY(BrowseNearbySpeciesActivity.class),
        NOTABLERARE(BrowseNotableRareSpeciesActivity.class),
        SETTINGS(SettingsActivity.class),
        BROWSEALL(BrowseAllSpeciesActivity.class),
        SMARTSEARCH(SmartSearchSpeciesActivity.class);

        private Class clazz;

        ActivitiesEnum(Class clazz) {
            this.clazz = clazz;
        }
    }

    public static final String DEST_ACTIVITY = "dest_activity";

    /**
     * Returns the activity class for the given enum value
     * @param activity Activity enum value
     * @return Activity class
     */

    public static Class getActivityClass(ActivitiesEnum activity) {
        // Throws NullPointerException when activity is null.
        return activity.clazz;
    }

}
