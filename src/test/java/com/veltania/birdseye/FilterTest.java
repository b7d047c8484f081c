/*
 * Opens a browse screen from a signed-in home near Austin, opens FilterActivity from its filter
 * menu item, changes the controls, saves and checks the reopened browse screen. Two things confirm
 * each saved filter: the footer text, and the presence in the app's request queue cache of the
 * request URL with the expected query. openFilter, distanceLabel and saveAndOpen are shared by
 * both tests. distanceLabel finds a distance stop by its text among the seek-bar layout's
 * children.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltania.birdseye.activities.BrowseNearbySpeciesActivity;
import com.veltania.birdseye.activities.BrowseNotableRareSpeciesActivity;
import com.veltania.birdseye.activities.FilterActivity;
import com.veltania.birdseye.helper.BirdsEyeApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 4: the browse screens' filter menu item saves distance, unit, weeks and confirmed-only. */
@RunWith(RobolectricTestRunner.class)
public class FilterTest {

    @Test
    public void nearbyFilterChangesFooterAndRequest() throws Exception {
        BrowseNearbySpeciesActivity nearby = SignIn.fromHomeRow(SignIn.signedInHomeNearAustin(false),
                "Browse Nearby Birds", BrowseNearbySpeciesActivity.class);
        FilterActivity filter = openFilter(nearby);
        // The choices are the 5 stop, kilometres as the unit and the first weeks option; the
        // footer below shows that option is 1 week.
        distanceLabel(filter, "5").performClick();
        filter.findViewById(R.id.radio_btn_kms).performClick();
        filter.findViewById(R.id.text_view_weeks_first).performClick();
        nearby = saveAndOpen(filter, BrowseNearbySpeciesActivity.class);
        ActionBar bar = nearby.getActionBar();
        // The tabs are built only after the data arrives, so the footer and counts are read once
        // all three exist.
        Host.waitUntil(() -> bar.getTabCount() == 3);
        assertEquals("Sightings within 5 kilometers in the last 1 weeks",
                ((TextView) nearby.findViewById(R.id.tv_bottom_msg)).getText().toString());
        // A cache entry for this exact URL shows the request was sent with the Austin fix, dist=5
        // and weeks=1.
        assertNotNull(BirdsEyeApplication.getApplication().getRequestQueue().getCache()
                .get(Host.backend() + "birds/nearby?lat=30.2672&lng=-97.7431&dist=5&weeks=1"));
        // Only Lady Bird Lake is within 5 km; one of its six species was last seen 12 days ago.
        assertEquals("Nearby 6", bar.getTabAt(0).getText().toString());
        // Recent shows one fewer than Nearby, matching the one species last seen 12 days ago,
        // outside the 1-week window.
        assertEquals("Recent 5", bar.getTabAt(1).getText().toString());
    }

    @Test
    public void notableFilterOffersAllDistancesToMembersAndSavesConfirmedOnly() throws Exception {
        BrowseNotableRareSpeciesActivity notable = SignIn.fromHomeRow(SignIn.signedInHomeNearAustin(true),
                "Notable and Rare", BrowseNotableRareSpeciesActivity.class);
        FilterActivity filter = openFilter(notable);
        ViewGroup stops = filter.findViewById(R.id.layout_seekbar_distance);
        // The stop labels are collected in layout order, so the assertion also checks their order.
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < stops.getChildCount(); i++) {
            labels.add(((TextView) stops.getChildAt(i)).getText().toString());
        }
        // The membership's search_all_distances permission adds the 100 and 250 stops.
        assertEquals(List.of("1", "5", "10", "25", "50", "100", "250"), labels);
        distanceLabel(filter, "250").performClick();
        // Ticking the confirmed box plus the 250 stop makes up the saved filter. The weeks control
        // is left alone, so the footer shows 4 weeks.
        filter.findViewById(R.id.cb_confirmed_sightings).performClick();
        BrowseNotableRareSpeciesActivity saved = saveAndOpen(filter, BrowseNotableRareSpeciesActivity.class);
        Host.waitUntil(() -> saved.getActionBar().getTabCount() == 2);
        assertEquals("Notable sightings (confirmed only) within 250 miles in the last 4 weeks",
                ((TextView) saved.findViewById(R.id.tv_bottom_msg)).getText().toString());
        // The request carries the distance in kilometres even though the footer shows miles: 250
        // miles × 1.609 ≈ 402.
        assertNotNull(BirdsEyeApplication.getApplication().getRequestQueue().getCache()
                .get(Host.backend() + "birds/notable?lat=30.2672&lng=-97.7431&dist=402&weeks=4"));
    }

    private static FilterActivity openFilter(Activity browse) {
        shadowOf(browse).clickMenuItem(R.id.filter);
        return SignIn.next(browse, FilterActivity.class);
    }

    private static TextView distanceLabel(FilterActivity filter, String text) {
        ViewGroup stops = filter.findViewById(R.id.layout_seekbar_distance);
        for (int i = 0; i < stops.getChildCount(); i++) {
            if (((TextView) stops.getChildAt(i)).getText().toString().equals(text)) {
                return (TextView) stops.getChildAt(i);
            }
        }
        // Throwing instead of returning null makes a missing stop fail with its label in the
        // message.
        throw new AssertionError("no distance stop " + text);
    }

    private static <T extends Activity> T saveAndOpen(FilterActivity filter, Class<T> browse) {
        // Save is a menu item; it starts the browse activity again, which SignIn.next returns cast
        // to the expected class.
        shadowOf(filter).clickMenuItem(R.id.action_save);
        return SignIn.next(filter, browse);
    }
}
