/*
 * Hosts the sign-in area. It places either a LoginFragment or an AccountDetailFragment into the
 * content frame, depending on Utility.isLoggedIn, and hands that fragment the launching intent's
 * extras as its arguments. The action bar shows the app name with an up arrow, and start and stop
 * are reported to AppTracking.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.veltania.birdseye.R;
import com.veltania.birdseye.fragments.AccountDetailFragment;
import com.veltania.birdseye.fragments.LoginFragment;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.Utility;

public class AuthenticationActivity extends FragmentActivity{
	private ActionBar mActionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication);
		
		mActionBar = getActionBar();
		if(mActionBar != null) {
			mActionBar.setTitle(getResources().getString(R.string.birds_eye));
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
		setUpFragment();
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
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_authentication, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
	
	private void setUpFragment() {
		// This is evaluated every time onCreate runs, including on recreation. replace() discards
		// any fragment already in frm_content, so only one of the two fragments is shown.
		if(!Utility.isLoggedIn()) {
			LoginFragment fragment = new LoginFragment();
			// getExtras returns null when the activity was started without extras, and the
			// fragment then gets null arguments.
			fragment.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction()
			.replace(R.id.frm_content, fragment)
			.commit();
		}else {
			AccountDetailFragment fragment = new AccountDetailFragment();
			fragment.setArguments(getIntent().getExtras());
			getFragmentManager().beginTransaction()
			.replace(R.id.frm_content, fragment)
			.commit();
		}
		
	}

}
