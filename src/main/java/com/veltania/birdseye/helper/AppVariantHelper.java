/*
 * Answers feature questions for the running app variant by comparing the fixed name "BirdsEye",
 * case-insensitively, against partner names or a flavor string resource. It also opens partner web
 * pages from URL resources. The partner and regional checks build on isGalapagosApp, and
 * membership and smart search are allowed exactly when isPartnerApp is false. The habitat checks
 * split on one resource: open and still water are allowed when the name matches it, and feeder,
 * urban and night are allowed when it doesn't.
 */
package com.veltania.birdseye.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.veltania.birdseye.R;

/**
 * Helper class to determine what version the app is in terms of special features
 */

public class AppVariantHelper {

    public static boolean isGalapagosApp() {
        // Compares two fixed literals without regard to case, so as written the result is false.
        return "BirdsEye".equalsIgnoreCase("Galapagos");
    }

    public static boolean isPartnerApp() {
        return "BirdsEye".equalsIgnoreCase("TexasOS") ||
               "BirdsEye".equalsIgnoreCase("AnahuacNWR") ||
               "BirdsEye".equalsIgnoreCase("Chile") ||
               isGalapagosApp() ||
               "BirdsEye".equalsIgnoreCase("BiggestWeek");
    }

    /**
     * Uses the same names as isPartnerApp except the last one, so any regional variant also counts
     * as a partner variant.
     */
    public static boolean isRegionalApp() {
        return "BirdsEye".equalsIgnoreCase("TexasOS") ||
                "BirdsEye".equalsIgnoreCase("AnahuacNWR") ||
                "BirdsEye".equalsIgnoreCase("Chile") ||
                isGalapagosApp();
    }

    public static boolean allowsOfflineDownloads() {
        return true;
    }

    public static boolean allowsMembership() {
        // Allowed exactly when the variant is not a partner. With the literals above, isPartnerApp
        // is false, so this returns true.
        return !isPartnerApp();
    }

    public static boolean allowsSmartSearch() {
        return !isPartnerApp();
    }

    /**
     * Reads the flavor string from resources on each call. The match ignores case, so a resource
     * value of "birdseye" would also match.
     */
    public static boolean allowsOpenWater(Context context) {
        // Dragonflies only
        return "BirdsEye".equalsIgnoreCase(context.getString(R.string.app_flavor_dragonflies));
    }

    public static boolean allowsStillWater(Context context) {
        // Dragonflies only
        return "BirdsEye".equalsIgnoreCase(context.getString(R.string.app_flavor_dragonflies));
    }

    /**
     * The exact negation of allowsOpenWater, so for any context exactly one of the two habitat
     * groups is allowed.
     */
    public static boolean allowsFeeder(Context context) {
        // Anywhere but Dragonflies
        return !"BirdsEye".equalsIgnoreCase(context.getString(R.string.app_flavor_dragonflies));
    }

    public static boolean allowsUrban(Context context) {
        // Anywhere but Dragonflies
        return !"BirdsEye".equalsIgnoreCase(context.getString(R.string.app_flavor_dragonflies));
    }

    public static boolean allowsNight(Context context) {
        // Anywhere but Dragonflies.
        return !"BirdsEye".equalsIgnoreCase(context.getString(R.string.app_flavor_dragonflies));
    }

    public static void visitPartnerWebsite(Context context) {
        // Open the partner website
        String url = context.getString(R.string.custom_website_url);
        // Logs the visit with its URL before launching. startActivity throws
        // ActivityNotFoundException if no installed app handles the view intent.
        if (url != null) {
            AppTracking.flurryLogEvent("Visit custom website: " + url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } else {
            throw new AssertionError("No custom website URL");
        }
    }

    /**
     * Follows the same flow as visitPartnerWebsite but uses the second URL resource and its own
     * event text, so the two visits can be told apart in tracking.
     */
    public static void visitPartnerWebsite2(Context context) {
        // Open the partner website
        String url = context.getString(R.string.custom_website_url2);
        if (url != null) {
            AppTracking.flurryLogEvent("Visit custom website2: " + url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            context.startActivity(intent);
        } else {
            throw new AssertionError("No custom website2 URL");
        }
    }
}
