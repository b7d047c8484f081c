/*
 * Shows the birds, and the counts of species, images, sounds and text, of the single store product
 * passed in the launching intent under "store_item", and lets the user buy or download that
 * product. onCreate picks a loading path. For a logged-in user it fetches the user's products from
 * the server, uses locally purchased products when offline, and falls back to loading without user
 * packages on a network error. A user who is not logged in also gets the load without user
 * packages. Every path runs prepareAdaptersData in a background task, which fills the shared
 * fields birds, contentsMap, totals and mOwnedTaxonIds, and then calls updateAdapter on the main
 * thread. The purchase menu action goes through purchaseOrDownload, and the purchase listener
 * reports a successful purchase to the server.
 */
package com.veltania.birdseye.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.adapters.BirdsListAdapter;
import com.veltania.birdseye.fragments.DownloadDialogFragment;
import com.veltania.birdseye.fragments.PurchaseDialogFragment;
import com.veltania.birdseye.helper.ActivitiesHelper;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeApplication;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.JSONUtil;
import com.veltania.birdseye.helper.NetworkConnUtil;
import com.veltania.birdseye.helper.OnDialogResultListener;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.iab.IabHelper;
import com.veltania.birdseye.iab.IabResult;
import com.veltania.birdseye.iab.Purchase;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.Content;
import com.veltania.birdseye.model.Product;
import com.veltania.birdseye.model.ProductVariant;
import com.veltania.birdseye.model.Total;
import com.veltania.birdseye.util.BaseAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The parent class supplies launchPurchaseFlow, used in purchaseOrDownload, and the activity is
 * its own row-click listener, registered at the end of onCreate.
 */
public class BirdsListActivity extends PurchaseItemActivity implements BirdsEyeConstants,
        AdapterView.OnItemClickListener {
    // Debugging
    private static final String TAG = "BirdsListActivity";

    /**
     * Shown only while the list's first visible row is row 0, and hidden as soon as the user
     * scrolls past it.
     */
    private LinearLayout layoutBottomMessage;

    private BirdsListAdapter adapter;
    private ListView lvBirds;

    private TextView tvSpeciesVal, tvImagesVal, tvSoundsVal, tvTextVal;
    /**
     * These four fields are written by prepareAdaptersData inside a background task and read
     * afterwards by updateAdapter and onItemClick, so they stay null until the first load
     * finishes.
     */
    private List<Bird> birds;
    private Map<Integer, List<Content>> contentsMap;
    private List<Total> totals;
    /**
     * Taxon ids from the user's product birds; onItemClick opens the detail screen only for ids in
     * this set.
     */
    private Set<Integer> mOwnedTaxonIds;

    /**
     * The product from the "store_item" extra; its isPurchased flag decides the menu title and
     * whether the action downloads or purchases.
     */
    private Product subscription;
    /**
     * Variants read from the local database by the product's primary key; exactly one variant
     * allows a direct purchase, while any other count opens a picker dialog.
     */
    private List<ProductVariant> productVariant;
    /**
     * Set just before a purchase flow is launched, so the finished listener can report the price
     * that was chosen.
     */
    private String productPrice;
    private ProgressBar progressBar;

    private SQLiteDatabaseHandler handler;

    /**
     * A failed purchase is only logged. A success with a non-null Purchase resets a stored counter
     * and then registers the purchase on the server.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            int responseCode = result.getResponse();
            String message = result.getMessage();

            if (result.isFailure()) {
                //Handle the unsuccessful purchase here
                Log.d(TAG, "Failed Result");
                Log.d(TAG, "responseCode : " + responseCode);
                Log.d(TAG, "message : " + message);
            } else if (result.isSuccess() && purchase != null) {
                //successful purchase
                Log.d(TAG, "Sent Sku ID   : " + subscription.getId());
                Log.d(TAG, "Sku  Found: " + purchase.getSku());
                Log.d(TAG, "Developer Payload : " + purchase.getDeveloperPayload());
                Log.d(TAG, "getOrderId : " + purchase.getOrderId());
                Log.d(TAG, "getPurchaseState : " + purchase.getPurchaseState());
                Log.d(TAG, "getPackageName : " + purchase.getPackageName());
                Log.d(TAG, "getPurchaseTime : " + purchase.getPurchaseTime());

                //Reset Shared Preference value only when Purchase is success
                BirdsEyeSharedPrefsHelper.setAdditionalNearbyBirdsCount(
                        BirdsListActivity.this, 0);

                // Call api to add product for user in server.
                addUserProduct(purchase, productPrice);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_birds_list);
        initView();

        // Both the auth token and the user id must be non-null to take the logged-in path; if
        // either is missing, the list loads without user packages.
        if (BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication()) != null
                && BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication()) != null) {
            // IF USER IS LOGGED IN
            getUsersProducts();
        } else {
            loadAsyncAllSubsBirdsToAdapter();
        }

        // The loading tasks started above read the product from the intent themselves, so they do
        // not depend on this field being set first.
        subscription = getIntent().getParcelableExtra("store_item");
        Log.d(TAG, " FROM BIRD GUIDE STORE: " + subscription.isPurchased());
        handler = new SQLiteDatabaseHandler(this);
        // Loaded here so that the menu title and purchaseOrDownload can check how many variants
        // exist.
        productVariant = handler.getProductVariant(subscription.getPrimaryKeyID());

        lvBirds.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is 0 only when the top row is at least partly visible, so the
                // bottom message appears only at the top of the list.
                if (firstVisibleItem == 0) {
                    layoutBottomMessage.setVisibility(View.VISIBLE);
                } else {
                    layoutBottomMessage.setVisibility(View.INVISIBLE);
                }
            }
        });

        lvBirds.setOnItemClickListener(this);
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

    private void initView() {
        lvBirds = (ListView) findViewById(R.id.list_view_birds_list);

        tvImagesVal = (TextView) findViewById(R.id.tv_images_val);
        tvSoundsVal = (TextView) findViewById(R.id.tv_sounds_val);
        tvSpeciesVal = (TextView) findViewById(R.id.tv_species_val);
        tvTextVal = (TextView) findViewById(R.id.tv_text_val);

        layoutBottomMessage = (LinearLayout) findViewById(R.id.layout_bottom_msg);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

    }

    /**
     * Runs inside doInBackground of all three loading tasks. It reads the product again from the
     * intent and runs four database queries keyed by the product's primary key, filling the shared
     * fields that updateAdapter reads.
     */
    private void prepareAdaptersData() {
        Product subscription = getIntent().getParcelableExtra("store_item");

        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(BirdsListActivity.this);
        birds = db.getTaxaListBirdsByProductPrimaryKeyID(subscription.getPrimaryKeyID());
        contentsMap = db.getContentsMapForTaxa(subscription.getPrimaryKeyID());
        totals = db.getTotalsByProductPrimaryKeyID(subscription.getPrimaryKeyID());
        mOwnedTaxonIds = db.getTaxonIdsForUserProductBirds();

        // ORDER BIRD LIST BY BIRD CATEGORY ORDER
        if (birds != null) {
            // Sorts in place, ascending by the natural ordering of getOrder, so birds that share
            // an order value end up next to each other.
            Collections.sort(birds, new Comparator<Bird>() {
                public int compare(Bird b1, Bird b2) {
                    return b1.getOrder().compareTo(b2.getOrder());
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_birds_list, menu);
        // Purchased products show a download title, and unpurchased products with more than one
        // variant show a price title; otherwise the title from the menu resource stays.
        if (subscription != null && subscription.isPurchased()) {
            //Show "Download" menu button
            menu.findItem(R.id.action_purchase).setTitle(getString(R.string.download));
        } else if (productVariant != null && productVariant.size() > 1) {
            //Show "Price" menu button
            menu.findItem(R.id.action_purchase).setTitle(getString(R.string.price_title));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_purchase) {
            purchaseOrDownload();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Registers the purchase with the server. Success shows a purchase-status popup; failure shows
     * the Volley error and logs it to the server together with the error text.
     */
    private void addUserProduct(Purchase purchase, String purchasePrice) {

        Response.Listener<String> successResponse = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Add subscriptions response = " + response);

                // Display Popup Incase of Success.
                ErrorUtil.showPurchaseStatus(BirdsListActivity.this, R.string.purchase_success,
                        R.string.purchase_popup, R.string.okay_pos_btn_text);

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "Add subscriptions error = " + volleyError);
                if (volleyError != null) {
                    Log.d(TAG, "Add subscriptions error = " + volleyError.getMessage());
                    Log.d(TAG, "Add subscriptions error = " + volleyError.getCause());
                }
                BirdsEyeNetworkClient.presentVolleyError(TAG, BirdsListActivity.this, volleyError);
                BirdsEyeNetworkClient.logEventToServer("Failed Adding User Product [" + volleyError + "]");
            }
        };
        // The price string is parsed as a float, so a stored "4.99" is sent as 4.99f.
        BirdsEyeNetworkClient.addUserProduct(successResponse, errorListener, purchase,
                Float.valueOf(purchasePrice));
    }

    /**
     * To update the adapter with the content packages and the totals. Content Packages
     * are filtered from User Product Information if User Is Logged In, otherwise null is passed.
     *
     * @param subs the user's content packages, or null
     */
    private void updateAdapter(List<Product> subs) {
        // Both branches build the same adapter and differ only in passing the user's packages or
        // null when there are none.
        if (subs != null) {
            adapter = new BirdsListAdapter(BirdsListActivity.this, birds, contentsMap, subs,
                    mOwnedTaxonIds);
        }else{
            adapter = new BirdsListAdapter(BirdsListActivity.this, birds, contentsMap, null,
                    mOwnedTaxonIds);
        }

        // The species count is written only when at least one bird was loaded; otherwise the text
        // from the layout stays.
        if (birds.size() > 0) {
            tvSpeciesVal.setText("" + birds.size());
        }

        // Totals are matched by the type strings "photos", "sounds" and "text", and other types
        // are ignored. If a type appears twice, the later entry overwrites the earlier value.
        for (Total t : totals) {
            Log.d(TAG, "BIRDLIST:TOTAL SIZE" + totals.size());
            Log.d(TAG, "TOTAL TYPE" + t.getType());
            String type = t.getType();

            if (type.equals("photos")) {
                tvImagesVal.setText("" + t.getQty());
                Log.d(TAG, "PHOTO quantity" + t.getQty());
                tvImagesVal.setText(String.valueOf(t.getQty()));
            } else if (type.equals("sounds")) {
                Log.d(TAG, "SOUND quantity" + t.getQty());
                tvSoundsVal.setText("" + t.getQty());
            } else if (type.equals("text")) {
                tvTextVal.setText("" + t.getQty());
            }
        }
        // Setting the adapter and hiding the progress bar ends the loading state for every path
        // that reaches this method.
        lvBirds.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Gets all products information of the logged in user, to further filter out the
     * contents to list of Bird in Adapter.
     */
    private void getUsersProducts() {
        // When online, the server's JSON goes to the parsing task, and a request error falls back
        // to the load without user packages. When offline, purchased products from the local
        // database are used instead.
        Log.d(TAG,"getUsersProducts");
        Response.Listener<JSONArray> successListener = new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(TAG, "getUsersProducts -> onResponse");
                loadAsyncUsersSubsBirdsToAdapter(response);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Show the list without the user's content packages
                loadAsyncAllSubsBirdsToAdapter();
            }
        };

        if (NetworkConnUtil.isConnectedToInternet(this)) {
            BirdsEyeNetworkClient.getUsersProductsList(successListener, errorListener);
        } else {
            loadAsyncUsersSubsBirdsToAdapter();
        }
    }

    // Fetch the users content packages data.
    private void loadAsyncUsersSubsBirdsToAdapter(JSONArray response) {
        // Parses the server's product list on a background thread and keeps only the content
        // packages that belong to the user. With a null response nothing is prepared, null is
        // returned, and onPostExecute skips updateAdapter.
        BaseAsyncTask<JSONArray, Void, List<Product>> loadUsersBirds =
                new BaseAsyncTask<JSONArray, Void, List<Product>>() {
                    @Override
                    protected List<Product> doInBackground(JSONArray... params) {
                        JSONArray jsonArray = params[0];
                        List<Product> subsList = null;
                        if (jsonArray != null) {
                            Map<String, String> userSubsMap = null;
                            try {
                                // If parsing throws, userSubsMap stays null and is passed to the
                                // filter as is.
                                userSubsMap = JSONUtil.getUsersSubsFromJSONArray(jsonArray);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            SQLiteDatabaseHandler dbHandler = new SQLiteDatabaseHandler(
                                    BirdsListActivity.this);

                            // Called before the filter so the birds, contents, totals and owned
                            // taxa are ready when onPostExecute builds the adapter.
                            prepareAdaptersData();

                            subsList = dbHandler.getUsersFilteredContentPackageProducts(userSubsMap);
                        }
                        return subsList;
                    }

                    @Override
                    protected void onPostExecute(List<Product> subscriptions) {
                        if (subscriptions != null) {
                            updateAdapter(subscriptions);
                        }
                    }
                };
        loadUsersBirds.executeTask(response);
    }

    // Get the users content package information from the database
    private void loadAsyncUsersSubsBirdsToAdapter() {
        // The offline path treats every locally stored product flagged as purchased as the user's
        // package. It always returns a list, which may be empty, so updateAdapter always runs.
        BaseAsyncTask<Void, Void, List<Product>> loadUsersBirdsOffline =  new BaseAsyncTask<Void, Void, List<Product>>() {
            @Override
            protected List<Product> doInBackground(Void... params) {
                SQLiteDatabaseHandler dbHandler = new SQLiteDatabaseHandler(
                        BirdsListActivity.this);

                prepareAdaptersData();

                List<Product> subsList = dbHandler.getAllProducts();
                List<Product> usersSubsList = new ArrayList<Product>();
                for(Product subs : subsList){
                    if(subs.isPurchased()){
                        usersSubsList.add(subs);
                    }
                }
                return usersSubsList;
            }

            @Override
            protected void onPostExecute(List<Product> subscriptions) {
                if (subscriptions != null) {
                    updateAdapter(subscriptions);
                }
            }
        };
        loadUsersBirdsOffline.executeTask();
    }

    // Fetch the content package data from data base.
    private void loadAsyncAllSubsBirdsToAdapter() {
        // The load without user packages prepares the same shared data and builds the adapter with
        // null packages.
        BaseAsyncTask<Void, Void, Void> loadAllBirds = new BaseAsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                prepareAdaptersData();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                updateAdapter(null);
                super.onPostExecute(aVoid);
            }
        };
        loadAllBirds.executeTask();
    }

    /**
     * Starts the download if the product is purchased, otherwise the purchase flow.
     */
    private void purchaseOrDownload() {
        // A purchased product opens the download dialog with the product under
        // "user_subscription". Otherwise a purchase is started, but only when an auth token
        // exists.
        if (subscription.isPurchased()) {
            Toast.makeText(this, "Download started...", Toast.LENGTH_SHORT).show();
            DownloadDialogFragment downloadDialogFragment = new DownloadDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("user_subscription", subscription);
            downloadDialogFragment.setArguments(bundle);
            downloadDialogFragment.show(getFragmentManager(), "DIALOG_FRAGMENT");
        } else {

            // Validation to check whether the User is logged in.
            if (BirdsEyeSharedPrefsHelper.getAuthToken(BirdsListActivity.this) == null) {

                // Prepare the Dialog box with the two button option
                ErrorUtil.showRegisterMessageDialog(this, getString
                                (R.string.authentication_purchase_popup_title),
                        getString(R.string.authentication_msg_purchase),
                        getString(R.string.authentication_pos_btn_text), getString
                                (R.string.authentication_neg_btn_text),
                        ActivitiesHelper.ActivitiesEnum.GUIDESTORE);
            } else {
                AppTracking.flurryLogEvent("Purchase");
                // With exactly one variant, its price is stored and its in-app id is purchased
                // directly. Any other count, including zero, shows the variant picker.
                if (productVariant.size() == 1) {
                    productPrice = String.valueOf(productVariant.get(0).getPrice());
                    launchPurchaseFlow(BirdsListActivity.this,
                            productVariant.get(0).getIap_id(), PURCHASE_REQ_CODE,
                            mPurchaseFinishedListener);

                } else {
                    PurchaseDialogFragment dFragment = new PurchaseDialogFragment();
                    Bundle bundle = new Bundle();
                    // The variants reach the dialog under "store_product_variants". The dialog
                    // returns the chosen product id and price through the listener below.
                    bundle.putParcelableArrayList("store_product_variants",
                            (ArrayList) productVariant);
                    dFragment.setArguments(bundle);

                    OnDialogResultListener onDialogResultListener = new OnDialogResultListener() {
                        @Override
                        public void onValueReceived(String value) {
                        }

                        @Override
                        public void onValueReceived(String productId, String productPrice) {
                            // The price is stored before the purchase flow starts, so the finished
                            // listener reports the variant the user actually picked.
                            BirdsListActivity.this.productPrice = productPrice;
                            launchPurchaseFlow(BirdsListActivity.this, productId,
                                    PURCHASE_REQ_CODE, mPurchaseFinishedListener);
                        }

                        @Override
                        public void onFailed(String error) {
                        }
                    };
                    dFragment.registerResultListener(onDialogResultListener);
                    dFragment.show(this.getFragmentManager(), "purchase");
                    Log.d(TAG, "Purchase clicked");

                }

            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> itemParent, View view, int pos, long id) {
        // The detail screen opens only when the owned set is non-empty and contains this bird's
        // taxon id. A null or empty set, or an id that is not owned, sends the bird to the guide
        // store instead.
        Bird bird = (Bird) itemParent.getItemAtPosition(pos);
        if (mOwnedTaxonIds != null && mOwnedTaxonIds.size() > 0) {
            if (mOwnedTaxonIds.contains(bird.getTaxonId())) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("bird", bird);

                Intent intent = new Intent(this, BirdDetailsActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, BirdsGuideStoreActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("bird", bird);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else {
            Intent intent = new Intent(this, BirdsGuideStoreActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("bird", bird);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
