package com.veltania.birdseye.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.iab.IabHelper;
import com.veltania.birdseye.iab.IabResult;

import java.util.List;

/**
 * Base of the store screens. Sets up in-app billing when created and reports the outcome through
 * iabReady; subclasses then query prices and start purchases through it.
 */
public class PurchaseItemActivity extends FragmentActivity {

    private static final String TAG = "PurchaseItemActivity";

    static final int PURCHASE_REQ_CODE = 10001;

    private IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String base64EncodedPublicKey = BirdsEyeConstants.PUBKEY_PART_1 + BirdsEyeConstants.PUBKEY_PART_2
                + BirdsEyeConstants.PUBKEY_PART_3 + BirdsEyeConstants.PUBKEY_PART_4;
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Billing setup finished: " + result);
                iabReady(result.isSuccess());
            }
        });
    }

    /**
     * Called once billing setup has finished, with false if billing is unavailable.
     */
    protected void iabReady(Boolean success) {
    }

    /**
     * Queries the store for the details (prices) of the given SKUs and the user's purchases.
     */
    void queryForPrice(List<String> skus, IabHelper.QueryInventoryFinishedListener listener) {
        mHelper.queryInventoryAsync(skus, listener);
    }

    void launchPurchaseFlow(Activity act, String sku, int requestCode,
                            IabHelper.OnIabPurchaseFinishedListener listener) {
        mHelper.launchPurchaseFlow(act, sku, requestCode, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + ", " + resultCode + ")");
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHelper.dispose();
        mHelper = null;
    }
}
