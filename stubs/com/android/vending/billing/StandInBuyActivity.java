// Stand-in for the Play Store's purchase screen, opened through the BUY_INTENT that
// StandInBillingService hands out. The user never pays here: it finishes at once with
// RESULT_CANCELED and RESPONSE_CODE 1 (user cancelled), as the store does when a purchase is
// abandoned.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class StandInBuyActivity extends Activity {

    private static final String TAG = "StandInBuyActivity";

    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Purchase of " + getIntent().getStringExtra("ITEM_ID") + " not paid");
        Intent data = new Intent();
        data.putExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_USER_CANCELED);
        setResult(RESULT_CANCELED, data);
        finish();
    }
}
