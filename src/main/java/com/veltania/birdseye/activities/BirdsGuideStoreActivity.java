/*
 * Shows a store of products in two tabs, "all" and "purchased", once the in-app billing setup
 * reports back through iabReady. It loads products from one of three sources. The first is the
 * taxon of a "bird" passed in the intent extras. The second is every local product, used for
 * logged-out users. The third is the server's list of the user's products, filtered through the
 * local database. Each product list then normally goes to getPrices. That method queries the
 * billing inventory for each variant's price, saves the prices in the background, and builds the
 * ViewPager and its action-bar tabs. Offline, some paths skip pricing and build the tabs from
 * products alone.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.fragments.AllStoreItemsFragment;
import com.veltania.birdseye.fragments.PurchasedStoreItemsFragment;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.JSONUtil;
import com.veltania.birdseye.helper.NetworkConnUtil;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.iab.IabHelper;
import com.veltania.birdseye.iab.IabResult;
import com.veltania.birdseye.iab.Inventory;
import com.veltania.birdseye.iab.SkuDetails;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.Product;
import com.veltania.birdseye.model.ProductVariant;
import com.veltania.birdseye.model.Taxa;
import com.veltania.birdseye.util.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The activity listens to its own action-bar tabs, while a page-change listener on the ViewPager
 * drives tab selection the other way. iabReady is a hook overridden from PurchaseItemActivity, and
 * it starts every product load.
 */
public class BirdsGuideStoreActivity extends PurchaseItemActivity implements ActionBar.TabListener, BirdsEyeConstants {

    private static final String TAG = "BirdsGuideStoreActivity";
    /**
     * A new adapter is made on each setupFragmentsAndTabs call, replacing any earlier one.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter;

    private ViewPager mViewPager;
    /**
     * Assigned in getPrices. The background tasks open their own SQLiteDatabaseHandler instead of
     * using this one.
     */
    private SQLiteDatabaseHandler handler;
    private ActionBar mActionBar;
    private ProgressBar progressBar;
    /**
     * Each timestamp is set only by the iabReady branch that starts its own load, so the other
     * keeps its default of zero.
     */
    long allStartTime;
    long startTime;

    // Called when the activity is first created.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birds_guide_store);
        // setContentView must run first, or findViewById would find no progress bar.
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(getString(R.string.title_activity_birds_guide_store));
        }

    }

    @Override
    protected void iabReady(Boolean success) {
        // Any non-null extras bundle sends control down the taxon path, which expects a "bird"
        // parcelable in it. Without extras, the login state picks between all local products and
        // the user's own list.
        if (success) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                Bird bird = bundle.getParcelable("bird");
                final int taxonId = bird.getTaxonId();
                loadAllProductByTaxonId(taxonId);
            } else if (!Utility.isLoggedIn()) {
                allStartTime = System.currentTimeMillis();
                loadAllProducts();
            } else {
                startTime = System.currentTimeMillis();
                loadUsersProducts();
            }

        } else {
            // On a billing failure nothing is loaded, and only the error dialog is shown.
            ErrorUtil.showErrorDialog(this, R.string.error_no_iab_available_title, R.string.error_no_iab_available_msg);
        }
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
     * Offline overload: the adapter gets no variant list, so each fragment's
     * "store_product_variants" argument is null.
     */
    private void setupFragmentsAndTabs(final List<Product> storeItems) {
        final ActionBar actionBar = getActionBar();
        // Specify that tabs should be displayed in the action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the app.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), storeItems);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // The adapter is set before the tabs are added, so getCount and getPageTitle are ready for
        // the loop below.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        // Keeps the selected tab in step when the user swipes pages. onTabSelected does the
        // reverse.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected : " + position);
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        actionBar.removeAllTabs();
        // Tabs are cleared first so that calling this again does not add duplicates. getCount is
        // fixed at 2, so exactly two tabs are added.
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(mSectionsPagerAdapter.getPageTitle(i).toString())
                            .setTabListener(this));
        }//for loop
    }

    /**
     * Priced overload: both lists are handed to the adapter and then into each fragment's
     * arguments.
     */
    private void setupFragmentsAndTabs(final List<Product> storeItems, final List<ProductVariant> productVariantList) {
        final ActionBar actionBar = getActionBar();
        // Specify that tabs should be displayed in the action bar.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Create the adapter that will return a fragment for each of the two
        // primary sections of the app.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), storeItems, productVariantList);

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected : " + position);
                actionBar.setSelectedNavigationItem(position);
            }
        });

        // For each of the sections in the app, add a tab to the action bar.
        actionBar.removeAllTabs();
        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(
                    actionBar.newTab()
                            .setText(mSectionsPagerAdapter.getPageTitle(i).toString())
                            .setTabListener(this));
        }//for loop
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Collects products for one taxon off the main thread, then prices them if online. Otherwise
     * it shows them without prices.
     */
    private void loadAllProductByTaxonId(final int taxonId) {
        BaseAsyncTask<Void, Void, List<Product>> asyncTask = new BaseAsyncTask<Void, Void, List<Product>>() {

            // Collects the products that contain the given taxon.
            @Override
            protected List<Product> doInBackground(Void... params) {
                SQLiteDatabaseHandler handler = new SQLiteDatabaseHandler(BirdsGuideStoreActivity.this);
                // Each taxa row refers to a product through getSubId. For example, rows with sub
                // ids 3, 3 and 7, when the map holds only product 3, give the list [p3, p3].
                // Repeats are kept, and unknown ids are dropped.
                List<Taxa> allTaxa = handler.getAllTaxaByTaxonID(taxonId);
                Map<Integer, Product> allSubs = handler.getAllProductsMap();
                List<Product> filterdSubs = new ArrayList<>();
                for (Taxa taxa : allTaxa) {
                    if (taxa != null) {
                        Product sub = allSubs.get(taxa.getSubId());
                        if (sub != null) {
                            filterdSubs.add(sub);
                        }
                    }

                }
                return filterdSubs;
            }

            @Override
            protected void onPostExecute(List<Product> subscriptions) {
                // Connectivity is checked after the database read. Online the list goes to
                // getPrices; offline the tabs are built at once from products alone.
                if (NetworkConnUtil.isConnectedToInternet(BirdsGuideStoreActivity.this)) {
                    getPrices(subscriptions);
                } else {
                    progressBar.setVisibility(View.GONE);
                    setupFragmentsAndTabs(subscriptions);
                }

            }

        };
        asyncTask.executeTask();
    }

    /**
     * Used for logged-out users, and as the fallback when the server returns an empty list of the
     * user's products.
     */
    private void loadAllProducts() {

        BaseAsyncTask<Void, Void, List<Product>> asyncTask = new BaseAsyncTask<Void, Void, List<Product>>() {

            @Override
            protected List<Product> doInBackground(Void... params) {
                SQLiteDatabaseHandler handler = new SQLiteDatabaseHandler(BirdsGuideStoreActivity.this);

                List<Product> allSubs = handler.getAllProducts();

                return allSubs;

            }

            @Override
            protected void onPostExecute(List<Product> subscriptions) {
                Log.d(TAG, "ALL SUBS SIZE  ***" + subscriptions.size());
                long endTime = System.currentTimeMillis();
                long diffTime = endTime - allStartTime;
                Log.d(TAG, "Elapsed Time ====>" + diffTime);
                // startTime is set only on the logged-in path, so this figure is meaningful only
                // when this load is the fallback from loadUsersProducts.
                long differenceTime = endTime - startTime;
                Log.d(TAG, "Time to get user subscription====>" + differenceTime);
                getPrices(subscriptions);
            }

        };
        asyncTask.executeTask();
    }

    /**
     * Offline, all local products are used. Online, the server list decides. A non-empty array is
     * matched against the database, while a null or empty one falls back to loadAllProducts.
     */
    private void loadUsersProducts() {
        if (!NetworkConnUtil.isConnectedToInternet(this)) {
            getAsyncUsersProductsWithNoJson.executeTask();

        } else {
            Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {

                @Override
                public void onResponse(JSONArray jsonArray) {
                    // An empty array means the user has nothing on record, so the whole catalogue
                    // is shown instead.
                    if (jsonArray != null && jsonArray.length() > 0) {
                        getAsyncUsersProducts.executeTask(jsonArray);
                    } else {
                        loadAllProducts();
                    }

                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Log.d(TAG, "Error = " + volleyError);

                    // On a network error only the progress bar is hidden, and no tabs are built.
                    progressBar.setVisibility(View.GONE);
                }
            };

            BirdsEyeNetworkClient.getUsersProductsList(successListener, errorListener);
        }

    }

    /**
     * Turns the server's JSON array into a string-to-string map and asks the database for the
     * matching content-package products. A JSONException yields null.
     */
    BaseAsyncTask<JSONArray, Void, List<Product>> getAsyncUsersProducts = new BaseAsyncTask<JSONArray, Void, List<Product>>() {
        @Override
        protected List<Product> doInBackground(JSONArray... params) {
            JSONArray sArray = params[0];
            Map<String, String> usersSubsMap = null;
            if (sArray != null) {
                try {
                    usersSubsMap = JSONUtil.getUsersSubsFromJSONArray(sArray);
                    SQLiteDatabaseHandler dbHandler = new SQLiteDatabaseHandler(BirdsGuideStoreActivity.this);
                    List<Product> subscriptionList = dbHandler.getUsersFilteredContentPackageProducts(usersSubsMap);
                    return subscriptionList;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return null;
        }

        @Override
        protected void onPostExecute(List<Product> subscriptions) {
            // A null result from a parse failure stops the flow here, so no prices are fetched and
            // no tabs appear.
            if (subscriptions != null) {

                long endTime = System.currentTimeMillis();
                long diffTime = endTime - startTime;
                Log.d(TAG, "Elapsed Time ====>" + diffTime);
                getPrices(subscriptions);
            }


        }
    };


    /**
     * Offline branch of loadUsersProducts: it reads every local product, since the user's own list
     * cannot be fetched.
     */
    BaseAsyncTask<Void, Void, List<Product>> getAsyncUsersProductsWithNoJson = new BaseAsyncTask<Void, Void, List<Product>>() {
        @Override
        protected List<Product> doInBackground(Void... params) {

            SQLiteDatabaseHandler dbHandler = new SQLiteDatabaseHandler(BirdsGuideStoreActivity.this);
            List<Product> subscriptionList = dbHandler.getAllProducts();
            return subscriptionList;
        }


        @Override
        protected void onPostExecute(List<Product> subscriptions) {
            if (subscriptions != null) {

                // Connectivity is checked again because it may have returned while the database
                // was being read. If so, prices are fetched as usual.
                if (NetworkConnUtil.isConnectedToInternet(BirdsGuideStoreActivity.this)) {
                    getPrices(subscriptions);
                } else {
                    setupFragmentsAndTabs(subscriptions);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    };

    //get google iab purchase price

    List<String> productIAPIds = null;

    /**
     * Builds a variant-id map for the given products and requests prices for all its ids. When
     * billing answers, the listener sets each found variant's price. It then saves the priced
     * variants and builds the tabs. subscriptionList and productVariantMapById are captured by the
     * listener for later use.
     */
    private void getPrices(final List<Product> subscriptionList) {
        handler = new SQLiteDatabaseHandler(BirdsGuideStoreActivity.this);
        // This map is used here only for its logged size.
        Map<Integer, List<String>> productVariantMap = handler.getProductVariant(subscriptionList);
        final Map<String, ProductVariant> productVariantMapById = handler.getProductVariantMap(subscriptionList);
        Log.d(TAG, "Product Variant Map size****" + productVariantMap.size());


        IabHelper.QueryInventoryFinishedListener mGotInventoryListener
                = new IabHelper.QueryInventoryFinishedListener() {


            @Override
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {

                // A failed inventory query hides the progress bar and returns without building any
                // tabs.
                if (result.isFailure()) {
                    Log.d(TAG, "Failed Result returned");
                    int responseCode = result.getResponse();
                    Log.d(TAG, "responseCode : " + responseCode);
                    String responseMsg = result.getMessage();
                    Log.d(TAG, "message : " + responseMsg);
                    progressBar.setVisibility(View.GONE);
                    return;
                } else {

                    // subscription List
                    List<ProductVariant> productVariantList = new ArrayList<>();
                    // The listener reads the productIAPIds field, not a local copy, so it sees the
                    // ids set by the most recent getPrices call.
                    for (String productId : productIAPIds) {
                        SkuDetails skuDetails = inventory.getSkuDetails(productId);

                        if (inventory.hasDetails(productId)) {

                            Log.i(TAG, "Product [" + productId + "] [ " + skuDetails + " ]");
                        } else {
                            Log.w(TAG, "Missing Product [" + productId + "]");

                        }

                        // Purchase state is only logged here. Every variant that has details is
                        // priced and listed whether bought or not.
                        boolean isPurchased = inventory.hasPurchase(productId);
                        if (!isPurchased) {
                            Log.d(TAG, "Product Cancelled or Not Purchase: " + productId);

                        }


                        // Only ids with details get a price and enter the list. For ids A and B
                        // where only A has details, the list is [A] with A's price.
                        if (skuDetails != null) {

                            double product_amt_price = skuDetails.getPriceAmount();
                            // The ids come from this map's key set, so each lookup finds the entry
                            // that produced the id.
                            ProductVariant variant = productVariantMapById.get(productId);
                            // setPrice changes the variant object held in the map, which is the
                            // same object added to the list.
                            variant.setPrice(product_amt_price);
                            productVariantList.add(variant);

                        }

                    }

                    // Prices are written to the database in the background while the tabs are
                    // built from the same list.
                    insertProductVariantsAsync.executeTask(productVariantList);
                    setupFragmentsAndTabs(subscriptionList, productVariantList);
                    progressBar.setVisibility(View.GONE);

                }
            }
        };

        // The ids must be set before queryForPrice, because the listener iterates over this field.
        productIAPIds = new ArrayList<>(productVariantMapById.keySet());
        Log.d(TAG, "Product API Ids" + productIAPIds.size());
        queryForPrice(productIAPIds, mGotInventoryListener);


    }


    /**
     * Writes the priced variants back through updateProductVariantsTable. Only the first argument
     * list is used.
     */
    private BaseAsyncTask<List<ProductVariant>, Void, Void> insertProductVariantsAsync = new BaseAsyncTask<List<ProductVariant>, Void, Void>() {
        @Override
        protected Void doInBackground(List<ProductVariant>... params) {

            SQLiteDatabaseHandler dbHandler = new SQLiteDatabaseHandler(BirdsGuideStoreActivity.this);
            if (params != null) {
                List<ProductVariant> productVariantList = params[0];
                dbHandler.updateProductVariantsTable(productVariantList);
            }
            return null;
        }


    };


    /**
     * Moves the pager to the tapped tab's position. Combined with the page-change listener, the
     * two stay matched.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * Serves two fixed pages. Each gets a fresh fragment carrying both lists under the same
     * argument keys.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        private List<Product> storeItems;
        private List<ProductVariant> productVariantList;

        public SectionsPagerAdapter(FragmentManager fm, final List<Product> storeItems) {
            super(fm);
            this.storeItems = storeItems;
        }

        public SectionsPagerAdapter(FragmentManager fm, final List<Product> storeItems, List<ProductVariant> productVariants) {
            super(fm);
            this.storeItems = storeItems;
            this.productVariantList = productVariants;
        }

        /**
         * Positions 0 and 1 map to the all-items and purchased-items fragments. Any other position
         * returns null, but getCount never asks for one.
         */
        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            Bundle bundle = new Bundle();
            // The casts need the lists to be ArrayList instances at run time. The variant entry is
            // null when the one-list constructor was used.
            bundle.putParcelableArrayList("all_store_items", (ArrayList<Product>) storeItems);
            bundle.putParcelableArrayList("store_product_variants", (ArrayList<ProductVariant>) productVariantList);

            switch (position) {
                case 0:
                    fragment = new AllStoreItemsFragment();
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    fragment = new PurchasedStoreItemsFragment();
                    fragment.setArguments(bundle);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The "null" text is returned only for positions outside 0 and 1.
            String title = "null";
            switch (position) {
                case 0:
                    title = getString(R.string.all);
                    break;
                case 1:
                    title = getString(R.string.purchased);
                    break;
            }
            return title;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        int id = item.getItemId();
        // The up arrow finishes this activity rather than starting a parent one.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

}
