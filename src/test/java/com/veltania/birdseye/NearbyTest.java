/*
 * Checks the "Browse Nearby Birds" screen reached from a signed-in Home, on the data the test
 * server holds for the Austin area. The first test reads the three tab titles and the footer texts
 * after the tabs appear; the second builds the tab adapter directly to check image thread reuse
 * and row recycling. The third rotates the screen, then builds a new one from its saved bundle,
 * and checks that the Needs count comes back.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.widget.TextView;

import com.veltania.birdseye.activities.BrowseNearbySpeciesActivity;
import com.veltania.birdseye.adapters.NearbyExpandableListViewAdapter;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Job 2: Home "Browse nearby birds" lists the species seen near Austin in three counted tabs. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

    @Test
    public void browseNearbyShowsCountedTabsWithoutLifeListBirdsInNeeds() throws Exception {
        // Mallard (101) is already on the user's life list, so Needs leaves it out.
        BrowseNearbySpeciesActivity nearby = SignIn.fromHomeRow(SignIn.signedInHomeNearAustin(false, 101),
                "Browse Nearby Birds", BrowseNearbySpeciesActivity.class);
        ActionBar bar = nearby.getActionBar();
        // Tabs are added only after the server's answer arrives, so the test waits for all three
        // before reading their titles.
        Host.waitUntil(() -> bar.getTabCount() == 3);
        // Without a membership the server lists its 6 most reported species and counts 3 more.
        assertEquals("Nearby 6", bar.getTabAt(0).getText().toString());
        assertEquals("Recent 6", bar.getTabAt(1).getText().toString());
        // Worked count: six species are listed nearby, and Mallard (101) is on the life list, so
        // Needs shows 6 − 1 = 5.
        assertEquals("Needs 5", bar.getTabAt(2).getText().toString());
        TextView footer = nearby.findViewById(R.id.tv_bottom_msg);
        assertEquals("Sightings within 25 miles in the last 4 weeks", footer.getText().toString());
        // The three species the server counts but does not list appear here as the number that
        // could be unlocked.
        assertTrue(((TextView) nearby.findViewById(R.id.text_additional)).getText().toString().contains("Unlock an additional 3 species"));
    }

    /** A rebuilt tab starts no more image threads, and a recycled row keeps no photo of the bird shown before. */
    @Test
    public void rebuiltTabsShareImageThreadsAndRecycledRowsDropOldPhotos() {
        Host.launch();
        // A one-group map keyed "Nearby", matching the group list given to the adapter, holding
        // stored bird 101 and the bird from SignIn.unknownBird.
        Map<String, List<Bird>> birds = Collections.singletonMap("Nearby", Arrays.asList(SignIn.storedBird(101), SignIn.unknownBird()));
        NearbyExpandableListViewAdapter tab = new NearbyExpandableListViewAdapter(Host.app(),
                Arrays.asList("Nearby"), birds, NearbyExpandableListViewAdapter.TabTypeEnum.NEARBYTAB);
        SignIn.assertBuildsNoNewImageThreads(() -> new NearbyExpandableListViewAdapter(Host.app(), Arrays.asList("Nearby"), birds, NearbyExpandableListViewAdapter.TabTypeEnum.NEARBYTAB));
        // Child rows are asked for under group 0, with row as the view to reuse, so the helper can
        // check R.id.img_view_list_photo after reuse.
        SignIn.assertRecycledRowDropsPhoto((i, row) -> tab.getChildView(0, i, false, row, null), R.id.img_view_list_photo);
    }

    /** Turned, then rebuilt from its parcelled state (as after the process was ended), the screen lists its birds again. */
    @Test
    public void recreatedScreenListsTheBirdsAgain() throws Exception {
        SignIn.signedInHomeNearAustin(false, 101);
        ActivityController<BrowseNearbySpeciesActivity> nearby = Robolectric.buildActivity(BrowseNearbySpeciesActivity.class).setup();
        Host.waitUntil(() -> nearby.get().getActionBar().getTabCount() == 3);
        // recreate tears down and rebuilds the same controller's activity, as a rotation does, so
        // the tabs must be built again.
        nearby.recreate();
        Host.waitUntil(() -> nearby.get().getActionBar().getTabCount() == 3);
        // The stored Needs total is zeroed, so a restored screen that only read this preference
        // would show "Needs 0" and fail the check below.
        BirdsEyeSharedPrefsHelper.setNearbyNeedsTotalBirds(Host.app(), 0);
        // A fresh activity is set up with the bundle SignIn.parcelledState took from the rotated
        // screen, which is how a screen returns after its process has been ended.
        ActionBar bar = Robolectric.buildActivity(BrowseNearbySpeciesActivity.class)
                .setup(SignIn.parcelledState(nearby)).get().getActionBar();
        Host.waitUntil(() -> bar.getTabCount() == 3);
        assertEquals("Needs 5", bar.getTabAt(2).getText().toString());
    }
}
