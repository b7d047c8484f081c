/*
 * Hosts one of two eBird fragments in frag_ebird_content, depending on whether an eBird user name
 * is saved. With no saved name it shows the login fragment, and otherwise the account detail
 * fragment. Either fragment receives this activity's intent extras as its arguments. The Up button
 * finishes the activity.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.veltania.birdseye.R;
import com.veltania.birdseye.fragments.EBirdAcntDetailFragment;
import com.veltania.birdseye.fragments.EBirdLoginFragment;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;

public class EBirdAccountActivity extends Activity {
    private final String TAG = "EBirdAccountActivity";
    private ActionBar mActionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ebird);

        mActionBar = getActionBar();
        if(mActionBar != null){
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setTitle(getString(R.string.title_ebird));
        }

        setupFragment();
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

    /**
     * Only a null user name selects the login fragment; any stored value, even an empty one, shows
     * the details. replace leaves a single fragment in the container.
     */
    private void setupFragment(){
       String userName =  BirdsEyeSharedPrefsHelper.getEbirdUserName(this);
        if(userName == null){
            EBirdLoginFragment eBirdLoginFragment =  new EBirdLoginFragment();
            eBirdLoginFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(R.id.frag_ebird_content,
                    eBirdLoginFragment).commit();
        }else {
            EBirdAcntDetailFragment eBirdAcntDetailFragment = new EBirdAcntDetailFragment();
            eBirdAcntDetailFragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().replace(R.id.frag_ebird_content,
                    eBirdAcntDetailFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is shown for this screen.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Up finishes this screen, and the item still goes on to the superclass handler.
        if(id == android.R.id.home){
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
