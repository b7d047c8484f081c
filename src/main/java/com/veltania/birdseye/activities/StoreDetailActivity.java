/*
 * Shows one store product, received as the "store_item" extra, and handles buying or downloading
 * it. The screen shows the product's name, an HTML body built from its thumbnail, author and long
 * description, and buttons for its intro text, its bird list and its size or price.
 * purchaseOrDownload can be reached from the size button or from the action-bar purchase item. For
 * a purchased product it opens a download dialog. Otherwise it requires an auth token, reloads the
 * product's variants from SQLite and starts the inherited billing flow, either directly or after a
 * variant is picked in PurchaseDialogFragment. The chosen price is kept in productPrice, so a
 * successful purchase can be reported to the server with that price through addUserProduct.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.fragments.DownloadDialogFragment;
import com.veltania.birdseye.fragments.PurchaseDialogFragment;
import com.veltania.birdseye.helper.ActivitiesHelper;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.OnDialogResultListener;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.iab.IabHelper;
import com.veltania.birdseye.iab.IabResult;
import com.veltania.birdseye.iab.Inventory;
import com.veltania.birdseye.iab.Purchase;
import com.veltania.birdseye.iab.SkuDetails;
import com.veltania.birdseye.model.Product;
import com.veltania.birdseye.model.ProductVariant;

import java.util.ArrayList;
import java.util.List;

public class StoreDetailActivity extends PurchaseItemActivity {

    private static final String TAG = "StoreDetailActivity";

    /**
     * Read from the intent in onCreate and used right away for the variant lookup, so this screen
     * needs the "store_item" extra.
     */
    private Product subscription = null;
    private SQLiteDatabaseHandler handler;
    /**
     * Loaded in onCreate so that init and onCreateOptionsMenu can choose their labels, then loaded
     * again on each purchase attempt.
     */
    private List<ProductVariant> productVariant;

    private TextView tvPkgName;
    private WebView webViewContentBody;
    private Button btnIntroText;
    private Button btnSize;
    private Purchase mPurchasedProduct;
    /**
     * Set just before every launchPurchaseFlow call, so mPurchaseFinishedListener reports the
     * price of the variant actually bought.
     */
    private String productPrice;

    /**
     * Set to the purchased SKU; the inventory listener looks up prices only once this is non-null.
     */
    private String productId = null;
    private String TEMP_ITEM = "android.test.purchased";

    /**
     * A failed purchase only shows a dialog for response code 7; other failures are only logged. A
     * success with a non-null purchase resets the additional nearby-birds count to 0, records the
     * SKU and reports the purchase with productPrice.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            int responseCode = result.getResponse();
            String message = result.getMessage();
            String item = null;

            if (result.isFailure()) {
                Log.d(TAG, "Failed Result returned");

                Log.d(TAG, "responseCode : " + responseCode);
                Log.d(TAG, "message : " + message);

                switch (responseCode) {

                    case 7: // item already owned
                        ErrorUtil.showErrorDialog(StoreDetailActivity.this,
                                R.string.purchase_err_title,
                                R.string.purchase_err_already_owned_msg);
                        break;

                    default:
                        break;
                }
            } else if (result.isSuccess()) {
                if (purchase != null) {

                    item = purchase.getSku();
                    Log.d(TAG, "Sku Found : " + item);

                    Log.d(TAG, "Developer Payload : " + purchase.getDeveloperPayload());
                    Log.d(TAG, "getOrderId : " + purchase.getOrderId());
                    Log.d(TAG, "getPurchaseState : " + purchase.getPurchaseState());
                    Log.d(TAG, "getPackageName : " + purchase.getPackageName());
                    Log.d(TAG, "getPurchaseTime : " + purchase.getPurchaseTime());

                    BirdsEyeSharedPrefsHelper.setAdditionalNearbyBirdsCount(StoreDetailActivity.this, 0);
                    productId = purchase.getSku();

                    addUserProduct(purchase, productPrice);

                }
            }
        }
    };

    /**
     * On a successful inventory query, looks up the recorded SKU and reports the purchase with the
     * price text the store returns for it.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {

            if (result.isFailure()) {
                Log.d(TAG, "Failed Result returned");

                Log.d(TAG, "responseCode : " + result.getResponse());
                Log.d(TAG, "message : " + result.getMessage());
            } else if (productId != null) {

                SkuDetails skuDetails = inventory.getSkuDetails(productId);
                if (skuDetails != null) {
                    Log.d(TAG, "SKU IS NOT NULL");
                    Log.d(TAG, skuDetails.getPrice());
                    addUserProduct(mPurchasedProduct, skuDetails.getPrice());
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store_detail);

        subscription = getIntent().getParcelableExtra("store_item");
        handler = new SQLiteDatabaseHandler(this);
        // The variants are loaded before init, because init reads productVariant to label the size
        // button.
        productVariant = handler.getProductVariant(subscription.getPrimaryKeyID());

        init();

        tvPkgName.setText(subscription.getName());

        // The content_html resource is a format string that takes, in order, the thumbnail, the
        // author and the long description.
        String formattedHtmlString = String.format(
                getResources().getString(R.string.content_html),
                subscription.getThumbnail(),
                subscription.getAuthor(), subscription.getLongDesc());

        webViewContentBody.loadDataWithBaseURL(null, formattedHtmlString,
                "text/html", "UTF-8", null);


        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // If there are introtext, bind it
        if (!TextUtils.isEmpty(subscription.getIntroTitle())) {
            btnIntroText.setText(subscription.getIntroTitle());
        }

        // A purchased product's size button shows its size in readable byte units. Otherwise the
        // button keeps the label chosen in init or in the layout.
        if (subscription != null && subscription.isPurchased()) {
            // Calculate size
            if (subscription.getSize() != null) {
                String size = Utility.humanReadableByteCount(subscription.getSize());
                btnSize.setText(size);
            }
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    protected void onStart() {
        Log.d(TAG, "onStart()");
        super.onStart();

        AppTracking.flurryOnActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        AppTracking.flurryOnActivityStop(this);
    }

    private void init() {
        tvPkgName = (TextView) findViewById(R.id.tv_package_name);
        webViewContentBody = (WebView) findViewById(R.id.webview_content_body);
        btnIntroText = (Button) findViewById(R.id.btn_introtext);
        btnSize = (Button) findViewById(R.id.btn_size);

        // When there is more than one variant, the button shows the price title instead of the
        // layout's default label, since the price depends on the choice.
        if(productVariant != null && productVariant.size() > 1){
            btnSize.setText(getString(R.string.price_title));
        }
    }

    /**
     * Dispatches by view id. The intro and bird-list screens both get the product under the same
     * "store_item" key that this activity reads.
     */
    public void onButtonClicked(View view) {
        int viewId = view.getId();

        switch (viewId) {
            case R.id.btn_introtext:
                Intent introTextIntent = new Intent(this, IntroTextActivity.class);
                Bundle introTextBundle = new Bundle();
                introTextBundle.putParcelable("store_item", subscription);
                introTextIntent.putExtras(introTextBundle);
                this.startActivity(introTextIntent);
                break;

            case R.id.btn_bird_list:
                Intent birdListIntent = new Intent(this, BirdsListActivity.class);
                Bundle birdListBundle = new Bundle();
                birdListBundle.putParcelable("store_item", subscription);
                birdListIntent.putExtras(birdListBundle);
                this.startActivity(birdListIntent);
                break;

            case R.id.btn_size:
                purchaseOrDownload();
                Log.d(TAG, "Purchase ID = " + subscription.getId());
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "onCreateOptionsMenu()");
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_store_detail, menu);

        // Customize the actionbar purchase button
        MenuItem purchaseItem = menu.findItem(R.id.action_purchase);
        // Mirrors the size-button labelling: "download" once purchased, the price title when there
        // are several variants, and otherwise the menu resource's own title.
        if (subscription != null && subscription.isPurchased()) {
            purchaseItem.setTitle(getString(R.string.download));
        } else if (productVariant != null && productVariant.size() > 1 ){
            purchaseItem.setTitle(getString(R.string.price_title));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "onOptionsItemSelected()");

        boolean isItemHandled = true;
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Up navigation just finishes this screen.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.action_purchase) {
            purchaseOrDownload();
        } else {
            isItemHandled = super.onOptionsItemSelected(item);
        }

        return isItemHandled;
    }

    /**
     * Reports a completed purchase to the server. On success a purchase-status dialog is shown; on
     * failure the Volley error is shown to the user and a failure event, with the error text, is
     * logged to the server.
     */
    private void addUserProduct(Purchase purchase, String price){
        Response.Listener<String> successResponse = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Add subscriptions response = " + response);
                ErrorUtil.showPurchaseStatus(StoreDetailActivity.this,
                        R.string.purchase_success,
                        R.string.purchase_popup,
                        R.string.okay_pos_btn_text);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "Add subscriptions error = " + error);
                if (error != null) {
                    Log.d(TAG, "Add subscriptions error = " + error.getMessage());
                    Log.d(TAG, "Add subscriptions error = " + error.getCause());
                }

                BirdsEyeNetworkClient.presentVolleyError(TAG,
                        StoreDetailActivity.this,
                        error);

                // Log to server
                BirdsEyeNetworkClient.logEventToServer("Failed Adding User Product [" + error + "]");

            }
        };

        // The price must be decimal text; for example "4.99" becomes 4.99f. Text that is not a
        // number makes Float.valueOf throw before any request is sent.
        BirdsEyeNetworkClient.addUserProduct(successResponse, errorListener, purchase, Float.valueOf(price));
    }

    private void purchaseOrDownload() {
        if (subscription.isPurchased()) { // Download
            // Show dialog
            DownloadDialogFragment dFragment = new DownloadDialogFragment();
            Bundle params = new Bundle();
            params.putParcelable("user_subscription", subscription);
            dFragment.setArguments(params);
            dFragment.show(getFragmentManager(), "DIALOG_FRAGMENT");
        } else { // Purchase
            String authToken = BirdsEyeSharedPrefsHelper.getAuthToken(this);

            // Without a stored auth token, the user is asked to register, and the dialog is tied
            // to the guide-store destination instead of starting a purchase.
            if (authToken == null) {
                ErrorUtil.showRegisterMessageDialog(this,
                        getString(R.string.authentication_purchase_popup_title),
                        getString(R.string.authentication_msg_purchase),
                        getString(R.string.authentication_pos_btn_text),
                        getString(R.string.authentication_neg_btn_text),
                        ActivitiesHelper.ActivitiesEnum.GUIDESTORE);
            } else {
                AppTracking.flurryLogEvent("Purchase");

                // The variants are read again here so that the choice reflects the current
                // database rows, not the ones loaded in onCreate.
                productVariant=handler.getProductVariant(subscription.getPrimaryKeyID());

                // Exactly one variant goes straight to billing with that variant's price. Zero or
                // several variants open the picker dialog instead.
                if (productVariant.size() == 1) {
                    productPrice = String.valueOf(productVariant.get(0).getPrice());
                    launchPurchaseFlow(this, productVariant.get(0).getIap_id(), PURCHASE_REQ_CODE, mPurchaseFinishedListener);
                } else {
                    final PurchaseDialogFragment dFragment = new PurchaseDialogFragment();
                    Bundle params = new Bundle();
                    // The cast succeeds only if the handler actually returned an ArrayList.
                    params.putParcelableArrayList("store_product_variants", (ArrayList<ProductVariant>) productVariant);

                    dFragment.setArguments(params);
                    dFragment.registerResultListener(new OnDialogResultListener() {
                        @Override
                        public void onValueReceived(String message) {

                        }

                        @Override
                        public void onValueReceived(String iap_id, String price) {
                            // The price is stored before the flow starts, because
                            // mPurchaseFinishedListener reads productPrice when the purchase
                            // completes.
                            productPrice = price;
                            launchPurchaseFlow(StoreDetailActivity.this, iap_id, PURCHASE_REQ_CODE, mPurchaseFinishedListener);
                        }

                        @Override
                        public void onFailed(String text) {

                        }
                    });
                    dFragment.show(getFragmentManager(), "purchase");
                }
            }
        }
    }
}
