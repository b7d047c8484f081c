/*
 * Shows a list of countries read from the local database, with a header row that offers the
 * country saved in shared preferences as "Current Location". onCreate builds the header, binds an
 * empty list to the adapter, shows a progress dialog and starts the load. When the load finishes,
 * onPostExecute refills that same list, sets the header text and dismisses the dialog. A tap on a
 * list region or on the header's location text opens the sub-region screen if the region has
 * sub-regions; otherwise it saves the region's code and name in preferences and opens the time
 * frame screen. The action-bar search view filters the adapter.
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

public class CountryActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private static final String TAG = "CountryActivity";
    private ListView mRegionListview;
    private ArrayList<Region_> mRegionArraylist;
    private RegionListAdapter mRegionAdapter;
    private ProgressDialog progressDialog;
    private ActionBar mActionBar;

    private SearchView searchView;

    /**
     * Header row views: the current-location text keeps its matching Region_ as its view tag, and
     * both texts send taps to onClick.
     */
    private ViewGroup headerView;
    private TextView headerCurrentLocText, headerEntireRegionText;
    private View dividerview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);
        mActionBar = getActionBar();
        if(mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(getString(R.string.countries_text));
        }

        mRegionListview = (ListView) findViewById(R.id.region_list);
        // Passing the list as parent with attach set to false gives the header list layout params
        // without adding it; addHeaderView below does the adding.
        headerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.region_list_header_view, mRegionListview, false);
        headerCurrentLocText = (TextView) headerView.findViewById(R.id.headertext_region_list);
        headerEntireRegionText = (TextView) headerView.findViewById(R.id.headertext_entire_region);
        dividerview = headerView.findViewById(R.id.dividerview);
        // The divider in the header layout is not used on this screen.
        dividerview.setVisibility(View.GONE);
        // The header is added before setAdapter because older platform versions reject
        // addHeaderView once an adapter is set.
        mRegionListview.addHeaderView(headerView);
        headerCurrentLocText.setOnClickListener(this);
        headerEntireRegionText.setOnClickListener(this);

        // The dialog cannot be cancelled and stays up until onPostExecute dismisses it after the
        // load, or onDestroy does.
        progressDialog = new ProgressDialog(this, R.style.ProgressBar);
        progressDialog.setCancelable(false);

        progressDialog.show();

        mRegionListview.setOnItemClickListener(this);
        // The adapter keeps a reference to this list, and onPostExecute refills this same instance
        // instead of replacing it, so notifyDataSetChanged is enough to show new rows.
        mRegionArraylist = new ArrayList<Region_>();
        mRegionAdapter = new RegionListAdapter(this, mRegionArraylist);
        mRegionListview.setAdapter(mRegionAdapter);

        updateRegionListAsync();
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
    protected void onDestroy() {
        // A load still running must not leave its dialog on the destroyed screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void updateRegionListAsync(){
        // doInBackground reads the country list through the database handler, and onPostExecute
        // applies it to the views, so only the query runs in the task body.
        BaseAsyncTask<Void, Void, ArrayList<Region_>> loadRegionFromDB = new BaseAsyncTask<Void, Void, ArrayList<Region_>>(){

            @Override
            protected ArrayList<Region_> doInBackground(Void... params) {
                // The handler gets the application context rather than this activity.
                SQLiteDatabaseHandler handler = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication());
                ArrayList<Region_> regionArrayList = handler.getCountriesList();
                return  regionArrayList;
            }

            @Override
            protected void onPostExecute(ArrayList<Region_> regions) {
                super.onPostExecute(regions);

                mRegionArraylist.clear();
                mRegionArraylist.addAll(regions);
                // The header is set from the refilled list before the adapter is notified, so the
                // header and the rows change in the same pass.
                setHeaderViewText();
                mRegionAdapter.notifyDataSetChanged();
                // onDestroy may already have dismissed the dialog, so this checks before
                // dismissing.
                if(progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        };

        loadRegionFromDB.executeTask();
    }

    /**
     * Takes the first region whose name matches the saved country, ignoring case, sets the header
     * text and tag, and stops. For example, a saved "canada" matches region "Canada" and gives
     * "Current Location: Canada". If the list is empty or nothing matches, the header keeps its
     * layout text and its tag stays null, so onClick ignores a tap on it.
     */
    private void setHeaderViewText() {
        if(mRegionArraylist != null && mRegionArraylist.size() > 0){
            for(Region_ region : mRegionArraylist){
               if(region.getName().equalsIgnoreCase(BirdsEyeSharedPrefsHelper.getCountry(this))){
                   headerCurrentLocText.setText("Current Location: "+region.getName());
                   headerCurrentLocText.setTag(region);
                   break;
               }
            }
        }
    }

    @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.country, menu);
            // Needs the menu inflated above, because it looks up the action_search item in it.
            setupSearchView(menu);
            return true;
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Handle action bar item clicks here.
            int id = item.getItemId();

            //noinspection SimplifiableIfStatement
            if (id == R.id.action_settings) {
                return true;
            }

            return super.onOptionsItemSelected(item);
        }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position counts the header row, so the row is read through the list rather than from
        // mRegionArraylist; with one header, list position 1 is index 0 of the data.
        Region_ region = (Region_) parent.getItemAtPosition(position);
        // The header row has no region; a tap on it outside its text views does nothing.
        if(region == null) {
            return;
        }
        // A region with sub-regions leads to the next level of choices, and only a leaf region is
        // saved as the user's region.
        if(region.hasSubRegions()){
            startStateRegionActivity(region);
        }else {
            // save region code to shared preferences
            BirdsEyeSharedPrefsHelper.setRegion(this, region.getCode());
            BirdsEyeSharedPrefsHelper.setRegionName(this, region.getName());
            // The region travels under the "regions" extra, the same key startStateRegionActivity
            // uses.
            Intent intent = new Intent(this, TimeFrameActivity.class);
            intent.putExtra("regions", region);
            startActivity(intent);
        }
    }

    private void startStateRegionActivity(Region_ region){
        Intent intent = new Intent(this, StateRegionActivity.class);
        intent.putExtra("regions", region);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.headertext_region_list:
                Log.d(TAG,"in Current location click");
                // The tag is set only by setHeaderViewText, so a tap before the load finishes, or
                // when no country matched, does nothing.
                Region_ region = (Region_) headerCurrentLocText.getTag();
                if(region != null) {
                    if (region.hasSubRegions()) {
                        startStateRegionActivity(region);
                    } else {
                        // save region code to shared preferences
                        BirdsEyeSharedPrefsHelper.setRegion(this, region.getCode());
                        BirdsEyeSharedPrefsHelper.setRegionName(this, region.getName());
                        Intent intent = new Intent(this, TimeFrameActivity.class);
                        intent.putExtra("regions", region);
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    /**
     * Connects the search view to this activity's searchable configuration and sends query text to
     * the adapter's filter.
     */
    private void setupSearchView(Menu menu){
        // Get the SearchView and set the searchable configuration
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Assumes current activity is the searchable activity
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Submitting applies the filter and clears focus, which hides the keyboard.
                mRegionAdapter.getFilter().filter(newText);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing alone does not filter; only emptying the box resets the filter, which
                // brings the full list back.
                if(TextUtils.isEmpty(newText)){
                    mRegionAdapter.getFilter().filter(newText);
                    searchView.clearFocus();
                }
                return true;
            }
        };
        searchView.setOnQueryTextListener(searchQueryListener);
    }

}
