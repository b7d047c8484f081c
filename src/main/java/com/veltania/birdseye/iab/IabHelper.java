/*
 * Wraps the store's in-app billing service behind asynchronous entry points that must follow
 * setup. startSetup binds the service and stores it in mService only after the version check
 * passes; queryInventoryAsync and launchPurchaseFlow report billing unavailable while mService is
 * null. Inventory queries run off the main thread against a captured service reference and fill a
 * fresh Inventory, first with owned purchases and then with SKU details. A purchase flow stores
 * its request code and listener, and the host activity must pass its onActivityResult data to
 * handleActivityResult to complete it. dispose unbinds the service and silences later setup and
 * inventory callbacks.
 */
package com.veltania.birdseye.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.veltania.birdseye.util.BaseAsyncTask;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the store's in-app billing service (billing API version 3) for in-app items: setup,
 * inventory queries and the purchase flow. Every purchase the service reports is checked against
 * the app's public key; one whose signature fails gives a failed result.
 */
public class IabHelper {

    private static final String TAG = "IabHelper";

    // Billing API response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // IabHelper's own error codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;

    /**
     * Passed to every service call; setup fails unless the service supports this version for
     * in-app items.
     */
    private static final int API_VERSION = 3;
    /**
     * Only in-app items are queried and bought here; no other item type is used.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";
    // The service answers at most this many SKUs per getSkuDetails call.
    private static final int MAX_SKUS_PER_QUERY = 20;

    /**
     * The binding action and the target package together name the service that startSetup binds
     * to.
     */
    private static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    private static final String STORE_PACKAGE = "com.android.vending";

    // Keys of the bundles and intents the service returns
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    private static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    private final Context mContext;
    /**
     * Kept encoded and decoded again in verifyPurchase for each purchase checked.
     */
    private final String mSignatureBase64;
    /**
     * Null until setup succeeds, and null again after a disconnect or dispose; every public call
     * checks it first.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * Once true, setup and inventory results are dropped instead of delivered.
     */
    private boolean mDisposed = false;

    // The purchase flow waiting for its activity result
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * @param base64PublicKey the app's Base64-encoded X.509 RSA public key, used to check the
     *                        signature of every purchase
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is used so the helper does not keep an activity alive, and so
        // bindService and unbindService run on the same context however long the helper lives.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    /**
     * Binds to the store's billing service and checks that it supports in-app billing v3. The
     * listener is called once with the outcome.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // A dispose that came before the connection finished suppresses setup entirely,
                // and the listener is never called.
                if (mDisposed) {
                    return;
                }
                IInAppBillingService billingService = IInAppBillingService.Stub.asInterface(service);
                if (billingService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service returned no interface"));
                    return;
                }
                try {
                    int response = billingService.isBillingSupported(API_VERSION,
                            mContext.getPackageName(), ITEM_TYPE_INAPP);
                    // Any non-OK code, such as 3 for billing unavailable, is passed to the
                    // listener as it is.
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Billing v3 not supported"));
                        return;
                    }
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up billing"));
                    return;
                }
                // Stored only after the version check, so a bound but unsupported service still
                // leaves the helper not set up.
                mService = billingService;
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful"));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "Billing service disconnected");
                // Later calls then report billing unavailable until onServiceConnected runs again.
                mService = null;
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        // An explicit package makes the intent target the store's own service, and newer Android
        // versions reject implicit intents for binding.
        serviceIntent.setPackage(STORE_PACKAGE);
        // When bindService returns false, no connection callback will come. The failure is
        // reported here, and the connection is cleared so that dispose does not try to unbind it.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device"));
        }
    }

    /**
     * Unbinds from the billing service. No listener is called after this.
     */
    public void dispose() {
        // Set first, so a connection or query that finishes after this point sees the flag and
        // stays silent.
        mDisposed = true;
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
        // Clearing the listener makes a later handleActivityResult return false for a pending
        // purchase.
        mPurchaseListener = null;
    }

    /**
     * Queries, in the background, the user's owned in-app purchases and the details of the given
     * SKUs. The listener is called on the main thread.
     */
    public void queryInventoryAsync(final List<String> skus, final QueryInventoryFinishedListener listener) {
        if (mService == null) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing is not set up"), null);
            return;
        }
        // Captured here so that a disconnect or dispose that nulls mService during the background
        // run cannot change which service the task uses.
        final IInAppBillingService service = mService;
        new BaseAsyncTask<Void, Void, IabResult>() {
            // Each query fills its own Inventory, so concurrent queries do not mix their results.
            private final Inventory inventory = new Inventory();

            @Override
            protected IabResult doInBackground(Void... params) {
                try {
                    // Purchases are read first. A failure there skips the SKU detail calls, and
                    // its code becomes the result.
                    IabResult result = queryPurchases(service, inventory);
                    if (result.isFailure()) {
                        return result;
                    }
                    return querySkuDetails(service, skus, inventory);
                } catch (RemoteException e) {
                    return new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while querying inventory");
                } catch (JSONException e) {
                    return new IabResult(IABHELPER_BAD_RESPONSE, "Bad JSON in inventory: " + e.getMessage());
                }
            }

            @Override
            protected void onPostExecute(IabResult result) {
                Log.d(TAG, "Inventory query finished: " + result);
                // If dispose ran while the task was working, the result is dropped and the
                // listener is not called.
                if (!mDisposed) {
                    // The inventory is passed only on success, so a failure after some entries
                    // were added never reaches the listener as a partial inventory.
                    listener.onQueryInventoryFinished(result, result.isSuccess() ? inventory : null);
                }
            }
        }.executeTask();
    }

    private IabResult queryPurchases(IInAppBillingService service, Inventory inventory)
            throws RemoteException, JSONException {
        // A null token asks for the first page. Each response may carry a token for the next page,
        // and the loop ends when none is returned.
        String continuationToken = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(),
                    ITEM_TYPE_INAPP, continuationToken);
            int response = getResponseCode(owned);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Error getting purchases");
            }
            ArrayList<String> dataList = owned.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = owned.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            if (dataList == null || signatureList == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "Purchase lists missing from response");
            }
            // The data and signature lists are paired by index.
            for (int i = 0; i < dataList.size(); i++) {
                Purchase purchase = new Purchase(dataList.get(i), signatureList.get(i));
                // One bad signature fails the whole query, not just that purchase.
                if (!verifyPurchase(purchase)) {
                    Log.w(TAG, "Signature verification failed for " + purchase.getSku());
                    return new IabResult(IABHELPER_VERIFICATION_FAILED,
                            "Signature verification failed for " + purchase.getSku());
                }
                inventory.addPurchase(purchase);
            }
            continuationToken = owned.getString(INAPP_CONTINUATION_TOKEN);
        } while (continuationToken != null);
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchases queried");
    }

    private IabResult querySkuDetails(IInAppBillingService service, List<String> skus, Inventory inventory)
            throws RemoteException, JSONException {
        // SKUs are sent in chunks of at most 20: for 45 SKUs the ranges are 0 to 19, 20 to 39 and
        // 40 to 44, which makes three calls. An empty list makes no call and returns OK.
        for (int start = 0; start < skus.size(); start += MAX_SKUS_PER_QUERY) {
            Bundle query = new Bundle();
            // subList is a view of the caller's list and putStringArrayList needs an ArrayList, so
            // each chunk is copied.
            query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST,
                    new ArrayList<>(skus.subList(start, Math.min(start + MAX_SKUS_PER_QUERY, skus.size()))));
            Bundle details = service.getSkuDetails(API_VERSION, mContext.getPackageName(),
                    ITEM_TYPE_INAPP, query);
            int response = getResponseCode(details);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // A failing chunk ends the query, even though details from earlier chunks are
                // already in the inventory.
                return new IabResult(response, "Error getting SKU details");
            }
            ArrayList<String> detailsList = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
            if (detailsList == null) {
                return new IabResult(IABHELPER_BAD_RESPONSE, "SKU details list missing from response");
            }
            for (String json : detailsList) {
                inventory.addSkuDetails(new SkuDetails(json));
            }
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refreshed");
    }

    /**
     * Asks the service for the buy intent of an in-app SKU and starts it. The outcome reaches the
     * listener through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener) {
        if (mService == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing is not set up"), null);
            return;
        }
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(),
                    sku, ITEM_TYPE_INAPP, "");
            int response = getResponseCode(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                Log.d(TAG, "Unable to buy " + sku + ", response " + response);
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // Saved only once a buy intent is obtained. A second successful launch replaces the
            // first, so only one flow can be waiting at a time.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The result arrives in the activity's onActivityResult under requestCode, and the
            // activity must pass it on to handleActivityResult.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode,
                    new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // The flow never started, so the stored listener is cleared before the failure is
            // reported, and handleActivityResult will return false for this request code.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED,
                    "Failed to send buy intent"), null);
        } catch (RemoteException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "RemoteException while starting purchase"), null);
        }
    }

    /**
     * Hands the result of the store's purchase screen to the waiting purchase listener.
     *
     * @return false if the result does not belong to a purchase flow started here
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A false return lets the caller handle the result as its own. This also covers results
        // that arrive after dispose.
        if (mPurchaseListener == null || requestCode != mRequestCode) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any callback so each flow is reported once. A new purchase started from
        // inside the listener keeps its own stored listener.
        mPurchaseListener = null;

        // An intent with no data counts as a cancel. Otherwise the code comes from the extras, and
        // a missing code means OK.
        int response = data == null ? BILLING_RESPONSE_RESULT_USER_CANCELED : getResponseCode(data.getExtras());
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK) {
            // A non-OK activity result with an OK or absent code is reported as canceled:
            // RESULT_CANCELED with no code gives 1, while a service code such as 3 is kept.
            if (response == BILLING_RESPONSE_RESULT_OK) {
                response = BILLING_RESPONSE_RESULT_USER_CANCELED;
            }
            Log.d(TAG, "Purchase not completed, result " + resultCode + ", response " + response);
            listener.onIabPurchaseFinished(new IabResult(response, "Purchase not completed"), null);
            return true;
        }

        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
        // Both extras are required; if either is missing the result is a bad response and no
        // purchase is built.
        if (purchaseData == null || signature == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "Purchase data or signature missing"), null);
            return true;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(purchaseData, signature);
        } catch (JSONException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                    "Bad purchase JSON: " + e.getMessage()), null);
            return true;
        }
        // On a failed check the purchase is still handed to the listener with the failure result,
        // while every other failure in this method passes null.
        if (!verifyPurchase(purchase)) {
            Log.w(TAG, "Signature verification failed for " + purchase.getSku());
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                    "Signature verification failed for " + purchase.getSku()), purchase);
            return true;
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Purchase successful"), purchase);
        return true;
    }

    /**
     * Reads RESPONSE_CODE, which the service may store as an Integer or a Long. A missing code
     * means OK.
     */
    private static int getResponseCode(Bundle b) {
        // A null bundle or an absent key gives 0. A Long 0L and an Integer 0 both give 0 through
        // Number.intValue.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        return o == null ? BILLING_RESPONSE_RESULT_OK : ((Number) o).intValue();
    }

    /**
     * Checks the purchase JSON against its signature with the app's public key (SHA1withRSA).
     */
    private boolean verifyPurchase(Purchase purchase) {
        try {
            // The key is rebuilt on every check from the stored Base64 text.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(purchase.getOriginalJson().getBytes("UTF-8"));
            return sig.verify(Base64.decode(purchase.getSignature(), Base64.DEFAULT));
        } catch (Exception e) {
            Log.w(TAG, "Signature check failed: " + e);
            return false;
        }
    }
}
