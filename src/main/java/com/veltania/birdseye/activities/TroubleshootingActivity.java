/*
 * Builds a diagnostic help screen as a single list. It starts with key/value lines for the user
 * agent header, prefs values and the taxon count. For a logged-in user it adds the granted
 * permissions and purchased products, each under a heading string, and then the application's
 * event log. Opening the screen also resets the stored birds API version and clears the request
 * queue's cache.
 */
package com.veltania.birdseye.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.BirdsEyeApplication;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.InternalEvent;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.Product;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Define the "Help" screen of the app
 */
public class TroubleshootingActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_troubleshooting);

        ListView listView = (ListView) findViewById(R.id.list_view_troubleshooting);

        // Holds Strings, Products and InternalEvents together; TroubleshootingAdapter turns each
        // into one text row.
        List<Object> items = new ArrayList<>();

        addGeneralInformation(items);

        // Permissions and products are listed only when logged in; the section headings are plain
        // strings in the same list.
        if (Utility.isLoggedIn()) {
            SQLiteDatabaseHandler db =  new SQLiteDatabaseHandler(this);
            List<String> permissions = db.getAllPermissions();
            items.add("Granted Permissions");
            for (String permission : permissions) {
                // Every permission is fetched, but only those hasPermission confirms are listed.
                if (db.hasPermission(permission)) {
                    items.add(permission);
                }
            }
            List<Product> products = db.getAllProducts();
            items.add("Granted Products");
            for (Product product : products) {
                // Only purchased products appear; each is shown through its toString.
                if (product.isPurchased()) {
                    items.add(product);
                }
            }
        }

        items.add("Event Log:");
        items.addAll(BirdsEyeApplication.getApplication().getEvents());

        listView.setAdapter(new TroubleshootingAdapter(this, items));

        // reset the birds API version and clear the request cache
        BirdsEyeSharedPrefsHelper.resetBirdsAPIVersion(this);
        Cache reqQueueCache = BirdsEyeApplication.getApplication().getRequestQueue().getCache();
        reqQueueCache.clear();
    }

    private void addGeneralInformation(List<Object> items) {
        addValue("UserAgent", BirdsEyeNetworkClient.buildBirdEyeHeader(), items);
        addValue("Username", BirdsEyeSharedPrefsHelper.getBITHUserName(this), items);
        addValue("Token", BirdsEyeSharedPrefsHelper.getAuthToken(this), items);
        addValue("ID", BirdsEyeSharedPrefsHelper.getBITHUserId(this), items);
        addValue("eBird", BirdsEyeSharedPrefsHelper.getEbirdUserName(this), items);
        addValue("Region", BirdsEyeSharedPrefsHelper.getRegionName(this), items);
        addValue("Language", BirdsEyeSharedPrefsHelper.getAppLanguage(this), items);
        addValue("Country", BirdsEyeSharedPrefsHelper.getCountry(this), items);
        addValue("State", BirdsEyeSharedPrefsHelper.getState(this), items);
        addValue("County", BirdsEyeSharedPrefsHelper.getCountyName(this), items);
        SQLiteDatabaseHandler db =  new SQLiteDatabaseHandler(this);
        // The count gets a "#" prefix; for example, 1200 taxa show as "Taxons: #1200".
        int taxonsCount = db.countAllBirdsList();
        addValue("Taxons", "#"+taxonsCount, items);
    }

    /**
     * Sets apart a missing value from an empty one: for key "Region", null gives "Region: No
     * Value", "" gives "Region: Empty Value", and "Kings" gives "Region: Kings".
     */
    private void addValue(String key, String value, List<Object> items) {
        if (value == null) {
            items.add(key+": No Value");

        } else {
            if (value.length() == 0) {
                items.add(key+": Empty Value");
            } else {

                items.add(key+": "+value);
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_troubleshooting, menu);
        return true;
    }



    private class TroubleshootingAdapter extends ArrayAdapter<Object> {
        /**
         * Shows only the time of day in the device locale, for example "14:05:09", with no date.
         */
        final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

        public TroubleshootingAdapter(Context context, List<Object> events) {
            super(context, android.R.layout.simple_list_item_1, events);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The superclass inflates simple_list_item_1 and sets its text from toString; the text
            // is then overwritten for events.
            View view = super.getView(position, convertView, parent);
            TextView title = (TextView) view.findViewById(android.R.id.text1);
            Object object = this.getItem(position);
            // An event row shows its formatted time, then its description, for example "14:05:09
            // login succeeded"; every other item uses toString.
            if (object instanceof InternalEvent) {
                InternalEvent event = (InternalEvent) object;
                title.setText(dateFormat.format(event.when)+" "+event.what);
            } else {
                title.setText(object.toString());
            }
            return view;
        }
    }
}
