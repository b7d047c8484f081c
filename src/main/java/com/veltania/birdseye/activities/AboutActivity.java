/*
 * Shows the app's about page. On creation it sets the action bar title, including the installed
 * version name, then requests the about HTML through BirdsEyeNetworkClient and renders the
 * response in a WebView. The progress bar stays visible until the request succeeds or fails. Start
 * and stop are reported to AppTracking.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;

public class AboutActivity extends Activity {
    private static final String TAG = "AboutActivity";
	private WebView mWebViewAboutInfo;
	private ActionBar mActionBar;
	private ProgressBar loadingProgress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		mWebViewAboutInfo = (WebView) findViewById(R.id.webview_about_info);
		loadingProgress = (ProgressBar) findViewById(R.id.loading_progress);
		
		mActionBar = getActionBar();
		if(mActionBar != null) {
			// The title comes from getScreenTitle. With version name 1.2.65 it reads as the about
			// string followed by " (v1.2.65)".
			mActionBar.setTitle(getScreenTitle());
			mActionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		loadContents();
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
		// Returning false means no options menu is shown, but the up arrow set in onCreate still
		// appears.
		return false;
	}
	
	private void loadContents() {
		Response.Listener<String> successObjectListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				// The response is loaded with a fixed base URL so that relative references inside
				// the HTML resolve against that host, and it is decoded as UTF-8.
				mWebViewAboutInfo.loadDataWithBaseURL("https://api.content-host.example/", response, "text/html" , "UTF-8", null);
				loadingProgress.setVisibility(View.GONE);
			}
			
		};
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				NetworkResponse networkResponse = error.networkResponse;
				// On failure nothing is loaded into the WebView, and only the spinner is hidden.
				loadingProgress.setVisibility(View.GONE);
			}
		};
		
		BirdsEyeNetworkClient.getInfoAboutApp(successObjectListener, errorListener);
	}
	
	private String getScreenTitle(){
        String title;
        try {
            // If the package lookup throws, the catch falls back to the plain about string with no
            // version suffix.
            title = getString(R.string.title_activity_about) + " (v" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName + ")";
        } catch (PackageManager.NameNotFoundException e) {
        	e.printStackTrace();
            title = getString(R.string.title_activity_about);
        }
        return title;
    }
}
