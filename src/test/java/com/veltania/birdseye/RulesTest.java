/*
 * Robolectric tests for three behaviours of app classes that the other tests rely on: Product and
 * Region_ keep every field through a parcelled Intent, NetworkConnUtil's three connectivity checks
 * follow the shadowed active network, and ErrorUtil's dialogs route their positive buttons. Each
 * test builds its input with the small private helpers at the bottom and compares flattened
 * strings, so one failing assertEquals shows every field that differs at once. Host supplies the
 * application context.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;

import com.veltania.birdseye.activities.AuthenticationActivity;
import com.veltania.birdseye.helper.ActivitiesHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.NetworkConnUtil;
import com.veltania.birdseye.model.Product;
import com.veltania.birdseye.model.Region_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;

/** Rules in the added classes that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /** Store items and regions reach the next screen intact through a parcelled Intent. */
    @Test
    public void productsAndRegionSurviveAnIntentParcel() {
        // A null size checks that a missing Long comes back as null. The other product's size,
        // 123456789012, is above the int range (2147483647), so a write that cut it to an int
        // would change describe().
        Product owned = product(7, "texasbirds", null, true); // size left out of the JSON
        Product priced = product(8, "membership", 123456789012L, false);
        Region_ region = new Region_();
        region.setCode("US-TX");
        region.setName("Texas");
        region.setHasSubRegions(true);
        Intent sent = new Intent().putExtra("regions", region)
                .putParcelableArrayListExtra("all_store_items", new ArrayList<>(Arrays.asList(owned, priced)));
        // writeToParcel leaves the read position at the end, so setDataPosition(0) must rewind
        // before createFromParcel reads the Intent back.
        Parcel parcel = Parcel.obtain();
        sent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent got = Intent.CREATOR.createFromParcel(parcel);
        // The rebuilt extras are unparcelled lazily with this class loader, which lets them create
        // Product and Region_ again.
        got.setExtrasClassLoader(Product.class.getClassLoader());

        Region_ r = got.getParcelableExtra("regions");
        // Joining the three values compares code, name and the sub-region flag in one assertion.
        assertEquals("US-TX|Texas|true", r.getCode() + "|" + r.getName() + "|" + r.hasSubRegions());
        ArrayList<Product> items = got.getParcelableArrayListExtra("all_store_items");
        // describe() covers all twelve fields, and index order checks that the list keeps its
        // order.
        assertEquals(describe(owned), describe(items.get(0)));
        assertEquals(describe(priced), describe(items.get(1)));
    }

    /** Offline, Wi-Fi and mobile data, as the splash screen's download decision reads them. */
    @Test
    public void networkKindFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // With no active network all three checks are false, which gives "---".
        assertEquals("---", kind());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, false));
        // A Wi-Fi network that is present but not connected still gives "---", so the connected
        // state counts and not only the type.
        assertEquals("---", kind());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, true));
        assertEquals("NW-", kind());
        shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, true));
        // Mobile data sets online and WAN but not Wi-Fi: "N-M".
        assertEquals("N-M", kind());
    }

    /** Sign-in prompt carries the gated screen to sign-in; retry prompt hands its id back to the screen. */
    @Test
    public void dialogButtonsOpenSignInAndRetry() {
        // setup() takes the bare activity through its lifecycle so that it can show a dialog.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ErrorUtil.showRegisterMessageDialog(screen, "Sign in", "Needs an account", "Sign in", "Cancel",
                ActivitiesHelper.ActivitiesEnum.LIFELIST);
        // The button's click is delivered through the main looper, so idleMainLooper() must run
        // before the started activity is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(AuthenticationActivity.class.getName(), next.getComponent().getClassName());
        // The gated screen travels as a serializable enum extra under DEST_ACTIVITY.
        assertEquals(ActivitiesHelper.ActivitiesEnum.LIFELIST, next.getSerializableExtra(ActivitiesHelper.DEST_ACTIVITY));

        // The retry dialog calls back into its activity, so the screen must implement
        // ErrorUtilDialogHandler.
        RetryScreen retry = Robolectric.buildActivity(RetryScreen.class).setup().get();
        ErrorUtil.showDataNotAvailableDialogWithRetry(retry, R.string.err_no_sightings_title, R.string.err_no_sightings_msg,
                R.id.action_map);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // retried starts at 0, so matching R.id.action_map shows that the callback ran with the id
        // given to the dialog.
        assertEquals(R.id.action_map, retry.retried);
    }

    /** The screen side of the retry contract, as BirdDetailsActivity implements it. */
    public static class RetryScreen extends Activity implements ErrorUtil.ErrorUtilDialogHandler {
        /**
         * Last id passed to onPositiveButtonClicked; 0 until the callback runs.
         */
        int retried;

        @Override
        public void onPositiveButtonClicked(int id) {
            retried = id;
        }
    }

    /**
     * Each string field gets the id plus its own letter, so two fields swapped during parcelling
     * would change describe().
     */
    private static Product product(int key, String id, Long size, boolean purchased) {
        Product p = new Product();
        p.setPrimaryKeyID(key);
        p.setId(id);
        p.setName(id + "N");
        p.setShortDesc(id + "S");
        p.setLongDesc(id + "L");
        p.setAuthor(id + "A");
        p.setThumbnail(id + "T");
        p.setType(id + "Y");
        p.setIntroTitle(id + "I");
        p.setIntroText(id + "X");
        p.setSize(size);
        p.setPurchased(purchased);
        return p;
    }

    /**
     * All twelve fields joined with "|", including the primary key, size and purchased flag.
     */
    private static String describe(Product p) {
        return p.getPrimaryKeyID() + "|" + p.getId() + "|" + p.getName() + "|" + p.getShortDesc() + "|" + p.getLongDesc()
                + "|" + p.getAuthor() + "|" + p.getThumbnail() + "|" + p.getType() + "|" + p.getIntroTitle() + "|"
                + p.getIntroText() + "|" + p.getSize() + "|" + p.isPurchased();
    }

    /** N: online, W: via Wi-Fi, M: via mobile data. */
    private static String kind() {
        Context app = Host.app();
        // One character per check, in the order online, Wi-Fi, WAN, with "-" where the check is
        // false.
        return (NetworkConnUtil.isConnectedToInternet(app) ? "N" : "-") + (NetworkConnUtil.isConnectedToInternetViaWiFi(app)
                ? "W" : "-") + (NetworkConnUtil.isConnectedToInternetViaWAN(app) ? "M" : "-");
    }

    private static NetworkInfo network(int type, boolean connected) {
        // Subtype 0 and isAvailable true. The detailed state and the connected flag both follow
        // connected, so the two never disagree.
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }
}
