/*
 * Ranks likely species from a user's choice of size, colours, habitats and date. On creation the
 * query's date is set to today, and when online the nearby birds for the saved location are
 * requested. The reply is matched against the local database on a background task, which stores
 * the scorable birds in mSmartSearchBirds and enables Search. Check-box taps and the date picker
 * change the one shared mQuery in place. Each search runs SmartSearchCalculator over
 * mSmartSearchBirds and that query on another task, and showResults turns its high, medium and low
 * lists into groups of an expandable list whose children open BirdDetailsActivity.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.adapters.SmartSearchExpandableListViewAdapter;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.AppVariantHelper;
import com.veltania.birdseye.helper.BirdListHelper;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.DateTimeHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.NetworkConnUtil;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.NearbyBird;
import com.veltania.birdseye.smartsearch.SmartSearchCalculator;
import com.veltania.birdseye.smartsearch.SmartSearchColor;
import com.veltania.birdseye.smartsearch.SmartSearchHabitat;
import com.veltania.birdseye.smartsearch.SmartSearchQuery;
import com.veltania.birdseye.smartsearch.SmartSearchResult;
import com.veltania.birdseye.smartsearch.SmartSearchResultSet;
import com.veltania.birdseye.smartsearch.SmartSearchSize;
import com.veltania.birdseye.util.BaseAsyncTask;
import com.google.android.gms.maps.model.LatLng;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Identifies a bird from its size, colours, habitats and the date seen. The birds reported near
 * the saved location, with their plumages and abundance by quarter month, are loaded once; each
 * search then ranks them into high, medium and low matches.
 */
public class SmartSearchSpeciesActivity extends Activity implements BirdsEyeConstants {
    private static final String TAG = "SmartSearchSpecies";

    /**
     * One instance for the activity's lifetime: every tap handler and the date picker change it in
     * place, and each search task is handed this same object.
     */
    private SmartSearchQuery mQuery = new SmartSearchQuery();
    /**
     * Null until the nearby reply has been processed; the Search button stays disabled until then.
     */
    private List<Bird> mSmartSearchBirds;

    /**
     * Hidden when the nearby load finishes or fails, shown again for each search until its results
     * arrive.
     */
    private ProgressBar progressBar;
    private ExpandableListView mResultsListView;
    private Button mDateButton;
    private Button mSearchButton;
    private ViewGroup mSizesLayout;
    private ViewGroup mColorsLayout;
    private ViewGroup mHabitatsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smart_search_species);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mResultsListView = (ExpandableListView) findViewById(R.id.exp_lv_smart_search);
        mDateButton = (Button) findViewById(R.id.btn_date);
        mSearchButton = (Button) findViewById(R.id.btn_search);
        mSizesLayout = (ViewGroup) findViewById(R.id.layout_sizes);
        mColorsLayout = (ViewGroup) findViewById(R.id.layout_colors);
        mHabitatsLayout = (ViewGroup) findViewById(R.id.layout_habitats);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.smart_search_species));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The water check boxes are only shown where the app variant allows them; otherwise they
        // keep the visibility the layout gives them.
        if (AppVariantHelper.allowsStillWater(this)) {
            findViewById(R.id.checkbox_still_water).setVisibility(View.VISIBLE);
        }
        if (AppVariantHelper.allowsOpenWater(this)) {
            findViewById(R.id.checkbox_open_water).setVisibility(View.VISIBLE);
        }

        // Sets the query's quarter months as well as its date, so a search can run without the
        // user ever opening the picker.
        setQueryDate(new Date());

        mResultsListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // showResults builds the adapter from lists of Bird, so each child is cast back to
                // Bird.
                Bird bird = (Bird) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                Intent intent = new Intent(SmartSearchSpeciesActivity.this, BirdDetailsActivity.class);
                intent.putExtra(BIRD, bird);
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });

        // Called last, because its callbacks use progressBar and mSearchButton, which are looked
        // up above.
        getSmartSearchBirds();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppTracking.flurryOnActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppTracking.flurryOnActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // Layout onClick handlers. Each check box carries its enum constant's name as its tag.

    public void onSizeClicked(View v) {
        // The tag must match a constant name exactly, or valueOf throws IllegalArgumentException.
        mQuery.toggleSize(SmartSearchSize.valueOf((String) v.getTag()));
        // All boxes are redrawn, not just this one, because the toggle may have dropped an earlier
        // pick.
        updateCheckBoxes();
    }

    public void onColorClicked(View v) {
        mQuery.toggleColor(SmartSearchColor.valueOf((String) v.getTag()));
        updateCheckBoxes();
    }

    public void onHabitatClicked(View v) {
        mQuery.toggleHabitat(SmartSearchHabitat.valueOf((String) v.getTag()));
        updateCheckBoxes();
    }

    public void onDateClicked(View v) {
        Calendar calendar = Calendar.getInstance();
        // The picker opens on the query's current date, which is today until one is picked.
        calendar.setTime(mQuery.getDate());
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                // Only the date is changed; the time of day stays that of the moment of the pick.
                picked.set(year, monthOfYear, dayOfMonth);
                setQueryDate(picked.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    public void onSearchClicked(View v) {
        // Shown here and hidden in SmartSearchTask.onPostExecute.
        progressBar.setVisibility(View.VISIBLE);
        // The task gets mQuery itself, not a copy.
        new SmartSearchTask().executeTask(mQuery);
    }

    /**
     * The query keeps at most one size, three colours and two habitats and drops the oldest pick
     * past the limit, so every box is redrawn from the query after each tap.
     */
    private void updateCheckBoxes() {
        for (int i = 0; i < mSizesLayout.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) mSizesLayout.getChildAt(i);
            // Only one size can be chosen, so each size box is checked only when its constant is
            // the query's size.
            checkBox.setChecked(mQuery.getSize() == SmartSearchSize.valueOf((String) checkBox.getTag()));
        }
        for (int i = 0; i < mColorsLayout.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) mColorsLayout.getChildAt(i);
            checkBox.setChecked(mQuery.containsColor(SmartSearchColor.valueOf((String) checkBox.getTag())));
        }
        for (int i = 0; i < mHabitatsLayout.getChildCount(); i++) {
            CheckBox checkBox = (CheckBox) mHabitatsLayout.getChildAt(i);
            checkBox.setChecked(mQuery.containsHabitat(SmartSearchHabitat.valueOf((String) checkBox.getTag())));
        }
    }

    /**
     * Scores against the four quarter months of the chosen date's month.
     */
    private void setQueryDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        mQuery.setDate(date);
        // Calendar.MONTH is zero-based: a date in March gives 2, passed as a one-element list to
        // quarterMonthsForMonths.
        mQuery.setQuarterMonths(DateTimeHelper.quarterMonthsForMonths(Collections.singletonList(calendar.get(Calendar.MONTH))));
        // Shown in the device locale's default date style.
        mDateButton.setText(DateFormat.getDateInstance().format(date));
    }

    /**
     * Abundance comes from the nearby reply for the saved location under the SMARTSEARCH filter.
     */
    private void getSmartSearchBirds() {
        // Offline, no request is made, so mSmartSearchBirds stays null and Search stays disabled.
        if (!NetworkConnUtil.isConnectedToInternet(this)) {
            ErrorUtil.showErrorDialog(this, R.string.error_internet_connect_title, R.string.error_internet_failure_message, true);
        } else {
            Response.Listener<List<NearbyBird>> successListener = new Response.Listener<List<NearbyBird>>() {
                @Override
                public void onResponse(List<NearbyBird> nearbyBirds) {
                    // Matching the reply against the database is moved off the main thread.
                    new ProcessSmartSearchBirdsAsyncTask().executeTask(nearbyBirds);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // After a failed load, Search stays disabled, so no search can run on this
                    // screen.
                    progressBar.setVisibility(View.GONE);
                    BirdsEyeNetworkClient.presentVolleyError(TAG, SmartSearchSpeciesActivity.this, volleyError);
                }
            };

            // Uses the location last saved in preferences, not a fresh fix.
            LatLng currentLatLng = new LatLng(BirdsEyeSharedPrefsHelper.getCurrentLocationLatitude(this),
                    BirdsEyeSharedPrefsHelper.getCurrentLocationLongitude(this));
            BirdsEyeNetworkClient.getNearbyBird(successListener, errorListener, currentLatLng, FilterTypes.SMARTSEARCH);
        }
    }

    /**
     * Loads the reported birds with their plumages and gives each its abundance by quarter month.
     * Birds the database lacks, or that came without abundance, cannot be scored and are left out.
     */
    private class ProcessSmartSearchBirdsAsyncTask extends BaseAsyncTask<List<NearbyBird>, Void, List<Bird>> {

        @Override
        protected List<Bird> doInBackground(List<NearbyBird>... params) {
            List<NearbyBird> nearbyBirds = params[0];
            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(SmartSearchSpeciesActivity.this);
            // One database call covers every reported taxon; the map is keyed by taxon id.
            Map<Integer, Bird> birdObjects = db.getBirdMapForIDs(BirdListHelper.extractIDs(nearbyBirds), true);

            List<Bird> birds = new ArrayList<>();
            for (NearbyBird nearbyBird : nearbyBirds) {
                Bird bird = birdObjects.get(nearbyBird.getTaxonId());
                // A bird is kept only if the database has it and its abundance list is present and
                // not empty.
                if (bird != null && nearbyBird.getYearabundance() != null && nearbyBird.getYearabundance().size() > 0) {
                    // The reply's abundance is copied onto the Bird object, which the calculator
                    // later scores against the query's quarter months.
                    bird.setYearAbundance(nearbyBird.getYearabundance());
                    birds.add(bird);
                }
            }
            Log.d(TAG, "Smart search birds = " + birds.size());
            return birds;
        }

        @Override
        protected void onPostExecute(List<Bird> birds) {
            super.onPostExecute(birds);
            // From here on a search can run.
            mSmartSearchBirds = birds;
            progressBar.setVisibility(View.GONE);
            mSearchButton.setEnabled(true);
        }
    }

    private class SmartSearchTask extends BaseAsyncTask<SmartSearchQuery, Void, SmartSearchResultSet> {

        @Override
        protected SmartSearchResultSet doInBackground(SmartSearchQuery... params) {
            // Reads the field at run time; it is already set, since Search is enabled only after
            // the nearby load completes.
            return new SmartSearchCalculator(mSmartSearchBirds, params[0]).calculate();
        }

        @Override
        protected void onPostExecute(SmartSearchResultSet results) {
            super.onPostExecute(results);
            progressBar.setVisibility(View.GONE);
            showResults(results);
        }
    }

    private void showResults(SmartSearchResultSet results) {
        List<String> headers = new ArrayList<>();
        Map<String, List<Bird>> birds = new HashMap<>();
        // Groups appear in call order, high, medium then low, because the headers list keeps the
        // order the HashMap does not.
        addResultGroup(headers, birds, getString(R.string.smart_search_high), results.high);
        addResultGroup(headers, birds, getString(R.string.smart_search_medium), results.medium);
        addResultGroup(headers, birds, getString(R.string.smart_search_low), results.low);

        SmartSearchExpandableListViewAdapter adapter = new SmartSearchExpandableListViewAdapter(this, headers, birds,
                SmartSearchExpandableListViewAdapter.TabTypeEnum.ALLTAB);
        mResultsListView.setAdapter(adapter);
        // Set only now, so the "no results" text does not show before the first search.
        mResultsListView.setEmptyView(findViewById(android.R.id.empty));
        // Every group is opened at once; false means no expand animation.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            mResultsListView.expandGroup(i, false);
        }
    }

    /**
     * Empty levels get no header.
     */
    private void addResultGroup(List<String> headers, Map<String, List<Bird>> birds, String header, List<SmartSearchResult> results) {
        // Headers are also the map keys, so the three level strings must differ, or one level's
        // birds would replace another's. For example, with no medium results only two groups are
        // shown.
        if (results.size() > 0) {
            List<Bird> levelBirds = new ArrayList<>();
            for (SmartSearchResult result : results) {
                // Only the matched Bird is kept; anything else in the result is not passed to the
                // list.
                levelBirds.add(result.taxon);
            }
            headers.add(header);
            birds.put(header, levelBirds);
        }
    }
}
