/*
 * Shows a store item's intro text in a web view and lets the user buy or download that item from
 * one action-bar item. onCreate reads the Product from the "store_item" extra and loads its
 * variants from the local database. onCreateOptionsMenu uses the product and its variants to label
 * the action item, and selecting the item runs purchaseOrDownload. A purchased item opens a
 * download dialog. Otherwise a signed-in user either buys the only variant directly or picks one
 * in a dialog, and the chosen price is kept in productPrice until the billing callback sends the
 * purchase to the server through addUserProduct.
 */
package com.veltania.birdseye.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.fragments.DownloadDialogFragment;
import com.veltania.birdseye.fragments.PurchaseDialogFragment;
import com.veltania.birdseye.helper.ActivitiesHelper;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.OnDialogResultListener;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.iab.IabHelper;
import com.veltania.birdseye.iab.IabResult;
import com.veltania.birdseye.iab.Purchase;
import com.veltania.birdseye.model.Product;
import com.veltania.birdseye.model.ProductVariant;

import java.util.ArrayList;
import java.util.List;

/**
 * launchPurchaseFlow comes from PurchaseItemActivity, and PURCHASE_REQ_CODE comes from the
 * BirdsEyeConstants interface.
 */
public class IntroTextActivity extends PurchaseItemActivity implements
        BirdsEyeConstants {
    private static final String TAG = "IntroTextActivity";
    /**
     * Parcelled product from the launching intent, or null when the extra is absent. The menu
     * label, the purchase path and the download dialog all read it.
     */
    Product subscription = null;
    private SQLiteDatabaseHandler handler;
    /**
     * Variants stored locally under the product's primary key. Its size decides the path: exactly
     * one variant is bought directly, any other count goes through the picker dialog.
     */
    private List<ProductVariant> productVariant;
    /**
     * Price of the variant being bought, kept as a string. It is set just before each
     * launchPurchaseFlow call and read only when that purchase succeeds, so it must be assigned
     * before the flow starts.
     */
    private String productPrice;
    /**
     * Holds the SKU of the last purchase that the billing callback reported as successful.
     */
    private String productId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getActionBar().setDisplayHomeAsUpEnabled(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_text);
        WebView webView = (WebView) findViewById(R.id.webview_intro_text);
        subscription = getIntent().getParcelableExtra("store_item");
        // The web view is loaded only when a product arrived and its intro text is non-empty.
        // Otherwise it stays blank.
        if (subscription != null
                && !TextUtils.isEmpty(subscription.getIntroText())) {
            // The product's intro text fills the format specifier in the intro_text string
            // resource, and the result is treated as HTML.
            String introText = String.format(
                    getResources().getString(R.string.intro_text),
                    subscription.getIntroText());
            // With null base and history URLs, the HTML is loaded as plain data with UTF-8
            // encoding, so relative links have nothing to resolve against.
            webView.loadDataWithBaseURL(null, introText, "text/html",
                    "utf-8", null);
        }

        handler = new SQLiteDatabaseHandler(this);
        // Reads the variants for this product from SQLite. They are read once here and reused by
        // the menu and purchase code.
        productVariant = handler.getProductVariant(subscription
                .getPrimaryKeyID());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.intro_text, menu);
        // Label precedence: a purchased item shows "download"; an unpurchased item with two or
        // more variants shows the price title; with zero or one variant the title from the menu
        // resource stays.
        if (subscription != null && subscription.isPurchased()) {
            MenuItem item2 = menu.findItem(R.id.action_purchase);
            item2.setTitle(getString(R.string.download));
        } else if (productVariant != null && productVariant.size() > 1) {
            MenuItem item = menu.findItem(R.id.action_purchase);
            item.setTitle(getString(R.string.price_title));

        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnFlag = false;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            returnFlag = true;
        } else if (id == R.id.action_purchase) {
            purchaseOrDownload();
        }
        return returnFlag ? true : super.onOptionsItemSelected(item);
    }

    /**
     * Billing callback passed to every launchPurchaseFlow call in this activity. Only a success
     * with a non-null Purchase goes on to the server.
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            int responseCode = result.getResponse();
            String message = result.getMessage();
            if (result.isFailure()) {

                Log.d(TAG, "Failed Result returned");
                Log.d(TAG, "responseCode : " + responseCode);
                Log.d(TAG, "message : " + message);
                // Response code 7 is the one failure with its own dialog, which uses the
                // already-owned message. Every other failure is only logged.
                switch (responseCode) {
                    case 7:
                        ErrorUtil.showErrorDialog(IntroTextActivity.this,
                                R.string.purchase_err_title,
                                R.string.purchase_err_already_owned_msg);
                        break;

                    default:
                        break;
                }

            } else if (result.isSuccess() && purchase != null) {
                Log.d(TAG, "Sku Found : " + purchase.getSku());
                Log.d(TAG, "Developer Payload : " + purchase.getDeveloperPayload());
                Log.d(TAG, "getOrderId : " + purchase.getOrderId());
                Log.d(TAG, "getPurchaseState : " + purchase.getPurchaseState());
                Log.d(TAG, "getPackageName : " + purchase.getPackageName());
                Log.d(TAG, "getPurchaseTime : " + purchase.getPurchaseTime());
                // The additional nearby birds count in preferences is reset to 0 before the
                // purchase is reported to the server.
                BirdsEyeSharedPrefsHelper.setAdditionalNearbyBirdsCount(
                        IntroTextActivity.this,0);

                productId = purchase.getSku();
                // Uses the price recorded before the flow was launched. Example: a variant priced
                // 4.99 was stored as "4.99" and is sent as 4.99f.
                addUserProduct(purchase, productPrice);
            }
        }
    };

    /**
     * Registers a completed purchase with the server through Volley. On success it shows the
     * purchase-status popup; on error it shows the Volley error and logs a failure event to the
     * server.
     */
    private void addUserProduct(Purchase purchase, String price) {
        Response.Listener<String> successResponse = new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.d(TAG, "Add subscriptions response = " + s);
                ErrorUtil.showPurchaseStatus(
                        IntroTextActivity.this,
                        R.string.purchase_success, R.string.purchase_popup, R.string.okay_pos_btn_text);
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d(TAG, "Add subscriptions error = " + volleyError);
                // The null check only protects the message and cause logging. The string
                // concatenations above and below simply print "null".
                if(volleyError !=null){
                    Log.d(TAG, "Add subscriptions error = " + volleyError.getMessage());
                    Log.d(TAG, "Add subscriptions error = " + volleyError.getCause());
                }
                BirdsEyeNetworkClient.presentVolleyError(TAG, IntroTextActivity
                                .this, volleyError
                );
                BirdsEyeNetworkClient.logEventToServer(
                        "Failed Adding User Product ["+volleyError+"]"
                );
            }
        };
        // Float.valueOf parses the price string, so price must be a decimal string such as "2.99".
        BirdsEyeNetworkClient.addUserProduct(successResponse, errorListener,
                purchase , Float.valueOf(price));
    }
    private void purchaseOrDownload() {
        // Owned items skip billing entirely: the product is handed to DownloadDialogFragment under
        // the "user_subscription" key.
        if (subscription.isPurchased()) {
            DownloadDialogFragment downloadDialogFragment = new
                    DownloadDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("user_subscription", subscription);
            downloadDialogFragment.setArguments(bundle);
            downloadDialogFragment.show(getFragmentManager(), "DIALOG_FRAGMENT");
        } else {
            // A null auth token means the user has not signed in. A register prompt carrying the
            // GUIDESTORE value is shown, and no purchase starts.
            if(BirdsEyeSharedPrefsHelper.getAuthToken(this) == null){
                ErrorUtil.showRegisterMessageDialog(
                        IntroTextActivity.this, getString(R.string
                                .authentication_purchase_popup_title), getString(R.string
                                .authentication_msg_purchase), getString(R.string
                                .authentication_pos_btn_text), getString(R.string
                                .authentication_neg_btn_text),
                        ActivitiesHelper.ActivitiesEnum.GUIDESTORE);
            }
            else {

                // With one variant there is no choice to make: its price is recorded and its IAP
                // id is purchased at once. Zero or several variants fall through to the picker
                // dialog.
                if (productVariant.size() == 1) {
                    productPrice = String.valueOf(productVariant.get(0).getPrice());
                    launchPurchaseFlow(IntroTextActivity.this,
                            productVariant.get(0).getIap_id(),
                            PURCHASE_REQ_CODE, mPurchaseFinishedListener);
                } else {
                    PurchaseDialogFragment dFragment = new PurchaseDialogFragment();
                    Bundle bundle = new Bundle();
                    // The cast requires the list from the database handler to be an ArrayList at
                    // runtime.
                    bundle.putParcelableArrayList("store_product_variants",
                            (ArrayList<ProductVariant>) productVariant);
                    dFragment.setArguments(bundle);
                    // Only the two-argument callback acts. It stores the picked price first, then
                    // launches the flow for the picked IAP id.
                    dFragment.registerResultListener(new OnDialogResultListener() {
                        @Override
                        public void onValueReceived(String iap_id) {
                            // not implemented
                        }

                        @Override
                        public void onValueReceived(String iap_id, String price) {
                            productPrice = price;
                            launchPurchaseFlow(IntroTextActivity
                                            .this, iap_id,
                                    PURCHASE_REQ_CODE,
                                    mPurchaseFinishedListener);
                        }

                        @Override
                        public void onFailed(String message) {
                            // not implemented
                        }
                    });
                    dFragment.show(getFragmentManager(), "purchase");
                    Log.d(TAG, "Purchase clicked");
                }
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Tracking is started here and stopped in onStop, matching the activity's visible
        // lifetime.
        AppTracking.flurryOnActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppTracking.flurryOnActivityStop(this);
    }
}
