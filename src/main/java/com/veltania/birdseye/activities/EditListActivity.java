/*
 * Lets the user tick and untick birds on their life list and sends the changes to the server.
 * onCreate starts a task that reads all birds and the current life-list birds from the local
 * database, then builds a multi-choice list adapter with the life-list birds pre-selected. Each
 * tap toggles a bird and records its taxon id in an add set or a remove set. The Done menu item
 * sends both sets through the network client; on success it clears the local life-list table and
 * finishes with RESULT_OK. A search view filters the adapter by the submitted query.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.adapters.LifeListAdapter;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.util.BaseAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

public class EditListActivity extends Activity implements AdapterView.OnItemClickListener {
    private static String TAG = "EditListActivity";
    private ListView mEditListView;
    private ActionBar mActionBar;
    private TextView mEmptyTextView;
    /**
     * Row ids of the birds currently ticked. loadData fills it from the life list and each tap
     * updates it; it is null until loadData has run.
     */
    private ArrayList<Long> mSelectedrowId = null;
    private ProgressBar progressBar;
    private LifeListAdapter mAdapter;
    private SQLiteDatabaseHandler mSQLiteHelper;
    /**
     * Maps a row id to a ticked flag and is handed to the adapter so it can mark the pre-selected
     * rows. It stays null when the life list is empty.
     */
    private HashMap<Long, Boolean> mLifelistMap;
    private ArrayList<Bird> mBirdArrayList;
    /**
     * Taxon ids to add and to remove on the server. Both stay null until the first tap, which is
     * how the Done handler tells that nothing was changed.
     */
    private Set<Integer> mAddTaxonIds= null;
    private Set<Integer> mRemoveTaxonIds= null;
    private SearchView searchView;

    /**
     * loadData runs in doInBackground, while setAdapter and the progress bar are touched only in
     * onPostExecute, so the views are built after the data fields are filled.
     */
    private BaseAsyncTask loadAllBirdTask = new BaseAsyncTask() {
        @Override
        protected Object doInBackground(Object[] params) {
            loadData();
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);
            setAdapter();
            progressBar.setVisibility(View.GONE);

        }
    };

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_edit_list);
        mEditListView = (ListView) findViewById(R.id.life_year_list);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mEmptyTextView = (TextView) findViewById(android.R.id.empty);
        mEditListView.setEmptyView(mEmptyTextView);
        mEditListView.setOnItemClickListener(this);
        mActionBar = getActionBar();

        if (mActionBar != null) {
            mActionBar.setTitle(getResources().getString(R.string.edilist_activity_title));
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }
        mSQLiteHelper = new SQLiteDatabaseHandler(this);
        mEditListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        loadAllBirdTask.executeTask();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Start the tracking session
        AppTracking.flurryOnActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the tracking session
        AppTracking.flurryOnActivityStop(this);
    }

    /**
     * Builds the adapter in edit mode over all birds and passes it the life-list map so existing
     * entries show as selected.
     */
    private void setAdapter() {
        mAdapter = new LifeListAdapter(this, mBirdArrayList, LifeListActivity.EDIT_LIST_MODE);
        mEditListView.setAdapter(mAdapter);
        mAdapter.setSelectedBirds(mLifelistMap);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        setupSearchView(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (item.getItemId()) {
            case R.id.done_btb:
                Log.d(TAG, "DONE button clicked");
                doneMenuButtoncClicked();
                break;

            case R.id.change_area_btn:
                Log.d(TAG, "Change Area Button Clicked Clicked");
                Intent intent = new Intent(this, ChangeAreaActivity.class);
                startActivity(intent);
                break;

            case R.id.action_search:
                // search action
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bird bird = (Bird) parent.getItemAtPosition(position);
        ImageView checkMarkImg = (ImageView) view.findViewById(R.id.checkmarkimg);
        if(mAddTaxonIds==null) {
            mAddTaxonIds = new HashSet<Integer>();
        }
        if(mRemoveTaxonIds==null) {
            mRemoveTaxonIds= new HashSet<Integer>();
        }
        // A tap toggles the row. A ticked bird is unticked and queued for removal; an unticked
        // bird is ticked and queued for addition, and no longer for removal.
        if (mSelectedrowId.contains(bird.getId())) {
            view.setBackgroundColor(getResources().getColor(android.R.color.white));
            checkMarkImg.setImageResource(R.drawable.checkoff_list);
            // Unticking a bird that was ticked earlier in this session drops it from the add set,
            // so the server is not asked to add it. Example: ticking and then unticking a bird not
            // on the life list leaves its taxon out of the add set and puts it in the remove set.
            if(mAddTaxonIds.size()>0) {
                if(mAddTaxonIds.contains(bird.getTaxonId())){
                    mAddTaxonIds.remove(bird.getTaxonId());
                }
            }
            // Long.valueOf makes this remove the matching id by value rather than by position.
            mSelectedrowId.remove(Long.valueOf(bird.getId()));
            mRemoveTaxonIds.add(bird.getTaxonId());
            mAdapter.removeValuefromMap(bird.getId());
        } else {
            view.setBackgroundColor(getResources().getColor(R.color.edit_list_selected_item_color));
            checkMarkImg.setImageResource(R.drawable.checkon_list);
            if (mAdapter != null) {
                mAdapter.addValueToMap(bird.getId(), true);
            }
            mSelectedrowId.add(bird.getId());
            mRemoveTaxonIds.remove(bird.getTaxonId());
            mAddTaxonIds.add(bird.getTaxonId());
        }
    }

    /**
     * Rebuilds the selection from scratch. Every bird from getAllBirds becomes a row, and each
     * life-list bird's row id goes into both mLifelistMap and mSelectedrowId, so a first tap on
     * such a bird takes the untick branch.
     */
    private void loadData() {
        mSelectedrowId = new ArrayList<>();
        mBirdArrayList = (ArrayList<Bird>) mSQLiteHelper.getAllBirds();
        Log.d(TAG,"Bird List size"+mBirdArrayList.size());
        ArrayList<Bird> lifeListBirds = mSQLiteHelper.getLifeListBirds();

        if (lifeListBirds != null && lifeListBirds.size() > 0) {
            mLifelistMap = new HashMap<>();
            for (int index = 0; index < lifeListBirds.size(); index++) {
                mLifelistMap.put(lifeListBirds.get(index).getId(), true);
                mSelectedrowId.add(lifeListBirds.get(index).getId());
            }
        }
    }

    /**
     * Sends the queued changes. The success listener closes the screen. The error listener hides
     * the progress bar and shows a server error dialog, leaving the screen open with its
     * selections so Done can be tried again.
     */
    private void doneMenuButtoncClicked(){
        Response.Listener<JSONObject> successObjectListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, response.toString());
                setActivityResult();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                NetworkResponse response = error.networkResponse;
                ErrorUtil.showErrorDialog(EditListActivity.this, R.string.error_server_title, R.string.error_server_message);
            }
        };

        // Both sets null means no row was tapped, so the screen closes without a network call.
        // After any tap both sets exist, even if they end up empty, and the request is sent.
        if((mAddTaxonIds==null) && (mRemoveTaxonIds==null)){
            setActivityResult();
        }else {
            progressBar.setVisibility(View.VISIBLE);
            BirdsEyeNetworkClient.editUsersLifeListBirds(successObjectListener, errorListener,mAddTaxonIds , mRemoveTaxonIds);
        }

    }


    /**
     * Runs either directly or from the success listener. It deletes the local life-list table
     * entries, then returns RESULT_OK to the caller and closes.
     */
    private void setActivityResult(){
        mSQLiteHelper.deleteLifeListTableEntries();
        progressBar.setVisibility(View.GONE);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Hooks the menu's search item to this activity's searchable configuration.
     */
    private void setupSearchView(Menu menu) {
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d("Nearby", "Submit Query = " + query);
                mAdapter.getFilter().filter(query);
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                Log.d("Nearby", "TexChanged Query = " + query);
                if(TextUtils.isEmpty(query)){
                    mAdapter.getFilter().filter(query);
                    searchView.clearFocus();
                }
                return true;
            }
        };
        searchView.setOnQueryTextListener(searchQueryListener);

    }
}
