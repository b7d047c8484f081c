/*
 * Shows the sub-regions of the region passed in the "regions" intent extra, so the user can pick
 * one of them or the whole region. onCreate builds a list header and starts a background database
 * query. The query's result refills the list that was handed to the adapter, and can reveal a
 * "Current Location" header row. A tap on a header text or a list row stores the region's code and
 * name in shared prefs, then opens TimeFrameActivity with that region. The search view narrows the
 * adapter's rows through its filter.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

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
 * Class to show list of sub counties of a region
 */
public class SubRegionStateActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
    private final String TAG = SubRegionStateActivity.class.getSimpleName();
    private ListView mRegionListView;
    /**
     * Handed to the adapter in onCreate and later refilled in place by onPostExecute, which then
     * calls notifyDataSetChanged.
     */
    private ArrayList<Region_> mSubRegionArrayList;
    private ActionBar mActionBar;
    private RegionListAdapter mRegionAdapter;
    /**
     * Hidden until updateCurrentLocHeader finds a sub-region that matches the saved county; its
     * tag then holds that Region_.
     */
    private TextView headerCurrentLocText;
    /**
     * Its tag holds the region from the intent, which onClick reads back.
     */
    private TextView headerEntireRegionText;
    private SearchView searchView;
    private ViewGroup headerView;
    private View dividerview;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_region_state);

        //Setup Action Bar
        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(getString(R.string.title_activity_sub_region_state));
        }

        mRegionListView = (ListView) findViewById(R.id.region_list);

        // The list is passed only for layout params; attachToRoot is false because addHeaderView
        // attaches the header itself.
        headerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.region_list_header_view, mRegionListView, false);
        headerCurrentLocText = (TextView) headerView.findViewById(R.id.headertext_region_list);
        headerEntireRegionText = (TextView) headerView.findViewById(R.id.headertext_entire_region);
        dividerview = headerView.findViewById(R.id.dividerview);
        dividerview.setVisibility(View.GONE);
        headerCurrentLocText.setVisibility(View.GONE);
        // The header takes list position 0, so rows shift down by one; onItemClick uses
        // parent.getItemAtPosition, which accounts for that offset.
        mRegionListView.addHeaderView(headerView);
        headerCurrentLocText.setOnClickListener(this);
        headerEntireRegionText.setOnClickListener(this);


        //Get the passed in region Entire region
        Region_ selectedRegion = getIntent().getParcelableExtra("regions");

        // Without a region extra, no adapter, query or item listener is set, and the list shows
        // only the header.
        if (selectedRegion != null) {
            //Set Entire Region text
            setHeaderViewText(selectedRegion);

            String countyCode = selectedRegion.getCode();

            Log.d(TAG, countyCode);

            //Initialize the list
            mSubRegionArrayList = new ArrayList<>();

            //Initialize Adapter
            mRegionAdapter = new RegionListAdapter(this, mSubRegionArrayList);
            mRegionListView.setAdapter(mRegionAdapter);

            //get sub counties from DB asynchronously
            updateRegionListAsync(countyCode);

            //Attach listener for region select
            mRegionListView.setOnItemClickListener(this);
        }
    }

    /**
     * Set header to show Entire Region text
     *
     * @param mRegion
     */
    private void setHeaderViewText(Region_ mRegion) {
        headerEntireRegionText.setVisibility(View.VISIBLE);
        headerEntireRegionText.setText("Entire Region: " + mRegion.getName());
        // Stored so onClick can rebuild the selection from the view alone.
        headerEntireRegionText.setTag(mRegion);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.sub_region_state, menu);
        setupSearchView(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The up arrow simply finishes, going back to whichever activity started this one.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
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

    /**
     * Set up async task to pull the sub region from DB
     *
     * @param countyCode
     */
    private void updateRegionListAsync(String countyCode) {
        //Async task
        BaseAsyncTask<String, Void, ArrayList<Region_>> loadRegionFromDB = new BaseAsyncTask<String, Void, ArrayList<Region_>>() {

            @Override
            protected ArrayList<Region_> doInBackground(String... params) {
                // Stays null when no parameters are given.
                ArrayList<Region_> subRegions = null;

                //Do DB query to get the sub regions
                if (params != null) {
                    // Built on the application context rather than on this activity.
                    SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication());
                    subRegions = db.getStateSubCountyList(params[0]);
                }

                return subRegions;
            }

            @Override
            protected void onPostExecute(ArrayList<Region_> arrayLists) {
                super.onPostExecute(arrayLists);
                Log.d(TAG, "SUB region count" + arrayLists.size());
                //Add the subRegions to the array list
                mSubRegionArrayList.clear();
                mSubRegionArrayList.addAll(arrayLists);

                // update visibility of current loc header
                updateCurrentLocHeader();

                mRegionAdapter.notifyDataSetChanged();
            }
        };

        //Calling the task with the passed in params
        loadRegionFromDB.executeTask(countyCode);
    }

    /**
     * Shows the current-location row for the first sub-region whose name plus " County" equals the
     * saved county name, ignoring case. With no saved county or an empty list, nothing changes.
     */
    private void updateCurrentLocHeader(){
        String currentLoc = BirdsEyeSharedPrefsHelper.getCountyName(this);
        if(!TextUtils.isEmpty(currentLoc) && (mSubRegionArrayList != null && mSubRegionArrayList.size() > 0)){
            for(Region_ region : mSubRegionArrayList){
                // For example, a region named "Kings" becomes "Kings County", which matches a
                // saved county of "kings county".
                String region_county = region.getName() + " County";
                if(region_county.equalsIgnoreCase(currentLoc)){
                    dividerview.setVisibility(View.VISIBLE);
                    headerCurrentLocText.setVisibility(View.VISIBLE);
                    headerCurrentLocText.setText("Current Location: " + region.getName());
                    headerCurrentLocText.setTag(region);
                    // Stops at the first match, so later rows with the same name never replace it.
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both header cases do the same thing and differ only in which text view's tag
            // supplies the region.
            case R.id.headertext_region_list: {
                //set Region details to go forward
                Region_ region = (Region_) headerCurrentLocText.getTag();
                if (region != null) {
                    BirdsEyeSharedPrefsHelper.setRegion(this, region.getCode());
                    BirdsEyeSharedPrefsHelper.setRegionName(this, region.getName());
                    //Start Time Frame Activity
                    startTimeFrameActivity(region);
                }
                break;
            }
            case R.id.headertext_entire_region: {
                //set Region details to go forward
                Region_ region = (Region_) headerEntireRegionText.getTag();
                if (region != null) {
                    BirdsEyeSharedPrefsHelper.setRegion(this, region.getCode());
                    BirdsEyeSharedPrefsHelper.setRegionName(this, region.getName());
                    //Start Time Frame Activity
                    startTimeFrameActivity(region);
                }
                break;
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //Get the item at that position
        Region_ region = (Region_) (parent.getItemAtPosition(position));
        // The header row has no region; a tap on it outside its text views does nothing.
        if (region == null) {
            return;
        }
        Log.d(TAG, region.getName());
        BirdsEyeSharedPrefsHelper.setRegion(this, region.getCode());
        BirdsEyeSharedPrefsHelper.setRegionName(this, region.getName());

        //Start Time Frame Activity
        startTimeFrameActivity(region);
    }

    /**
     * Passes the region under the same "regions" key that TimeFrameActivity reads in its onCreate.
     */
    private void startTimeFrameActivity(Region_ region) {
        //Start Time Frame Activity
        Intent timeFrame = new Intent(this, TimeFrameActivity.class);
        timeFrame.putExtra("regions", region);
        startActivity(timeFrame);
    }

    /* Add search Option */
    private void setupSearchView(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Needs the sub_region_state menu to contain an action_search item with a SearchView
        // action view.
        searchView = (SearchView) menu.findItem(
                R.id.action_search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        SearchView.OnQueryTextListener textListener = new SearchView.OnQueryTextListener() {
            // Typing does not filter; only submit applies a query. For example, typing "king"
            // leaves the rows as they are until it is submitted, and clearing the field afterwards
            // calls filter("") to bring back every row.
            public boolean onQueryTextChange(String newText) {
                // Clearing the query resets the filter
                if (TextUtils.isEmpty(newText)) {
                    mRegionAdapter.getFilter().filter(newText);
                    // Takes focus off the search field once the filter has been reset.
                    searchView.clearFocus();
                }


                return true;
            }

            public boolean onQueryTextSubmit(String query) {
                mRegionAdapter.getFilter().filter(query);
                searchView.clearFocus();
                return true;
            }
        };
        searchView.setOnQueryTextListener(textListener);
    }
}
