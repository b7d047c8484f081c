package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.adapters.RegionListAdapter;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeApplication;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.model.Region_;
import com.veltania.birdseye.util.BaseAsyncTask;

import java.util.ArrayList;

/**
 * Lists the major regions from the local database. Choosing one saves it as the chosen region and
 * opens TimeFrameActivity, as CountryActivity does for a country.
 */
public class MajorRegionActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String TAG = "MajorRegionActivity";
    private ArrayList<Region_> mRegionArraylist;
    private RegionListAdapter mRegionAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_major_region);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getString(R.string.title_major_regions));
        }

        ListView regionListView = (ListView) findViewById(R.id.region_list);
        regionListView.setOnItemClickListener(this);
        mRegionArraylist = new ArrayList<Region_>();
        mRegionAdapter = new RegionListAdapter(this, mRegionArraylist);
        regionListView.setAdapter(mRegionAdapter);

        new BaseAsyncTask<Void, Void, ArrayList<Region_>>() {

            @Override
            protected ArrayList<Region_> doInBackground(Void... params) {
                SQLiteDatabaseHandler handler = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication());
                return handler.getMajorRegionList();
            }

            @Override
            protected void onPostExecute(ArrayList<Region_> regions) {
                super.onPostExecute(regions);
                // Refilled in place, as the adapter holds this list.
                mRegionArraylist.addAll(regions);
                mRegionAdapter.notifyDataSetChanged();
            }
        }.executeTask();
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Region_ region = (Region_) parent.getItemAtPosition(position);
        BirdsEyeSharedPrefsHelper.setRegion(this, region.getCode());
        BirdsEyeSharedPrefsHelper.setRegionName(this, region.getName());
        Intent intent = new Intent(this, TimeFrameActivity.class);
        intent.putExtra("regions", region);
        startActivity(intent);
    }
}
