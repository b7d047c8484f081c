package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;

import android.app.ActionBar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltania.birdseye.activities.BrowseNotableRareSpeciesActivity;
import com.veltania.birdseye.activities.ChecklistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 5: a member's Home "Notable/Rare" lists the notable birds; a row opens its checklists. */
@RunWith(RobolectricTestRunner.class)
public class NotableRareTest {

    @Test
    public void memberSeesNotableBirdAndItsChecklists() throws Exception {
        BrowseNotableRareSpeciesActivity notable = SignIn.fromHomeRow(SignIn.signedInHomeNearAustin(true),
                "Notable and Rare", BrowseNotableRareSpeciesActivity.class);
        ActionBar bar = notable.getActionBar();
        Host.waitUntil(() -> bar.getTabCount() == 2);
        // Within 25 miles only the Peregrine Falcon is on at most a tenth of the local checklists.
        assertEquals("All 1", bar.getTabAt(0).getText().toString());
        ExpandableListView list = notable.findViewById(R.id.exp_lv_featured_all);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Peregrine Falcon", ((TextView) row.findViewById(R.id.text_view_comn_name)).getText().toString());

        list.performItemClick(row, 1, 1);
        ChecklistActivity checklists = SignIn.next(notable, ChecklistActivity.class);
        assertEquals("Peregrine Falcon", checklists.getActionBar().getTitle().toString());
        ListView rows = checklists.findViewById(R.id.list_view_checklist_list);
        assertEquals(1, rows.getCount());
        TextView observer = rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_observer_name);
        assertEquals("Carla Mendez", observer.getText().toString());
    }
}
