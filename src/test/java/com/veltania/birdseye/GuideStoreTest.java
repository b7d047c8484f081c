/*
 * Covers the guide store three ways. Through the UI, it goes from the home row to the store tabs,
 * a package's detail, its intro text and species list. Directly, it builds GuideStoreAdapter rows
 * and calls SQLiteDatabaseHandler's product import. The UI tests rely on Host.launch having stored
 * the catalogue and on background price writes finishing before rows are read. The price helper
 * inflates each row fresh from the adapter and matches it by package name.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltania.birdseye.activities.BirdsGuideStoreActivity;
import com.veltania.birdseye.activities.BirdsListActivity;
import com.veltania.birdseye.activities.HomeActivity;
import com.veltania.birdseye.activities.IntroTextActivity;
import com.veltania.birdseye.activities.StoreDetailActivity;
import com.veltania.birdseye.adapters.GuideStoreAdapter;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.model.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** Jobs 14-15 of the inventory: the store catalogue and a package's detail, intro text and species list. */
@RunWith(RobolectricTestRunner.class)
public class GuideStoreTest {

    @Test
    public void homeStoreShowsAllAndPurchasedTabsWithStorePrices() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, Host.launch()).setup().get();
        Activity store = SignIn.fromHomeRow(home, "Bird Guide Store", BirdsGuideStoreActivity.class);
        ActionBar bar = store.getActionBar();
        // Waits until both tabs exist and the empty-result view is inflated, since both appear
        // only after the store's data is set up.
        Host.waitUntil(() -> bar.getTabCount() == 2 && store.findViewById(R.id.tv_empty_result) != null);
        assertEquals("All", bar.getTabAt(0).getText());
        assertEquals("Purchased", bar.getTabAt(1).getText());
        assertEquals(View.VISIBLE, store.findViewById(R.id.tv_empty_result).getVisibility());
        // Rows built before the prices are stored would not show them, so this runs before any row
        // is read.
        Host.settle(); // the billing prices are written to the DB in the background
        ListView all = store.findViewById(R.id.list_view_all_store_items);
        // A one-off guide shows a plain price, while the membership shows a monthly "From" price.
        assertEquals("$4.99", price(all, "Birds of Central Texas"));
        assertEquals("From $1.99/mo", price(all, "BirdsEye Membership"));

        SignIn.tapRow(all, "Birds of New York City");
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals(StoreDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The tapped package goes to StoreDetailActivity as a parcelable Product under
        // "store_item", and its id identifies the row.
        assertEquals("newyorkbirds", ((Product) detail.getParcelableExtra("store_item")).getId());
    }

    @Test
    public void detailOpensIntroTextAndSpeciesList() {
        Host.launch();
        Product texas = SignIn.storedProduct("texasbirds");
        // The detail screen is built straight from an intent carrying the stored product, skipping
        // the store list.
        StoreDetailActivity detail = Robolectric.buildActivity(StoreDetailActivity.class,
                new Intent(Host.app(), StoreDetailActivity.class).putExtra("store_item", texas)).setup().get();
        assertEquals("Birds of Central Texas", ((TextView) detail.findViewById(R.id.tv_package_name)).getText());

        detail.findViewById(R.id.btn_introtext).performClick();
        Activity intro = SignIn.next(detail, IntroTextActivity.class);
        WebView web = intro.findViewById(R.id.webview_intro_text);
        // The intro is loaded into the WebView as data with a base URL, so the test checks the
        // text of the last such load.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Look for the new photos"));

        // The same detail activity is used for the second button; SignIn.next takes the next
        // intent it started, the species list.
        detail.findViewById(R.id.btn_bird_list).performClick();
        Activity list = SignIn.next(detail, BirdsListActivity.class);
        ListView birds = list.findViewById(R.id.list_view_birds_list);
        Host.waitUntil(() -> birds.getAdapter() != null);
        // This package's species and sound totals, both 4, are read once the list's adapter is
        // set.
        assertEquals("4", ((TextView) list.findViewById(R.id.tv_species_val)).getText().toString());
        assertEquals("4", ((TextView) list.findViewById(R.id.tv_sounds_val)).getText().toString());
        SignIn.tapRow(birds, "Golden-cheeked Warbler"); // checks the row is listed
    }

    /** Reopened store tabs start no more image threads, and a recycled row shows no other package's price. */
    @Test
    public void reopenedStoreSharesImageThreadsAndRowsShowOnlyTheirOwnPrice() {
        Host.launch();
        Product unpriced = new Product();
        unpriced.setName("Free Guide");
        List<Product> packages = Arrays.asList(SignIn.storedProduct("texasbirds"), unpriced);
        GuideStoreAdapter store = new GuideStoreAdapter(Host.app(), packages);
        // The first adapter is built before this check, so only the second construction over the
        // same packages is measured.
        SignIn.assertBuildsNoNewImageThreads(() -> new GuideStoreAdapter(Host.app(), packages));

        View row = store.getView(0, null, null);
        assertTrue(((TextView) row.findViewById(R.id.tv_pkg_price)).getText().toString().startsWith("$"));
        // Reusing the priced row's view for the package without a price must blank the price
        // field, so an empty string is expected rather than leftover "$" text.
        store.getView(1, row, null);
        assertEquals("", ((TextView) row.findViewById(R.id.tv_pkg_price)).getText().toString());
    }

    /** A package listed without content totals still has its store variant (and so its price) stored. */
    @Test
    public void packageWithoutTotalsKeepsItsVariant() throws Exception {
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(Host.app());
        // The JSON gives the product a variant list but no content totals; the handler drops its
        // tables and imports these bytes.
        db.dropTablesAndInsertProductsData(("{\"version\": 71, \"products\": [{\"id\": \"owls\", \"name\": \"Owls\", "
                + "\"product_variants\": [{\"iap_id\": \"guide.owls\", \"price\": 2.99, \"expires\": \"never\"}]}]}").getBytes());
        Product owls = db.getAllProducts().get(0);
        // The variant is read back by the product's primary key, the link between the product and
        // variant tables.
        assertEquals("guide.owls", db.getProductVariant(owls.getPrimaryKeyID()).get(0).getIap_id());
    }

    private static String price(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a new row each time, so no values carry
            // over from an earlier row.
            View row = list.getAdapter().getView(i, null, list);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_package_name)).getText())) {
                return ((TextView) row.findViewById(R.id.tv_pkg_price)).getText().toString();
            }
        }
        throw new AssertionError("no package " + name);
    }
}
