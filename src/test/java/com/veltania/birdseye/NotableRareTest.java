/*
 * Checks the Notable/Rare screen that a member's Home opens near Austin. The first test waits for
 * the two tabs, reads the one bird under All, clicks it and checks the ChecklistActivity that
 * opens. Another builds FeaturedExpandableListViewAdapter directly to check image thread reuse and
 * row recycling, and another rotates then restores the screen and checks the stored Needs total.
 * The last test parses one ListedBird from JSON and checks the text it builds for a checklist that
 * has no date.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.veltania.birdseye.activities.BrowseNotableRareSpeciesActivity;
import com.veltania.birdseye.activities.ChecklistActivity;
import com.veltania.birdseye.adapters.FeaturedExpandableListViewAdapter;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.ListedBird;
import com.veltania.birdseye.activities.HomeActivity;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Job 5: a member's Home "Notable/Rare" lists the notable birds; a row opens its checklists. */
@RunWith(RobolectricTestRunner.class)
public class NotableRareTest {

    @Test
    public void memberSeesNotableBirdAndItsChecklists() throws Exception {
        BrowseNotableRareSpeciesActivity notable = SignIn.fromHomeRow(SignIn.signedInHomeNearAustin(true),
                "Notable and Rare", BrowseNotableRareSpeciesActivity.class);
        ActionBar bar = notable.getActionBar();
        // Tabs are added only once the server's notable birds arrive; two tabs are expected here,
        // where the nearby screen has three.
        Host.waitUntil(() -> bar.getTabCount() == 2);
        // Within 25 miles only the Peregrine Falcon is on at most a tenth of the local checklists.
        assertEquals("All 1", bar.getTabAt(0).getText().toString());
        ExpandableListView list = notable.findViewById(R.id.exp_lv_featured_all);
        // The expandable list's adapter places group and child rows in one flat sequence; position
        // 1 is read as the bird's row under the first group.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Peregrine Falcon", ((TextView) row.findViewById(R.id.text_view_comn_name)).getText().toString());

        // The click uses the same position the row was built for, so the screen opens the
        // checklists of that bird.
        list.performItemClick(row, 1, 1);
        ChecklistActivity checklists = SignIn.next(notable, ChecklistActivity.class);
        assertEquals("Peregrine Falcon", checklists.getActionBar().getTitle().toString());
        ListView rows = checklists.findViewById(R.id.list_view_checklist_list);
        // The Peregrine Falcon is expected on exactly one checklist, so the list holds a single
        // row.
        assertEquals(1, rows.getCount());
        TextView observer = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_observer_name);
        assertEquals("Carla Mendez", observer.getText().toString());
    }

    /** A rebuilt tab starts no more image threads, and a recycled row keeps no photo of the bird shown before. */
    @Test
    public void rebuiltTabsShareImageThreadsAndRecycledRowsDropOldPhotos() {
        Host.launch();
        List<ListedBird> listed = new ArrayList<>();
        // This adapter takes ListedBird entries, so each Bird is wrapped in one before it is
        // grouped under "Notable".
        for (Bird bird : Arrays.asList(SignIn.storedBird(202), SignIn.unknownBird())) {
            ListedBird l = new ListedBird();
            l.setBird(bird);
            listed.add(l);
        }
        Map<String, List<ListedBird>> birds = new HashMap<>();
        birds.put("Notable", listed);
        FeaturedExpandableListViewAdapter tab = new FeaturedExpandableListViewAdapter(Host.app(),
                Arrays.asList("Notable"), birds, FeaturedExpandableListViewAdapter.TabTypeEnum.ALLTAB);
        SignIn.assertBuildsNoNewImageThreads(() -> new FeaturedExpandableListViewAdapter(Host.app(), Arrays.asList("Notable"), birds, FeaturedExpandableListViewAdapter.TabTypeEnum.ALLTAB));
        // Child rows are asked for under group 0, with row as the view to reuse, and the helper
        // checks R.id.img_view_list_photo after reuse.
        SignIn.assertRecycledRowDropsPhoto((i, row) -> tab.getChildView(0, i, false, row, null), R.id.img_view_list_photo);
    }

    /** Turned, then rebuilt from its parcelled state (as after the process was ended), the Needs tab counts its bird again. */
    @Test
    public void recreatedScreenCountsTheNeedsAgain() throws Exception {
        HomeActivity home = SignIn.signedInHomeNearAustin(true);
        SignIn.tapRow(home.findViewById(R.id.list_view_birdseye), "Notable and Rare");
        Intent open = shadowOf(home).getNextStartedActivity();
        // The screen is built from the intent Home actually started, and that same intent is
        // reused for the restored screen below, so both start from what Home sent.
        ActivityController<BrowseNotableRareSpeciesActivity> notable = Robolectric.buildActivity(BrowseNotableRareSpeciesActivity.class, open).setup();
        Host.waitUntil(() -> notable.get().getActionBar().getTabCount() == 2);
        notable.recreate();
        Host.waitUntil(() -> notable.get().getActionBar().getTabCount() == 2);
        // The stored total is zeroed, so the check below passes only if the restored screen
        // counted its Needs again.
        BirdsEyeSharedPrefsHelper.setNotableNeedsTotalBirds(Host.app(), 0);
        ActionBar bar = Robolectric.buildActivity(BrowseNotableRareSpeciesActivity.class, open)
                .setup(SignIn.parcelledState(notable)).get().getActionBar();
        Host.waitUntil(() -> bar.getTabCount() == 2);
        // Worked count: the All tab holds one bird and no life-list taxa were given to
        // signedInHomeNearAustin, so Needs counts 1.
        assertEquals(1, BirdsEyeSharedPrefsHelper.getNotableNeedsTotalBirds(Host.app()));
    }

    /** A notable bird whose checklist comes without a date still lists the checklist's place. */
    @Test
    public void checklistWithoutDateStillShowsItsPlace() throws Exception {
        // The checklist JSON carries a subid, an observer, a location, sightings and confirmed,
        // but no date field.
        ListedBird bird = new ObjectMapper().readValue("{\"taxonid\":501,\"sightings\":1,\"confirmed\":1,"
                + "\"checklists\":[{\"subid\":\"S1\",\"name\":\"Ana Torres\",\"location\":\"Hornsby Bend, Travis County, TX\","
                + "\"sightings\":1,\"confirmed\":true}]}", ListedBird.class);
        // The expected text starts with the check mark, then three spaces and a dash with no date,
        // then only the part of the location before its first comma: "Hornsby Bend, Travis County,
        // TX" becomes "Hornsby Bend".
        assertEquals("\u2713   - Hornsby Bend", bird.getInformation());
    }
}
