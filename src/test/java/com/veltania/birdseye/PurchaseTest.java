/*
 * Tests buying a package and restoring purchases, with StandInBillingService as the billing
 * service and StandInBuyActivity as its buy screen. The purchase test clicks Purchase on the
 * detail screen, builds the buy screen the app started, feeds its result back to the detail
 * screen, and then expects no dialog and no product on the server. The restore tests record a
 * purchase or make billing impossible to bind, open RestoreActivity and read its final status
 * through status. Recorded purchases are cleared after every test.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.android.vending.billing.StandInBuyActivity;
import com.veltania.birdseye.activities.RestoreActivity;
import com.veltania.birdseye.activities.SettingsActivity;
import com.veltania.birdseye.activities.StoreDetailActivity;
import com.veltania.birdseye.helper.BirdsEyeApplication;
import com.veltania.birdseye.model.Product;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 16-17 of the inventory: buying a package through in-app billing, and restoring purchases. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @After
    public void clearStore() {
        // Purchases are recorded through a static call, so they are cleared after each test to
        // keep one test's purchase out of the next.
        StandInBillingService.clearPurchasesForTest();
    }

    @Test
    public void purchaseLeftUnpaidReportsNothingToServer() throws Exception {
        Host.launch();
        SignIn.signedIn();
        Product texas = SignIn.storedProduct("texasbirds");
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class,
                new Intent(Host.app(), StoreDetailActivity.class).putExtra("store_item", texas)).setup().get();
        shadowOf(detail).clickMenuItem(R.id.action_purchase);

        // The request code the detail screen used for the buy screen is needed to return that
        // screen's result below.
        ShadowActivity.IntentSenderRequest buy = shadowOf(detail).getLastIntentSenderRequest();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(StandInBuyActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("guide.texasbirds", screen.getStringExtra("ITEM_ID"));
        Activity store = Robolectric.buildActivity(StandInBuyActivity.class, screen).setup().get();
        // Robolectric does not return the buy screen's result by itself; calling onActivityResult
        // with the same request code brings it back to the detail screen.
        shadowOf(detail).callOnActivityResult(buy.requestCode, shadowOf(store).getResultCode(),
                shadowOf(store).getResultIntent());
        // Settling lets any dialog or server call the result caused finish before the checks.
        Host.settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, SignIn.serverProducts().size());
    }

    @Test
    public void restoreRefusesPurchaseWithoutValidSignature() throws Exception {
        SignIn.signedIn();
        // The second argument is the signature stored with this purchase; the test expects it not
        // to verify, so nothing may be restored.
        StandInBillingService.recordPurchaseForTest("{\"orderId\":\"GPA.1\",\"packageName\":\"com.veltania.birdseye\","
                + "\"productId\":\"guide.texasbirds\",\"purchaseTime\":1700000000000,\"purchaseState\":0,"
                + "\"purchaseToken\":\"tok\"}", "bm90IGEgc2lnbmF0dXJl");
        Activity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        assertEquals("Purchases could not be restored.", status(restore));
        // Settling first means a server call started by the restore would have finished before the
        // product count is read.
        Host.settle();
        assertEquals(0, SignIn.serverProducts().size());
    }

    @Test
    public void settingsRestoreWithNothingOwnedSaysNothingToRestore() throws Exception {
        SignIn.signedIn();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SignIn.tapRow(settings.findViewById(R.id.settings_option_list), "Restore Purchases");
        Activity restore = SignIn.next(settings, RestoreActivity.class);
        assertEquals("There was nothing to restore.", status(restore));
    }

    @Test
    @Config(application = BirdsEyeApplication.class)
    public void restoreWithoutStoreShowsStoreUnavailableAndCloses() {
        // Binding to the billing action is declared impossible, so RestoreActivity cannot reach a
        // store at all.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        Activity restore = Robolectric.buildActivity(RestoreActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(restore.getString(R.string.error_no_iab_available_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's dismissal is posted to the main looper, so it is idled before checking that
        // the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(restore.isFinishing());
    }

    private static String status(Activity restore) {
        TextView text = restore.findViewById(R.id.restore_status_text);
        // Waits until the status is non-empty and no longer the in-progress text, so the text
        // returned is the final result.
        Host.waitUntil(() -> text.getText().length() > 0 && !text.getText().toString().equals(restore.getString(R.string.restore_in_progress)));
        return text.getText().toString();
    }
}
