/*
 * Lists the sub-regions of the region passed in the "regions" intent extra and lets the user pick
 * one, the whole region or a "Current Location" entry. onCreate builds the list header and the
 * adapter, then starts a background database load keyed by the region's code. When the load
 * finishes, the shared list is refilled, the current-location header is updated and the progress
 * dialog is dismissed. A tap on a region that has sub-regions opens SubRegionStateActivity. A tap
 * on any other region, or on the entire-region header, saves the region's code and name in shared
 * preferences and opens TimeFrameActivity.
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
 * Serves as its own click listener for two kinds of taps: onClick handles the two header text
 * views, and onItemClick handles list rows.
 */
public class StateRegionActivity extends Activity implements View.OnClickListener , AdapterView.OnItemClickListener {
	
	private static final String TAG = "StateRegionActivity";
	private ViewGroup headerView;
	private TextView headerCurrentLocText;
	private TextView headerEntireRegionText;
	private View dividerview;
	private ListView mRegionListView;
	/**
	 * Created once in onCreate and given to the adapter; each load clears and refills this same
	 * instance instead of assigning a new list.
	 */
	private ArrayList<Region_> mStateRegionArrayList = null;
	private RegionListAdapter mRegionAdapter;
	private ActionBar mActionBar;
	/**
	 * Stays null when no region extra is supplied, and then updateRegionListAsync loads nothing,
	 * so the list stays empty.
	 */
	String countyCode;
	/**
	 * Created in the load's onPreExecute; dismissed in onPostExecute, or in onDestroy if the
	 * activity goes away first.
	 */
	private ProgressDialog progressDialog;
	private SearchView searchView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_state_region);
		//setup actionbar
		mActionBar = getActionBar();
        if(mActionBar != null)
        {
        	mActionBar.setDisplayHomeAsUpEnabled(true);
        	mActionBar.setTitle(getString(R.string.title_activity_state_region));
        }
		
		mRegionListView = (ListView)findViewById(R.id.region_list);
		
		// ListView header
		headerView = (ViewGroup) LayoutInflater.from(this).inflate(
					R.layout.region_list_header_view, mRegionListView, false);

		headerCurrentLocText = (TextView) headerView.findViewById(R.id.headertext_region_list);
		headerEntireRegionText = (TextView) headerView.findViewById(R.id.headertext_entire_region);
		dividerview = headerView.findViewById(R.id.dividerview);
		// The divider and the current-location text start hidden; setHeaderViewText and
		// updateCurrentLocHeader each reveal the parts they fill in.
		dividerview.setVisibility(View.GONE);
		headerCurrentLocText.setVisibility(View.GONE);
		
		// The header is added before setAdapter is called, which older platform versions require
		// for ListView headers.
		mRegionListView.addHeaderView(headerView);
		headerCurrentLocText.setOnClickListener(this);
		headerEntireRegionText.setOnClickListener(this);
				
		//set header text if a region was passed in
		Region_ regionParcel  = this.getIntent().getParcelableExtra("regions");
		if (regionParcel != null)
		{
			setHeaderViewText(regionParcel);
			countyCode = regionParcel.getCode();
			Log.d(TAG, countyCode);
		}
		

		// Set up list view and adapter.
		mStateRegionArrayList = new ArrayList<Region_>();
		mRegionAdapter = new RegionListAdapter(this,mStateRegionArrayList);
		mRegionListView.setAdapter(mRegionAdapter);
		
		// Runs after the adapter is attached, because onPostExecute notifies mRegionAdapter.
		updateRegionListAsync(countyCode);
		
		mRegionListView.setOnItemClickListener(this);
				
		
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
    
    /**
     * Stores the region as the view's tag so that onClick can read it back when the entire-region
     * header is tapped.
     */
    private void setHeaderViewText(Region_ regionParcel)
	{			
		//show the header text View
		headerEntireRegionText.setVisibility(View.VISIBLE);
		dividerview.setVisibility(View.VISIBLE);
		// set string format - just name
		headerEntireRegionText.setText("Entire Region: "+regionParcel.getName());
		headerEntireRegionText.setTag(regionParcel);
	}
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.state_region, menu);
		setupSearchView(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed here without doing anything.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	
	/**
	 * Loads nothing and shows no dialog for a null or empty code.
	 */
	private void updateRegionListAsync(String cCode){

		if (!TextUtils.isEmpty(cCode)) 
		{		
			BaseAsyncTask<String, Void, ArrayList<Region_>> loadRegionFromDB =
					new BaseAsyncTask<String, Void, ArrayList<Region_>>() {
						
						@Override
						protected void onPreExecute()
						{	
							super.onPreExecute();
							progressDialog = new ProgressDialog(StateRegionActivity.this);
							progressDialog.show();
						}
						
						@Override
						protected ArrayList<Region_> doInBackground(String... params) {
							
							ArrayList<Region_> regionsList = null;
							
							if (params != null) 
							{
								SQLiteDatabaseHandler mDBHandler = new 
										SQLiteDatabaseHandler(BirdsEyeApplication.getApplication());
								// Each load opens its own handler with the application context, so
								// the background work holds no reference to this activity.
								regionsList = mDBHandler.getSubRegionList(params[0]);
							}
							return regionsList;
						}

						@Override
						protected void onPostExecute(ArrayList<Region_> result) {
							super.onPostExecute(result);
							mStateRegionArrayList.clear();
							mStateRegionArrayList.addAll(result);
							// Must come after the list is refilled, because the header lookup
							// scans mStateRegionArrayList.
							updateCurrentLocHeader();
							mRegionAdapter.notifyDataSetChanged();
							progressDialog.dismiss();
							
						}
					};

			loadRegionFromDB.executeTask(cCode);
		}
	}
	
	/**
	 * Matches the saved state name against the loaded region names, ignoring case, and the first
	 * match wins. For example, a saved "ohio" matches a region named "Ohio", and the header then
	 * reads "Current Location: Ohio". If the saved name is empty or nothing matches, the header is
	 * left unchanged, which means hidden after onCreate.
	 */
	private void updateCurrentLocHeader()
	{
		String currentLocName = BirdsEyeSharedPrefsHelper.getState(this);
		if (!TextUtils.isEmpty(currentLocName))
			
		{
			// update header only if sub regions present
			if ((mStateRegionArrayList != null) && mStateRegionArrayList.size() > 0) 
			{
				for (Region_ region : mStateRegionArrayList)
				{
					
					if (region.getName().equalsIgnoreCase(currentLocName)) //show current location header
					{
						headerCurrentLocText.setVisibility(View.VISIBLE);
						dividerview.setVisibility(View.VISIBLE);
						headerCurrentLocText.setText("Current Location: "+region.getName());
						// Tagged so that the header_region_list click in onClick can act on this
						// region.
						headerCurrentLocText.setTag(region);
						break;
					}
				}
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.headertext_region_list:
			Region_ clickedRegion = (Region_)headerCurrentLocText.getTag();
			if (clickedRegion != null) 
			{
				if (clickedRegion.hasSubRegions())
				{
					startSubRegionsStateActivity(clickedRegion);
					// A region with sub-regions opens the next list level and saves nothing to
					// preferences; only leaf regions are stored.
					break;
				}else
				{
					BirdsEyeSharedPrefsHelper.setRegion(this, clickedRegion.getCode());
					BirdsEyeSharedPrefsHelper.setRegionName(this, clickedRegion.getName());
					startTimeFrameActivity(clickedRegion);
				}
			}
			break;
		
		// Unlike the current-location header, this case does not check hasSubRegions, so choosing
		// the whole region always saves it and goes to the time frame screen.
		case R.id.headertext_entire_region:
			clickedRegion = (Region_)headerEntireRegionText.getTag();
			if(clickedRegion != null)
			{
				BirdsEyeSharedPrefsHelper.setRegion(this, clickedRegion.getCode());
				BirdsEyeSharedPrefsHelper.setRegionName(this, clickedRegion.getName());
				startTimeFrameActivity(clickedRegion);
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The position counts the header row, so the item is looked up through the parent rather
		// than by indexing mStateRegionArrayList.
		Region_ stateRegion = (Region_) parent.getItemAtPosition(position);
		// The header row has no region; a tap on it outside its text views does nothing.
		if (stateRegion == null)
		{
			return;
		}
		
		if (stateRegion.hasSubRegions())
		{
				Log.d(TAG, "STATE has sub regions");
				startSubRegionsStateActivity(stateRegion);
		}else
		{
			Log.d(TAG, " NO REGIONS in STATE");
			BirdsEyeSharedPrefsHelper.setRegion(this, stateRegion.getCode());
			BirdsEyeSharedPrefsHelper.setRegionName(this, stateRegion.getName());
			startTimeFrameActivity(stateRegion);
		}
		
	}
	
	private void startTimeFrameActivity(Region_ region)
	{
		Intent timeFrameIntent = new Intent(this, TimeFrameActivity.class);
		// Uses the same "regions" extra key that onCreate reads.
		timeFrameIntent.putExtra("regions", region);
		startActivity(timeFrameIntent);
	}
	
	private void startSubRegionsStateActivity(Region_ region)
	{
		// put the selected region in the intent and start SubRegionStateActivity
		Intent startIntent = new Intent(this, SubRegionStateActivity.class);
		startIntent.putExtra("regions", region);
		startActivity(startIntent);
	}
	
	/**
	 * Called from onCreateOptionsMenu; it expects the inflated menu to contain the action_search
	 * item with a SearchView as its action view.
	 */
	private void setupSearchView(Menu menu){
		
		// Get the SearchView and set the searchable configuration
	    SearchManager searchManager =
	           (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	    searchView =
	           (SearchView) menu.findItem(R.id.action_search).getActionView();
	    searchView.setSearchableInfo(
	           searchManager.getSearchableInfo(getComponentName()));
	    
	    // Define search listeners
	    SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String newText) {
				// search based on what is submitted
				mRegionAdapter.getFilter().filter(newText);
				// Takes focus away from the search field once a query has been submitted.
				searchView.clearFocus();
				return true;
			}
			
			// While text is being typed the list is left as it is; filtering happens only on
			// submit or when the field is cleared.
			@Override
			public boolean onQueryTextChange(String newText) {
				// search only if input searchview is empty
				// by default set previous list until after enter key is pressed to search
				if (TextUtils.isEmpty(newText))
				{
					mRegionAdapter.getFilter().filter(newText);
					searchView.clearFocus();
				}
				return true;

			}
		};
	    searchView.setOnQueryTextListener(searchQueryListener);
	}


}
