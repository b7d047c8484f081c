// Stand-in for the Play Store's in-app billing v3 service (there is no Play Store here). It answers
// as the store answers a user who has paid for nothing: billing is supported, SKU details come
// from prices.properties beside this class, no purchases are owned, and every purchase flow ends
// unpaid (StandInBuyActivity returns RESULT_CANCELED with RESPONSE_CODE 1). It signs nothing.
// Only a test can add an owned purchase, through recordPurchaseForTest.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Locale;
import java.util.Properties;

public class StandInBillingService extends Service {

    private static final String TAG = "StandInBillingService";

    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    // Purchases the store reports as owned, in the order they were recorded. Only tests add to
    // them.
    private static final ArrayList<String> sPurchaseSkus = new ArrayList<>();
    private static final ArrayList<String> sPurchaseData = new ArrayList<>();
    private static final ArrayList<String> sSignatures = new ArrayList<>();

    /**
     * Makes the store report this purchase as owned, with the given signature. The signature is
     * passed through unchanged; the app's own check decides whether it is valid.
     */
    public static synchronized void recordPurchaseForTest(String purchaseJson, String signature) {
        try {
            sPurchaseSkus.add(new JSONObject(purchaseJson).getString("productId"));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Purchase JSON without productId: " + purchaseJson, e);
        }
        sPurchaseData.add(purchaseJson);
        sSignatures.add(signature);
    }

    public static synchronized void clearPurchasesForTest() {
        sPurchaseSkus.clear();
        sPurchaseData.clear();
        sSignatures.clear();
    }

    private static synchronized boolean isOwned(String sku) {
        return sPurchaseSkus.contains(sku);
    }

    /**
     * Reads prices.properties from the class path, next to this class. Returns null if it cannot.
     */
    private static Properties loadPrices() {
        InputStream in = StandInBillingService.class.getResourceAsStream("prices.properties");
        if (in == null) {
            Log.e(TAG, "prices.properties is not on the class path");
            return null;
        }
        Properties prices = new Properties();
        try {
            prices.load(in);
            in.close();
        } catch (IOException e) {
            Log.e(TAG, "Cannot read prices.properties: " + e);
            return null;
        }
        return prices;
    }

    private final IInAppBillingService.Stub mBinder = new IInAppBillingService.Stub() {

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            // Every API version, package and item type gets 0 (OK) here, whereas the Play Store
            // answers 3 (billing unavailable) for an API version or item type it does not support.
            return BILLING_RESPONSE_RESULT_OK;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle response = new Bundle();
            Properties prices = loadPrices();
            if (prices == null) {
                response.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ERROR);
                return response;
            }

            ArrayList<String> details = new ArrayList<>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                // Each entry is "price micros,currency code,title".
                String entry = prices.getProperty(sku);
                if (entry == null) {
                    continue;
                }
                String[] parts = entry.split(",", 3);
                long micros = Long.parseLong(parts[0].trim());
                String currencyCode = parts[1].trim();
                String title = parts[2].trim();
                // The price string is always formatted in US conventions for the item's currency,
                // whatever the device locale, while the store formats it for the user's locale.
                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.US);
                format.setCurrency(Currency.getInstance(currencyCode));
                try {
                    JSONObject json = new JSONObject();
                    json.put("productId", sku);
                    json.put("type", type);
                    json.put("price", format.format(micros / 1000000.0));
                    json.put("price_amount_micros", micros);
                    json.put("price_currency_code", currencyCode);
                    json.put("title", title);
                    json.put("description", title);
                    details.add(json.toString());
                } catch (JSONException e) {
                    Log.e(TAG, "Cannot build details for " + sku + ": " + e);
                }
            }
            response.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            response.putStringArrayList("DETAILS_LIST", details);
            return response;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Bundle response = new Bundle();
            if (isOwned(sku)) {
                response.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
                return response;
            }
            Intent buy = new Intent(StandInBillingService.this, StandInBuyActivity.class);
            buy.putExtra("ITEM_ID", sku);
            response.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
            response.putParcelable("BUY_INTENT",
                    PendingIntent.getActivity(StandInBillingService.this, 0, buy, 0));
            return response;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle response = new Bundle();
            synchronized (StandInBillingService.class) {
                // Every recorded purchase is returned whatever the requested type, the
                // continuation token is ignored, and no INAPP_CONTINUATION_TOKEN is set, whereas
                // the store lists only purchases of the requested type and pages long lists.
                response.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
                response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(sPurchaseSkus));
                response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(sPurchaseData));
                response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(sSignatures));
            }
            return response;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind " + intent);
        return mBinder;
    }
}
