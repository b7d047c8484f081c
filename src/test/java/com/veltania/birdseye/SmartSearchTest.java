/*
 * Tests the smart search under Robolectric in three ways. The first test drives the search screen
 * from a signed-in home near Austin, clicks a size, a colour and a habitat tag, and reads the
 * ranked groups back from the expandable list. The second checks that a recycled result row of the
 * results adapter drops its old photo. The third gives hand-built birds straight to
 * SmartSearchCalculator to pin the band thresholds and a season that wraps past December.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.veltania.birdseye.activities.SmartSearchSpeciesActivity;
import com.veltania.birdseye.adapters.SmartSearchExpandableListViewAdapter;
import com.veltania.birdseye.helper.DateTimeHelper;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.Plumage;
import com.veltania.birdseye.smartsearch.SmartSearchCalculator;
import com.veltania.birdseye.smartsearch.SmartSearchQuery;
import com.veltania.birdseye.smartsearch.SmartSearchResult;
import com.veltania.birdseye.smartsearch.SmartSearchResultSet;
import com.veltania.birdseye.smartsearch.SmartSearchSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Job 6: Smart search ranks the birds reported near Austin by size, colour and habitat. */
@RunWith(RobolectricTestRunner.class)
public class SmartSearchTest {

    @Test
    public void sizeColourAndHabitatGiveRankedGroups() throws Exception {
        SmartSearchSpeciesActivity search = SignIn.fromHomeRow(SignIn.signedInHomeNearAustin(false),
                "Smart Search", SmartSearchSpeciesActivity.class);
        // Nothing is clicked until btn_search reports enabled, so the tag picks and the search run
        // on a screen that is ready.
        Host.waitUntil(() -> search.findViewById(R.id.btn_search).isEnabled());
        // Each pick is found by its view tag anywhere under the activity's content root, so the
        // strings must match the tags the layout sets. A tag that is not there gives null from
        // findViewWithTag, and the click then throws a NullPointerException.
        for (String pick : new String[]{"Size4", "Brown", "Water"}) {
            ((ViewGroup) search.findViewById(android.R.id.content)).findViewWithTag(pick).performClick();
        }
        search.findViewById(R.id.btn_search).performClick();
        ExpandableListView results = search.findViewById(R.id.exp_lv_smart_search);
        // The adapter can still be null right after the click, so the test waits for one before it
        // reads any group.
        Host.waitUntil(() -> results.getExpandableListAdapter() != null);
        ExpandableListAdapter groups = results.getExpandableListAdapter();
        List<String> shown = new ArrayList<>();
        // Flattens every child into "group: common name" in adapter order, so the asserts check
        // the grouping and the ranking order together. getChild must return a Bird for the cast to
        // hold.
        for (int g = 0; g < groups.getGroupCount(); g++) {
            for (int c = 0; c < groups.getChildrenCount(g); c++) {
                shown.add(groups.getGroup(g) + ": " + ((Bird) groups.getChild(g, c)).getComname());
            }
        }
        // Only the two ducks come in size 4 and brown; the brown Mallard ranks first (high or
        // medium as this month's sightings go), the partly brown Wood Duck is a low match.
        assertEquals(2, shown.size());
        // The Mallard's band depends on the current month's sightings, so only the pattern is
        // checked. The first argument shows the actual string when the match fails.
        assertTrue(shown.get(0), shown.get(0).matches("(High|Medium|Low) match: Mallard"));
        assertEquals("Low match: Wood Duck", shown.get(1));
    }

    /** A recycled result row keeps no photo of the bird shown before. */
    @Test
    public void recycledRowsDropOldPhotos() {
        Host.launch();
        // A stored bird and an unknown bird share the single High match group, which gives two
        // child rows to recycle between.
        Map<String, List<Bird>> birds = Collections.singletonMap("High match", Arrays.asList(SignIn.storedBird(101), SignIn.unknownBird()));
        SmartSearchExpandableListViewAdapter results = new SmartSearchExpandableListViewAdapter(Host.app(),
                Arrays.asList("High match"), birds, SmartSearchExpandableListViewAdapter.TabTypeEnum.ALLTAB);
        // The lambda lets the helper build child i through getChildView with an earlier row passed
        // as convertView. The photo view to inspect is named by its id.
        SignIn.assertRecycledRowDropsPhoto((i, row) -> results.getChildView(0, i, false, row, null), R.id.img_view_list_photo);
    }

    @Test
    public void levelThresholdsAndSeasonsThatWrapPastYearEnd() {
        // All five birds share colour, habitat and abundance, so only size1 and the season differ.
        // winter's months 11 to 2 contain month 0 only by wrapping past the year end, and summer's
        // 4 to 9 do not. edge sits at size1 30, low has size1 1 in season, and gone has size1 1
        // out of season.
        Bird winter = bird(100, 11, 2), summer = bird(100, 4, 9), edge = bird(30, 0, 0), low = bird(1, 0, 0), gone = bird(1, 4, 9);
        // Only the size and the quarter months of month 0 are set. Colours and habitat stay at
        // whatever a new SmartSearchQuery holds.
        SmartSearchQuery january = new SmartSearchQuery();
        january.setSize(SmartSearchSize.Size1);
        january.setQuarterMonths(DateTimeHelper.quarterMonthsForMonths(Collections.singletonList(0)));
        SmartSearchResultSet set = new SmartSearchCalculator(List.of(winter, summer, edge, low, gone), january).calculate();
        // In season a full abundance scores 1; out of season only the 0.1 floor. Bounds are inclusive.
        assertEquals(List.of(winter, edge), taxa(set.high));
        assertEquals(List.of(summer), taxa(set.medium));
        // gone is in none of the three lists read here.
        assertEquals(List.of(low), taxa(set.low));
    }

    /**
     * Builds a bird with one plumage that is fully white and open, with the given size1 score and
     * season months. The plumage list is a mutable ArrayList.
     */
    private static Bird bird(int size1, int monthStart, int monthEnd) {
        Plumage p = new Plumage();
        p.setWhite(100);
        p.setOpen(100);
        p.setSize1(size1);
        p.setMonthStart(monthStart);
        p.setMonthEnd(monthEnd);
        Bird b = new Bird();
        b.setPlumages(new ArrayList<>(List.of(p)));
        // 48 is twelve months of four quarter-months each. A flat 10 in every bin keeps abundance
        // equal across all the test birds.
        b.setYearAbundance(Collections.nCopies(48, 10));
        return b;
    }

    /**
     * Keeps the calculator's order, so the list equality in the asserts also checks the ranking
     * within each band.
     */
    private static List<Bird> taxa(List<SmartSearchResult> results) {
        List<Bird> birds = new ArrayList<>();
        results.forEach(r -> birds.add(r.taxon));
        return birds;
    }
}
