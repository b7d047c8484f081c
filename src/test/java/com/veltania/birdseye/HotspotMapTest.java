/*
 * Opens LocationMapActivity from the home row with the device near Austin. Each child of the map
 * fragment's view is a TextView row for one marker, and a click on a row acts as a tap on its info
 * window. The tests check which hotspots appear, what a tap opens when signed in or signed out,
 * and that moving the camera does not duplicate markers. markers waits until at least one row
 * exists, then returns the live ViewGroup, so later reads see its current children.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veltania.birdseye.activities.BrowseNearbySpeciesActivity;
import com.veltania.birdseye.activities.HomeActivity;
import com.veltania.birdseye.activities.LocationMapActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** Job 3: Home "Browse by location" shows the hotspots around Austin; a hotspot opens its species. */
@RunWith(RobolectricTestRunner.class)
public class HotspotMapTest {

    @Test
    public void hotspotMarkerOpensItsSpeciesList() throws Exception {
        LocationMapActivity map = openMap(SignIn.signedInHomeNearAustin(false));
        ViewGroup markers = markers(map);
        // Hotspots within 25 km with sightings in the last 4 weeks (Balcones, 40 km away, is not).
        assertEquals(List.of("Hornsby Bend Bird Observatory", "Lady Bird Lake", "Commons Ford Ranch Metro Park"), titles(markers));

        // Child 1 is Lady Bird Lake, in the order asserted above.
        markers.getChildAt(1).performClick();
        BrowseNearbySpeciesActivity hotspot = SignIn.next(map, BrowseNearbySpeciesActivity.class);
        ActionBar bar = hotspot.getActionBar();
        Host.waitUntil(() -> bar.getTabCount() == 3);
        // The hotspot's name becomes the opened list's title, and its tabs count only its own
        // checklists rather than a radius search.
        assertEquals("Lady Bird Lake", bar.getTitle().toString());
        // The six species on Lady Bird Lake's own checklists.
        assertEquals("Nearby 6", bar.getTabAt(0).getText().toString());
        // The hotspot list shows a distance of 0 in its footer, with the default 4-week window.
        assertEquals("Sightings within 0 miles in the last 4 weeks",
                ((TextView) hotspot.findViewById(R.id.tv_bottom_msg)).getText().toString());
    }

    @Test
    public void signedOutTapOnHotspotAsksToRegister() {
        LocationMapActivity map = openMap(SignIn.homeNearAustin());
        markers(map).getChildAt(0).performClick();
        // When signed out, the tap starts no activity. It shows the authentication dialog instead,
        // checked by its title.
        assertNull(shadowOf(map).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(map.getString(R.string.authentication_popup_title), shadowOf(dialog).getTitle().toString());
    }

    /** Moving the map loads the hotspots in view again; each one still shows once. */
    @Test
    public void movingTheMapShowsEachHotspotOnce() {
        LocationMapActivity map = openMap(SignIn.homeNearAustin());
        ViewGroup markers = markers(map);
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.location_map)).getMap()
                .moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Host.AUSTIN_LAT, Host.AUSTIN_LNG), 11));
        // There is no marker count to wait for after a reload, so settle simply gives it about
        // half a second.
        Host.settle();
        List<String> titles = titles(markers);
        // The set is as large as the list only when no title repeats, and the titles serve as the
        // failure message.
        assertEquals(titles.toString(), new HashSet<>(titles).size(), titles.size());
    }

    private static LocationMapActivity openMap(HomeActivity home) {
        return SignIn.fromHomeRow(home, "Browse by Location", LocationMapActivity.class);
    }

    /** The maps stand-in's view: one row per titled marker, a click on a row taps its info window. */
    private static ViewGroup markers(LocationMapActivity map) {
        // The cast relies on the fragment's root view being a ViewGroup of marker rows, and the
        // wait covers the background hotspot load.
        ViewGroup rows = (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.location_map).getView();
        Host.waitUntil(() -> rows.getChildCount() > 0);
        return rows;
    }

    private static List<String> titles(ViewGroup markers) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < markers.getChildCount(); i++) {
            titles.add(((TextView) markers.getChildAt(i)).getText().toString());
        }
        return titles;
    }
}
