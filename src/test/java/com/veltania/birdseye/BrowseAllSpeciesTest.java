/*
 * Walks the full browse-all flow under Robolectric against the loopback backend. Host.launch runs
 * the splash start-up. SignIn sets up the user and moves from screen to screen. The test then
 * reads the species list and the intents its row taps start. The first launch is made only for its
 * start-up work, and the second launch's HomeActivity intent is the one the home screen is built
 * from. Each tap is checked through the shadow's next started intent, so each intent is read
 * before the next tap.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.veltania.birdseye.activities.BirdDetailsActivity;
import com.veltania.birdseye.activities.BirdsGuideStoreActivity;
import com.veltania.birdseye.activities.BrowseAllSpeciesActivity;
import com.veltania.birdseye.activities.HomeActivity;
import com.veltania.birdseye.model.Bird;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


/** Job 7: Home "Browse all species" lists every bird; owned birds open their account, others the store. */
@RunWith(RobolectricTestRunner.class)
public class BrowseAllSpeciesTest {

    @Test
    public void listsAllBirdsAndOpensOwnedOnesOrTheStore() throws Exception {
        // Signed in on the app's second start: the catalogue is current then, and users/assets marks what was bought.
        Host.launch();
        SignIn.newUserOwning("guide.texasbirds");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Host.launch()).setup().get();
        Activity browse = SignIn.fromHomeRow(home, home.getString(R.string.browse_all_species), BrowseAllSpeciesActivity.class);
        ListView birds = browse.findViewById(R.id.list_view_all_species);
        // The adapter is set only after the list loads, so the count is read after waitUntil has
        // pumped the main looper until the adapter appears; 12 is every species in the catalogue,
        // not only the owned ones.
        Host.waitUntil(() -> birds.getAdapter() != null);
        assertEquals(12, birds.getAdapter().getCount());

        // The two taps split on ownership: Northern Cardinal (taxon 401) is in the owned guide and
        // must open BirdDetailsActivity, while Mallard (taxon 101) is not and must open the store.
        SignIn.tapRow(birds, "Northern Cardinal");
        Intent owned = shadowOf(browse).getNextStartedActivity();
        assertEquals(BirdDetailsActivity.class.getName(), owned.getComponent().getClassName());
        // Both targets get the tapped species as a parcelable Bird under the "bird" extra, so its
        // taxon id identifies which row was opened.
        assertEquals(401, ((Bird) owned.getParcelableExtra("bird")).getTaxonId().intValue());
        SignIn.tapRow(birds, "Mallard");
        Intent other = shadowOf(browse).getNextStartedActivity();
        assertEquals(BirdsGuideStoreActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(101, ((Bird) other.getParcelableExtra("bird")).getTaxonId().intValue());
    }
}
