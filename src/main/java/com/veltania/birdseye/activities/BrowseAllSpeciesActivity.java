/*
 * Lists every bird species from the local SQLite database with a search box, and sends a tapped
 * species to a details screen or to the store screen. On creation a background task fills three
 * shared fields: all birds, a content map and the taxon IDs of birds the user owns. Its completion
 * step then builds the list adapter on the UI thread. A tap checks the bird's taxon ID against the
 * owned set: a match opens BirdDetailsActivity, and anything else opens BirdsGuideStoreActivity,
 * each with the bird under the "bird" extra key. getUsersProducts is a second path that gets a
 * product JSON array from the network or from preferences. It passes the array to another task,
 * which reloads the same fields and rebuilds the adapter with filtered products.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.adapters.BrowseAllSpeciesAdapter;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.JSONUtil;
import com.veltania.birdseye.helper.NetworkConnUtil;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.Content;
import com.veltania.birdseye.model.Product;
import com.veltania.birdseye.util.BaseAsyncTask;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

public class BrowseAllSpeciesActivity extends Activity {

    private final static String TAG = "BrowseAllSpecies";

    private ListView lvAllSpecies;
    private ActionBar mActionBar;

    private BrowseAllSpeciesAdapter adapter;

    private ProgressBar progressBar;

    /**
     * These three are written on a background thread by prepareAdapterData and read on the UI
     * thread by updateAdapter and the click listener; the listener treats a null owned set the
     * same as an empty one.
     */
    private List<Bird> allBirds;
    private Map<Integer, List<Content>> contentsMap;
    private Set<Integer> ownBirdsTaxonIds;

    private SearchView searchView;

    /**
     * Executed from onCreate on the serial executor, so it never overlaps getProducts when both
     * run; doInBackground only fills the shared fields, and the adapter is built afterwards on the
     * UI thread.
     */
    BaseAsyncTask getAllBirds = new BaseAsyncTask() {

        @Override
        protected Object doInBackground(Object[] params) {
            SQLiteDatabaseHandler dbHandler = new SQLiteDatabaseHandler(BrowseAllSpeciesActivity.this);
            prepareAdapterData(dbHandler);
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            //Update the adapter data
            updateAdapter(null);
            super.onPostExecute(o);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_all_species);
        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(getString(R.string.title_activity_browse_all_species));
        }

        lvAllSpecies = (ListView) findViewById(R.id.list_view_all_species);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // Until this task's onPostExecute runs, the list has no adapter, so it shows no rows that
        // could be tapped.
        getAllBirds.executeTaskOnExecutor(AsyncTask.SERIAL_EXECUTOR);

        lvAllSpecies.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Bird bird = (Bird) parent.getItemAtPosition(position);

                //If the user currently doesn't have any birds, show the store screen;
                if (ownBirdsTaxonIds == null || ownBirdsTaxonIds.size() <= 0) {
                    // When the owned set is null or empty, every tapped bird goes to the store.
                    Intent intent = new Intent(BrowseAllSpeciesActivity.this, BirdsGuideStoreActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("bird", bird);
                    intent.putExtras(bundle);
                    startActivity(intent);

                    //If the user has birds, set up the intent accordingly
                } else {
                    //If the bird clicked matches a taxonId in the user's products list, go to the bird detail screen
                    //Else, go to the store screen
                    if (ownBirdsTaxonIds.contains(bird.getTaxonId())) {
                        // An owned taxon ID opens the details screen with the same extra key that
                        // the store screen receives.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("bird", bird);
                        Intent intent = new Intent(BrowseAllSpeciesActivity.this, BirdDetailsActivity.class);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(BrowseAllSpeciesActivity.this, BirdsGuideStoreActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("bird", bird);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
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
     * Overwrites all three shared fields from fresh database reads; the log line calls size() on
     * each result, so it expects the handler to return non-null collections.
     */
    private void prepareAdapterData(SQLiteDatabaseHandler dbHandler) {
        Log.d(TAG, "prepareAdapterData");
        allBirds = dbHandler.getAllBirds();
        contentsMap = dbHandler.getContentsMap();
        ownBirdsTaxonIds = dbHandler.getTaxonIdsForUserProductBirds();

        Log.d(TAG, "Loaded Birds:" + allBirds.size() + " Map: " + contentsMap.size() + " Own: " + ownBirdsTaxonIds.size());
    }

    /**
     * Offline, it parses the cached product string from preferences; online, it requests the list
     * over the network. Either way a parsed array goes to getProducts.
     */
    private void getUsersProducts() {

        if (!NetworkConnUtil.isConnectedToInternet(this)) {
            String jsonArrUsersSubs = BirdsEyeSharedPrefsHelper.getUsersProducts(this);

            try {
                // A cached string that does not parse as a JSON array lands in the catch, which
                // hides the progress bar and shows the connection error dialog instead of loading
                // products.
                getProducts.executeTaskOnExecutor(AsyncTask.SERIAL_EXECUTOR, new JSONArray(jsonArrUsersSubs));
            } catch (JSONException e) {
                progressBar.setVisibility(View.GONE);
                ErrorUtil.showErrorDialog(BrowseAllSpeciesActivity.this,
                        R.string.error_internet_connect_title, R.string.error_internet_failure_message);
            }

        } else {
            Log.d(TAG, "getUsersProducts");
            Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    Log.d(TAG, "getUsersProducts -> onResponse");
                    getProducts.executeTaskOnExecutor(AsyncTask.SERIAL_EXECUTOR, jsonArray);
                    // The raw response text is saved to preferences after the task is queued.
                    BirdsEyeSharedPrefsHelper.setUsersSubs(BrowseAllSpeciesActivity.this, jsonArray.toString());
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A failed request still shows the species list, just without product data.
                    updateAdapter(null);
                }
            };

            BirdsEyeNetworkClient.getUsersProductsList(successListener, errorListener);
        }

    }

    /**
     * Builds a new adapter on every call, so the list starts unfiltered afterwards; subs is passed
     * through as given, with null meaning no product data.
     */
    private void updateAdapter(List<Product> subs) {

        if (subs != null) {
            adapter = new BrowseAllSpeciesAdapter(this, allBirds, contentsMap, subs, ownBirdsTaxonIds);
        } else {
            adapter = new BrowseAllSpeciesAdapter(this, allBirds, contentsMap, null, ownBirdsTaxonIds);
        }

        lvAllSpecies.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Turns the product array into a subscriptions map and reloads the bird data. It returns the
     * products the database keeps for that map. A null array or a JSONException returns null, and
     * onPostExecute then leaves the current adapter and progress bar untouched.
     */
    BaseAsyncTask<JSONArray, Void, List<Product>> getProducts = new BaseAsyncTask<JSONArray, Void, List<Product>>() {

        @Override
        protected List<Product> doInBackground(JSONArray... params) {
            JSONArray jsonArray = params[0];

            if (jsonArray != null) {
                try {
                    //Get the user's subs from user's product list
                    Map<String, String> usersSubsMap = JSONUtil.getUsersSubsFromJSONArray(jsonArray);

                    //Open the dbHandler and return the list of packages the user has access to
                    SQLiteDatabaseHandler dbHandler = new SQLiteDatabaseHandler(BrowseAllSpeciesActivity.this);

                    prepareAdapterData(dbHandler);

                    return dbHandler.getUsersFilteredContentPackageProducts(usersSubsMap);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<Product> subscriptions) {

            if (subscriptions != null) {
                updateAdapter(subscriptions);
                progressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.browse_all_species, menu);
        setupSearchView(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, so selecting the search item counts as handled with no further action;
        // home closes the screen, and other items go to the superclass.
        boolean result = true;

        int id = item.getItemId();
        if (id != R.id.action_search) {

            if (id == android.R.id.home) {
                finish();
            } else
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Links the action-bar SearchView to this activity's searchable configuration and filters the
     * current adapter from the query listener.
     */
    private void setupSearchView(Menu menu) {
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));
        SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                boolean handled = false;
                // Filter.filter runs asynchronously, so the bar is hidden again right away rather
                // than when filtering finishes. With no adapter yet, the bar stays visible and
                // false is returned, so SearchView applies its default submit handling.
                progressBar.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.getFilter().filter(query);
                    searchView.clearFocus();
                    progressBar.setVisibility(View.GONE);
                    handled = true;
                }
                return handled;
            }
            @Override
            public boolean onQueryTextChange(String query) {
                // Only clearing the text is applied live, which restores the full list; non-empty
                // text waits for submit.
                if(TextUtils.isEmpty(query) && adapter != null){
                    adapter.getFilter().filter(query);
                    searchView.clearFocus();
                }
                return true;//I handle the event myself
            }
        };
        searchView.setOnQueryTextListener(searchQueryListener);
    }
}
