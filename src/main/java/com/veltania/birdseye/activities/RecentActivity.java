/*
 * Shows each recent region and time-frame pair loaded from the local database, one list row per
 * entry. The adapter starts empty and is filled on a background task's completion, while
 * mRecentRegions keeps the same entries in the same order so a tapped row maps back to its entry.
 * A tap writes the region code, region name and time frame to shared preferences and clears the
 * stored life list table, in that order, before LifeListActivity is started.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeApplication;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.model.RecentRegion;
import com.veltania.birdseye.util.BaseAsyncTask;

import java.util.ArrayList;

/**
 * Lists the recently chosen regions with their time frames, newest first. Choosing one restores
 * both and opens the life list straight away, as TimeFrameActivity does.
 */
public class RecentActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String TAG = "RecentActivity";
    /**
     * Null until the background load completes; onItemClick reads it by row position and relies on
     * rows existing only after it was set.
     */
    private ArrayList<RecentRegion> mRecentRegions;
    private ArrayAdapter<String> mRecentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.title_recent_regions));
        }

        ListView recentListView = (ListView) findViewById(R.id.recent_region_list);
        recentListView.setOnItemClickListener(this);
        // No items at first, so the list shows empty until onPostExecute appends a row for each
        // entry.
        mRecentAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        recentListView.setAdapter(mRecentAdapter);

        new BaseAsyncTask<Void, Void, ArrayList<RecentRegion>>() {

            @Override
            protected ArrayList<RecentRegion> doInBackground(Void... params) {
                // Built from the application context rather than this activity.
                SQLiteDatabaseHandler handler = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication());
                return handler.getRecentRegionFromDB();
            }

            @Override
            protected void onPostExecute(ArrayList<RecentRegion> recentRegions) {
                super.onPostExecute(recentRegions);
                mRecentRegions = recentRegions;
                // One row per entry, so row positions index mRecentRegions. For example
                // "Ontario - Life" or "Ontario - 2024".
                for (RecentRegion recentRegion : recentRegions) {
                    // "life" is matched ignoring case and shown as the localized life text; any
                    // other time frame is shown as stored.
                    String timeFrame = recentRegion.getTimeFrame().equalsIgnoreCase("life")
                            ? getString(R.string.life_text) : recentRegion.getTimeFrame();
                    mRecentAdapter.add(recentRegion.getRegionName() + " - " + timeFrame);
                }
            }
        }.executeTask();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the stop call in onStop, so each visible period of this screen is reported
        // once.
        AppTracking.flurryOnActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppTracking.flurryOnActivityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow just finishes this screen, returning to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows are added only after mRecentRegions is assigned in onPostExecute, so any clickable
        // position is already in the list.
        RecentRegion recentRegion = mRecentRegions.get(position);
        BirdsEyeSharedPrefsHelper.setRegion(this, recentRegion.getRegionCode());
        BirdsEyeSharedPrefsHelper.setRegionName(this, recentRegion.getRegionName());
        // Cleared as in TimeFrameActivity, so the life list is fetched for this region and time frame.
        new SQLiteDatabaseHandler(this).deleteLifeListTableEntries();
        // The stored time-frame value is saved, not the localized text shown in the row.
        BirdsEyeSharedPrefsHelper.setLifeListTimeFrame(this, recentRegion.getTimeFrame());
        startActivity(new Intent(this, LifeListActivity.class));
    }
}
