/*
 * Lets the user choose an area through country, major-region or recent-selection screens, and
 * fills the local region table when a preference flag says it is not filled. If the flag is unset,
 * a non-cancelable progress dialog blocks the screen while prepareData fetches the region list and
 * inserts it into SQLite. If it is set, the recent option is shown and made clickable. Each option
 * starts its activity with no extras, and onDestroy dismisses a dialog that is still showing.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.NetworkConnUtil;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.model.RegionBase;

public class ChangeAreaActivity extends Activity implements View.OnClickListener {

    private final static String TAG = "RegionActivity";
    private ActionBar mActionBar;
    private TextView mCountryText;
    private TextView mRegionText;
    private TextView mRecentSelectionText;
    /**
     * Created only when the region table flag is unset and null otherwise, which is why onDestroy
     * checks for null.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_area);

        mActionBar = getActionBar();

        if (mActionBar != null) {
            mActionBar.setTitle(getResources().getString(R.string.title_activity_region));
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mCountryText = (TextView) findViewById(R.id.country_text);
        mRegionText = (TextView) findViewById(R.id.major_region_text);
        mRecentSelectionText = (TextView) findViewById(R.id.recent_text);

        mCountryText.setOnClickListener(this);
        mRegionText.setOnClickListener(this);

        // The click listener for the recent option is attached only in the else branch, so on the
        // loading path taps on it do nothing.
        if (!BirdsEyeSharedPrefsHelper.getRegionDatabaseTableStatus(this)) {
            progressDialog = new ProgressDialog(this, R.style.customLoadingDialog);
            progressDialog.setCancelable(false);
            progressDialog.show();
            prepareData();
        } else {
            mRecentSelectionText.setVisibility(View.VISIBLE);
            mRecentSelectionText.setOnClickListener(this);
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
    protected void onDestroy() {
        // A load still running must not leave its dialog on the destroyed screen.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means this screen shows no options menu.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home closes the screen and still passes the item on to the superclass.
        if(id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // Each case starts its target screen with no extras, and any other view ID is ignored.
        switch (v.getId()) {
            case R.id.country_text: {
                Intent intent = new Intent(ChangeAreaActivity.this, CountryActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.major_region_text: {
                Intent intent = new Intent(ChangeAreaActivity.this, MajorRegionActivity.class);
                startActivity(intent);
            }
            break;

            case R.id.recent_text : {
                Intent intent = new Intent(ChangeAreaActivity.this, RecentActivity.class);
                startActivity(intent);
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Builds both listeners first and then checks connectivity; offline, it shows the error dialog
     * and dismisses the progress dialog without sending a request.
     */
    private void prepareData() {
        Response.Listener<RegionBase> successObjectListener = new Response.Listener<RegionBase>() {
            @Override
            public void onResponse(RegionBase regionBase) {
                // The insert runs in the response callback before the dialog is dismissed, so the
                // screen stays blocked until it finishes.
                SQLiteDatabaseHandler handler = new SQLiteDatabaseHandler(ChangeAreaActivity.this);
                handler.doInsertRegionsIntoDatabase(regionBase);
                progressDialog.dismiss();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the dialog closes and the error is shown; the region table stays
                // unfilled.
                progressDialog.dismiss();
                BirdsEyeNetworkClient.presentVolleyError(TAG, ChangeAreaActivity.this, volleyError);
            }
        };

        if(NetworkConnUtil.isConnectedToInternet(ChangeAreaActivity.this)) {
            BirdsEyeNetworkClient.getRegionList(successObjectListener, errorListener);
        } else {
            ErrorUtil.showErrorDialog(ChangeAreaActivity.this, R.string.error_internet_connect_title, R.string.error_internet_failure_message);
            progressDialog.dismiss();
        }

    }
}
