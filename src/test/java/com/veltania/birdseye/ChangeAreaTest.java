/*
 * Drives the area picker chain by tapping rows and following each started activity, from
 * ChangeAreaActivity through country, major region or recent choices, then state and county, then
 * TimeFrameActivity, ending at LifeListActivity. The @Before step launches the app, signs in and
 * stores two sightings with different regions and years. Each test tells its outcome apart by
 * which bird and how many rows the final life list shows. Helpers wait for background work:
 * byCountry for the region tables, tapHeaderRow for rows beyond the headers, assertList for the
 * list adapter. Choices persist in shared preferences and in the SQLite recent-region table, so
 * the order of steps within a test matters.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.veltania.birdseye.activities.ChangeAreaActivity;
import com.veltania.birdseye.activities.CountryActivity;
import com.veltania.birdseye.activities.LifeListActivity;
import com.veltania.birdseye.activities.MajorRegionActivity;
import com.veltania.birdseye.activities.RecentActivity;
import com.veltania.birdseye.activities.StateRegionActivity;
import com.veltania.birdseye.activities.SubRegionStateActivity;
import com.veltania.birdseye.activities.TimeFrameActivity;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** Job 14: choosing the life list's area (regions/list) and time frame, by country, major region or recent choice. */
@RunWith(RobolectricTestRunner.class)
public class ChangeAreaTest {

    /**
     * Computed once per test instance; it must match the year in the Recent row label that a
     * current-year choice produces.
     */
    private final String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));

    /** A Mallard seen in Travis County this year, a Blue Jay in New York County in 2019. */
    @Before
    public void signedInWithRecords() throws Exception {
        Host.launch();
        SignIn.signedIn();
        SignIn.record("US-TX-453", "life", 101);
        // The two records differ in county and year, so a Travis list (one bird), an ABA Area life
        // list (both birds) and a current-year United States list (only the Mallard) each give a
        // distinct count.
        SignIn.record("US-NY-061", "2019", 402);
    }

    /** The life list's Change area menu → country → state → county → Life shows that county's list. */
    @Test
    public void countyAndLifeShowThatCountysList() {
        LifeListActivity lifeList = Robolectric.buildActivity(LifeListActivity.class).setup().get();
        // The menu item starts ChangeAreaActivity, which SignIn.next then picks up from the life
        // list's started intents.
        shadowOf(lifeList).clickMenuItem(R.id.action_change_area);
        Activity country = byCountry(SignIn.next(lifeList, ChangeAreaActivity.class));
        SignIn.tapRow(country.findViewById(R.id.region_list), "United States");
        Activity state = SignIn.next(country, StateRegionActivity.class);
        SignIn.tapRow(state.findViewById(R.id.region_list), "Texas");
        Activity county = SignIn.next(state, SubRegionStateActivity.class);
        SignIn.tapRow(county.findViewById(R.id.region_list), "Travis");
        Activity timeFrame = SignIn.next(county, TimeFrameActivity.class);
        // Within TimeFrameActivity, major_region_text is the option this test taps for Life; the
        // resulting list holds only the Travis Mallard, hence a count of 1.
        timeFrame.findViewById(R.id.major_region_text).performClick();

        LifeListActivity shown = SignIn.next(timeFrame, LifeListActivity.class);
        assertEquals("My Life Bird List Travis", shown.getActionBar().getTitle());
        assertList(shown, "Mallard", 1);
    }

    /**
     * Recent lists the choices made at the state level (its "Entire Region" row, which passes the
     * region on to the time frame) and through Major regions, and restores one when tapped.
     */
    @Test
    public void recentListsStateLevelAndMajorRegionChoices() {
        // First recorded choice: United States at the state level via the "Entire Region" header,
        // then the country_text time frame, which the later tap shows is stored under a label
        // ending in the current year.
        Activity country = byCountry(Robolectric.buildActivity(ChangeAreaActivity.class).setup().get());
        SignIn.tapRow(country.findViewById(R.id.region_list), "United States");
        Activity state = SignIn.next(country, StateRegionActivity.class);
        state.findViewById(R.id.headertext_entire_region).performClick();
        SignIn.next(state, TimeFrameActivity.class).findViewById(R.id.country_text).performClick();

        // A fresh ChangeAreaActivity is built for the second choice rather than navigating back,
        // since each step here only starts the next activity.
        ChangeAreaActivity area = Robolectric.buildActivity(ChangeAreaActivity.class).setup().get();
        area.findViewById(R.id.major_region_text).performClick();
        Activity major = SignIn.next(area, MajorRegionActivity.class);
        SignIn.tapRow(major.findViewById(R.id.region_list), "ABA Area");
        Activity timeFrame = SignIn.next(major, TimeFrameActivity.class);
        timeFrame.findViewById(R.id.major_region_text).performClick();
        // The ABA Area with Life covers both records, so the list has 2 rows and includes the Blue
        // Jay.
        assertList(SignIn.next(timeFrame, LifeListActivity.class), "Blue Jay", 2);

        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(Host.app());
        // TimeFrameActivity stores each choice in the background; the state-level one only if given "regions".
        Host.waitUntil(() -> db.getRecentRegionFromDB().size() == 2);
        area = Robolectric.buildActivity(ChangeAreaActivity.class).setup().get();
        area.findViewById(R.id.recent_text).performClick();
        Activity recent = SignIn.next(area, RecentActivity.class);
        ListView rows = recent.findViewById(R.id.recent_region_list);
        // The Blue Jay is also in the United States but dated 2019, so restoring "United States"
        // with the current-year frame leaves only the Mallard, giving 1; the restored region is
        // also written to preferences as "US".
        SignIn.tapRow(rows, "United States - " + year);
        // The rows are read after the tap. The ABA choice must show as its own row labelled with
        // Life.
        assertTrue(SignIn.shown(rows).contains("ABA Area - Life"));
        assertList(SignIn.next(recent, LifeListActivity.class), "Mallard", 1);
        assertEquals("US", BirdsEyeSharedPrefsHelper.getRegion(Host.app()));
    }

    /** A tap on a region list's header row outside its texts (list position 0) opens nothing. */
    @Test
    public void tapOnHeaderRowOutsideItsTextsOpensNothing() {
        Activity country = byCountry(Robolectric.buildActivity(ChangeAreaActivity.class).setup().get());
        tapHeaderRow(country);
        SignIn.tapRow(country.findViewById(R.id.region_list), "United States");
        Activity state = SignIn.next(country, StateRegionActivity.class);
        tapHeaderRow(state);
        SignIn.tapRow(state.findViewById(R.id.region_list), "Texas");
        Activity county = SignIn.next(state, SubRegionStateActivity.class);
        tapHeaderRow(county);
        // Only the county screen's next intent is checked here. A null result means its header tap
        // started no activity.
        assertNull(shadowOf(county).getNextStartedActivity());
    }

    private static void tapHeaderRow(Activity regions) {
        ListView list = regions.findViewById(R.id.region_list);
        // Waits until the adapter holds more items than headers, so the region rows have loaded
        // before position 0 is clicked.
        Host.waitUntil(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        // Position 0 is clicked with the header's own view and item id, the same path a tap on the
        // header outside its text views takes.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
    }

    /** Waits for the region download of a first visit, then opens the country list. */
    private static Activity byCountry(ChangeAreaActivity area) {
        // A first visit downloads the region tables in the background; the country text is clicked
        // only once the stored status flag reports them done.
        Host.waitUntil(() -> BirdsEyeSharedPrefsHelper.getRegionDatabaseTableStatus(Host.app()));
        area.findViewById(R.id.country_text).performClick();
        return SignIn.next(area, CountryActivity.class);
    }

    private static void assertList(LifeListActivity lifeList, String bird, int count) {
        ListView list = lifeList.findViewById(R.id.life_list);
        Host.waitUntil(() -> list.getAdapter() != null);
        // The shown labels serve as the failure message, so a wrong count prints the list's
        // contents.
        assertEquals(SignIn.shown(list), count, list.getAdapter().getCount());
        assertTrue(SignIn.shown(list).contains(bird));
    }
}
