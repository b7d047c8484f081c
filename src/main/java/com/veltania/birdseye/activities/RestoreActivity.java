/*
 * Restores purchases once billing setup reports back through iabReady, by querying the inventory
 * without asking for SKU details. Every owned purchase is sent to the server with addUserProduct,
 * and mPendingPurchases counts the replies still outstanding. Success and error replies both pass
 * through onPurchaseReported, so only the last reply of either kind triggers the product refresh
 * and the final message. mRestoredSkus gathers the SKUs the server accepted and chooses between
 * the done and failed messages. showStatus hides the progress bar on every outcome, including an
 * inventory failure and an empty inventory.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.iab.IabHelper;
import com.veltania.birdseye.iab.IabResult;
import com.veltania.birdseye.iab.Inventory;
import com.veltania.birdseye.iab.Purchase;
import com.veltania.birdseye.model.ProductVariant;
import com.veltania.birdseye.util.BirdsEyeCountDownLatch;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Restores purchases: every purchase the billing service reports as owned is sent to the server
 * again, the user's products are then refreshed, and the screen says what was restored. Settings
 * only opens it for a signed-in user.
 */
public class RestoreActivity extends PurchaseItemActivity {
    private static final String TAG = "RestoreActivity";
    private TextView mStatusText;
    /**
     * Visible while the restore runs; every path that ends the restore hides it through
     * showStatus.
     */
    private ProgressBar progressBar;
    /**
     * Purchases still waiting for the server's reply.
     */
    private int mPendingPurchases;
    /**
     * SKUs the server accepted, in reply order. If it is still empty when the counter reaches
     * zero, every report failed.
     */
    private List<String> mRestoredSkus = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_restore);
        mStatusText = (TextView) findViewById(R.id.restore_status_text);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.restore_purchase));
            actionBar.setDisplayHomeAsUpEnabled(true);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void iabReady(Boolean success) {
        if (success) {
            // Owned purchases come back with every inventory query, so no SKU details are asked for.
            queryForPrice(new ArrayList<String>(), mGotInventoryListener);
        } else {
            // Without billing no restore is tried, and the progress bar is left as the layout
            // shows it.
            ErrorUtil.showErrorDialog(this, R.string.error_no_iab_available_title, R.string.error_no_iab_available_msg, true);
        }
    }

    /**
     * Called when the inventory query started in iabReady ends, with either a failure or the owned
     * purchases.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // A failed query sends nothing and ends with the failed message.
            if (result.isFailure()) {
                Log.d(TAG, "Inventory query failed: " + result.getMessage());
                showStatus(getString(R.string.restore_failed));
                return;
            }

            List<Purchase> purchases = inventory.getAllPurchases();
            // An empty inventory ends here, so the counter is never set to zero and
            // onPurchaseReported is never reached.
            if (purchases.isEmpty()) {
                showStatus(getString(R.string.restore_nothing));
                return;
            }

            // Each purchase is reported with its variant's stored price, as a new purchase is.
            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(RestoreActivity.this);
            Map<String, ProductVariant> productVariantMap = db.getProductVariantMap(db.getAllProducts());
            // Set to the full count before any request is sent, so an early reply cannot bring it
            // to zero while requests are still being queued. For example, 3 purchases give 3, and
            // only the third reply triggers the finish.
            mPendingPurchases = purchases.size();
            for (final Purchase purchase : purchases) {
                ProductVariant variant = productVariantMap.get(purchase.getSku());
                // A SKU with no stored variant is still reported, with a price of 0.
                float price = variant != null ? (float) variant.getPrice() : 0;

                Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Each listener captures its own final purchase, so the SKU recorded
                        // matches the request that succeeded.
                        mRestoredSkus.add(purchase.getSku());
                        onPurchaseReported();
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "Failed to restore " + purchase.getSku() + ": " + error);
                        // Errors count as replies too, so the counter still reaches zero; the
                        // failed SKU is simply not added to mRestoredSkus.
                        onPurchaseReported();
                    }
                };

                BirdsEyeNetworkClient.addUserProduct(successListener, errorListener, purchase, price);
            }
        }
    };

    /**
     * After the last reply, refreshes the user's products into the database in the background and
     * shows the outcome.
     */
    private void onPurchaseReported() {
        mPendingPurchases--;
        if (mPendingPurchases == 0) {
            // Nothing waits on this latch; the refresh only has to finish in its own time.
            Utility.updateUsersProductsData(new BirdsEyeCountDownLatch(1), BirdsEyeSharedPrefsHelper.getAppLanguage(this));
            if (mRestoredSkus.isEmpty()) {
                showStatus(getString(R.string.restore_failed));
            } else {
                // The accepted SKUs are joined with commas, for example "sku_a, sku_b", and put
                // into the done message.
                showStatus(getString(R.string.restore_done, TextUtils.join(", ", mRestoredSkus)));
            }
        }
    }

    private void showStatus(String status) {
        // Hiding the bar here covers the failure, the nothing-owned case and the final outcome
        // alike.
        progressBar.setVisibility(View.GONE);
        mStatusText.setText(status);
    }
}
