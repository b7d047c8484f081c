/*
 * The home screen lists feature entries and opens an activity when one is tapped, matching the
 * tapped entry's name against string resources. Several entries first check for an auth token, a
 * stored permission or enabled location services, and show a dialog instead of navigating when a
 * check fails. A Play Services location client connects in onStart and disconnects in onStop, and
 * each connection writes the current coordinates to shared preferences. onResume refreshes the
 * login label and, when the life-list update flag is set, recounts the life list from the network
 * or the local database, then rebuilds the entries so the life-list title shows the new count. A
 * background task started at creation fetches a message and may reveal a banner that opens the
 * message screen.
 */
package com.veltania.birdseye.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.adapters.BirdsEyeAdapter;
import com.veltania.birdseye.helper.ActivitiesHelper;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.AppVariantHelper;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.FileUtil;
import com.veltania.birdseye.helper.LocationLookupTask;
import com.veltania.birdseye.helper.NetworkConnUtil;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.BirdsEye;
import com.veltania.birdseye.model.LifeListTaxons;
import com.veltania.birdseye.util.BaseAsyncTask;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself serves as the location client's connection and failure callbacks, and as the
 * click listener for the message banner.
 */
public class HomeActivity extends Activity implements BirdsEyeConstants,
		GooglePlayServicesClient.ConnectionCallbacks,
		GooglePlayServicesClient.OnConnectionFailedListener,
		View.OnClickListener {

	private static final String TAG = "HomeActivity";
	private ListView birdsEyeListView;
	private BirdsEyeAdapter adapter = null;
	/**
	 * Separator used by getLifeListTitle between the title, region and count.
	 */
	private final String SPACE = " ";
	/**
	 * Created at the end of onCreate, so it is already non-null when onStart connects it and
	 * onStop disconnects it.
	 */
	private LocationClient mLocationClient;
	private TextView newMessageText;
	private TextView userLoginNameText;

	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "ON CREATE");
		// Android requires window features to be requested before content is added, so this must
		// come before setContentView; requesting the action bar makes getActionBar() non-null so
		// it can be hidden.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		getActionBar().hide();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		birdsEyeListView = (ListView) findViewById(R.id.list_view_birdseye);
		newMessageText = (TextView) findViewById(R.id.new_message_text);
		userLoginNameText = (TextView) findViewById(R.id.text_view_login_name);
		// Long-pressing the login name is a hidden entry to the troubleshooting screen; returning
		// true consumes the press so no ordinary click follows.
		userLoginNameText.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						TroubleshootingActivity.class);
				startActivity(intent);
				return true;
			}
		});
		// The task is a field initialised when the activity is constructed, so it already exists
		// when onCreate starts it here.
		loadMesaggeAscync.executeTask();

		newMessageText.setOnClickListener(this);

		// The adapter starts with the current category list; updateLifeList later clears and
		// refills it.
		adapter = new BirdsEyeAdapter(this, getBirdsEyesCategoryList());
		birdsEyeListView.setAdapter(adapter);
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Entries are identified only by their display text, so each branch compares
				// against the same string resource used when the list was built.
				String clickedItemName = ((BirdsEye) birdsEyeListView
						.getItemAtPosition(position)).getName();
				// A tapped entry with an empty name does nothing.
				if (!TextUtils.isEmpty(clickedItemName)) {
					if (clickedItemName
							.equalsIgnoreCase(getString(R.string.browse_birds))) {
						AppTracking.flurryLogEvent("Nearby");
						// A null auth token means no registered user; the dialog receives the
						// target screen's enum. Auth is checked first, so location is only checked
						// for registered users.
						if (null == BirdsEyeSharedPrefsHelper
								.getAuthToken(HomeActivity.this)) {
							ErrorUtil
									.showRegisterMessageDialog(
											HomeActivity.this,
											getString(R.string.authentication_popup_title),
											getString(R.string.authentication_msg_nearby),
											getString(R.string.authentication_pos_btn_text),
											getString(R.string.authentication_neg_btn_text),
											ActivitiesHelper.ActivitiesEnum.NEARBY);
						} else if (!Utility.isLocationEnabled(HomeActivity.this)) {
							ErrorUtil.showEnableLocationServiceDialog(HomeActivity.this);
						} else {
							Intent intent = new Intent(HomeActivity.this,
									BrowseNearbySpeciesActivity.class);
							startActivity(intent);
						}
					} else if (clickedItemName
							.equalsIgnoreCase(getString(R.string.browse_notable_rare_species))) {
						AppTracking.flurryLogEvent("Notable / Rare");
						if (null == BirdsEyeSharedPrefsHelper
								.getAuthToken(HomeActivity.this)) {
							ErrorUtil
									.showRegisterMessageDialog(
											HomeActivity.this,
											getString(R.string.authentication_popup_title),
											getString(R.string.authentication_msg_notable_rare),
											getString(R.string.authentication_pos_btn_text),
											getString(R.string.authentication_neg_btn_text),
											ActivitiesHelper.ActivitiesEnum.NOTABLERARE);
						} else if (!new SQLiteDatabaseHandler(HomeActivity.this)
								.hasPermission("notable_and_rare")) {
							ErrorUtil
									.showPermissionMessageDialog(
											HomeActivity.this,
											getString(R.string.permission_popup_title),
											getString(R.string.permission_msg_notable_rare),
											getString(R.string.permission_pos_btn_text),
											getString(R.string.permission_neg_btn_text));
						} else if (!Utility.isLocationEnabled(HomeActivity.this)) {
							ErrorUtil.showEnableLocationServiceDialog(HomeActivity.this);
						} else {
							Intent intent = new Intent(HomeActivity.this,
									BrowseNotableRareSpeciesActivity.class);
							startActivity(intent);
						}

					}

					else if (clickedItemName.contains(getString(R.string.bird_list))) {
						Log.d(TAG, "LifeList clicked");
						AppTracking.flurryLogEvent("Lifelist");
						if (null == BirdsEyeSharedPrefsHelper
								.getAuthToken(HomeActivity.this)) {
							ErrorUtil
									.showRegisterMessageDialog(
											HomeActivity.this,
											getString(R.string.authentication_popup_title),
											getString(R.string.authentication_msg),
											getString(R.string.authentication_pos_btn_text),
											getString(R.string.authentication_neg_btn_text));
						} else {
							Intent intent = new Intent(HomeActivity.this,
									LifeListActivity.class);
							startActivity(intent);
						}
					}

					else if (clickedItemName.equalsIgnoreCase(getString(R.string.nearby_notable_birds))) {
						Log.d(TAG, "Notable birds clicked");
					} else if (clickedItemName.equalsIgnoreCase(getString(R.string.bird_guide_store))) {
						Log.d(TAG, "Birding gear clicked");
						AppTracking.flurryLogEvent("Bird Guide store");
						Intent intent = new Intent(HomeActivity.this,
								BirdsGuideStoreActivity.class);
						startActivity(intent);
					} else if (clickedItemName.equalsIgnoreCase(getString(R.string.settings))) {
						Log.d(TAG, "settings clicked");
						AppTracking.flurryLogEvent("Settings");
						Intent intent = new Intent(HomeActivity.this,
								SettingsActivity.class);
						startActivity(intent);
					} else if (clickedItemName.equalsIgnoreCase(getString(R.string.browse_location))) {
						Log.d(TAG, "Hotspots clicked");
						AppTracking.flurryLogEvent("Browse by Location");
						Intent intent = new Intent(HomeActivity.this,
								LocationMapActivity.class);
						startActivity(intent);
					} else if (clickedItemName
							.equalsIgnoreCase(getString(R.string.smart_search_species))) {
						Log.d(TAG, "Smart Search clicked");
						if (null == BirdsEyeSharedPrefsHelper
								.getAuthToken(HomeActivity.this)) {
							ErrorUtil
									.showRegisterMessageDialog(
											HomeActivity.this,
											getString(R.string.authentication_popup_title),
											getString(R.string.authentication_msg_smartsearch),
											getString(R.string.authentication_pos_btn_text),
											getString(R.string.authentication_neg_btn_text),
											ActivitiesHelper.ActivitiesEnum.SMARTSEARCH);
						} else if (!Utility.isLocationEnabled(HomeActivity.this)) {
							ErrorUtil.showEnableLocationServiceDialog(HomeActivity.this);
						} else {
							Intent intent = new Intent(HomeActivity.this,
									SmartSearchSpeciesActivity.class);
							startActivity(intent);
						}
					} else if (clickedItemName
							.equalsIgnoreCase(getString(R.string.custom_website_prompt))) {
						Log.d(TAG, "Website clicked");
						// Partner website entries exist only when getBirdsEyesCategoryList builds
						// the partner variant.
						AppVariantHelper.visitPartnerWebsite(HomeActivity.this);
					} else if (clickedItemName
							.equalsIgnoreCase(getString(R.string.custom_website_prompt2))) {
						Log.d(TAG, "Website2 clicked");
						AppVariantHelper
								.visitPartnerWebsite2(HomeActivity.this);
					} else if (clickedItemName
							.equalsIgnoreCase(getString(R.string.browse_all_species))) {
						Log.d(TAG, "Browse All Species clicked");
						AppTracking.flurryLogEvent("Browse All Species");
						if (null == BirdsEyeSharedPrefsHelper
								.getAuthToken(HomeActivity.this)) {
							ErrorUtil
									.showRegisterMessageDialog(
											HomeActivity.this,
											getString(R.string.authentication_popup_title),
											getString(R.string.authentication_msg),
											getString(R.string.authentication_pos_btn_text),
											getString(R.string.authentication_neg_btn_text),
											ActivitiesHelper.ActivitiesEnum.BROWSEALL);
						} else {
							Intent intent = new Intent(HomeActivity.this,
									BrowseAllSpeciesActivity.class);
							startActivity(intent);
						}
					} else {
						// Any name that matches no branch is only logged.
						Log.d(TAG, "Not found: " + clickedItemName);
					}
				}
			}
		};

		birdsEyeListView.setOnItemClickListener(listener);
		mLocationClient = new LocationClient(this, this, this);

	}

	/**
	 * Runs every time the screen returns to the front, so changes made in other screens are
	 * reflected here.
	 */
	protected void onResume() {
		super.onResume();
		if (Utility.isLoggedIn()) {
			userLoginNameText.setVisibility(View.VISIBLE);
			userLoginNameText.setText("User: "
					+ BirdsEyeSharedPrefsHelper.getBITHUserName(this));
		} else {
			userLoginNameText.setVisibility(View.GONE);
		}
		// The adapter check covers the case where onCreate has not created the adapter.
		if (BirdsEyeSharedPrefsHelper.getLifeListupdateFlag(this)) {
			Log.d(TAG, "Update lifelist flag true");
			if (adapter != null) {
				updateLifeList();
			}
		}
	}

	protected void onStart() {
		super.onStart();
		// Connect the client.
		mLocationClient.connect();
		AppTracking.flurryOnActivityStart(this);
		FlurryAgent.setLogEnabled(true);
		FlurryAgent.setLogLevel(Log.DEBUG);
	}

	protected void onStop() {
		super.onStop();
		mLocationClient.disconnect();
		AppTracking.flurryOnActivityStop(this);
	}

	private BaseAsyncTask<Void, Void, Void> loadMesaggeAscync = new BaseAsyncTask<Void, Void, Void>() {

		@Override
		protected Void doInBackground(Void... params) {
			checkNewMessage();
			return null;
		}

	};

	/**
	 * The banner is shown only when the response equals the cached message, compared without
	 * regard to case. If reading the cache fails, the error is printed and the banner stays
	 * hidden.
	 */
	private void checkNewMessage() {
		Response.Listener<String> successObjectListener = new Response.Listener<String>() {

			@Override
			public void onResponse(String responsestring) {
				try {
					if (responsestring != null
							&& responsestring
									.equalsIgnoreCase(FileUtil
											.readMessageFromCache(HomeActivity.this))) {
						showNewMessage();
					}

				} catch (IOException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				NetworkResponse networkResponse = volleyError.networkResponse;
			}
		};

		BirdsEyeNetworkClient.getMessage(successObjectListener, errorListener);
	}

	/**
	 * onClick hides the banner again when it is tapped.
	 */
	private void showNewMessage() {
		newMessageText.setVisibility(View.VISIBLE);
	}

	public void onAboutBtnClicked(View v) {
		Log.d(TAG, "onAboutClicked()");
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}

	/**
	 * Entry order depends on the app variant. For example, a non-partner build with smart search
	 * gives eight entries: nearby, all species, smart search, location, notable/rare, life list,
	 * store, settings. A partner build without smart search and with a blank second prompt gives
	 * six: nearby, all species, location, life list, website, settings.
	 */
	private List<BirdsEye> getBirdsEyesCategoryList() {
		List<BirdsEye> birdsEyeList = new ArrayList<BirdsEye>();
		birdsEyeList.add(new BirdsEye(getString(R.string.browse_birds),
				R.drawable.icon_nearby_birds));
		birdsEyeList.add(new BirdsEye(getString(R.string.browse_all_species),
				R.drawable.icon_browse_all));

		if (AppVariantHelper.allowsSmartSearch()) {
			birdsEyeList.add(new BirdsEye(
					getString(R.string.smart_search_species),
					R.drawable.icon_smart_search));
		}
		birdsEyeList.add(new BirdsEye(getString(R.string.browse_location),
				R.drawable.icon_browse_map));
		if (!AppVariantHelper.isPartnerApp()) {
			birdsEyeList.add(new BirdsEye(
					getString(R.string.browse_notable_rare_species),
					R.drawable.icon_rare));
		}
		birdsEyeList.add(new BirdsEye(getLifeListTitle(),
				R.drawable.icon_lifelist));
		if (AppVariantHelper.isPartnerApp()) {
			birdsEyeList.add(new BirdsEye(
					getString(R.string.custom_website_prompt),
					R.drawable.icon_website));
			if (Utility
					.isNotBlank(getString(R.string.custom_website_prompt2))) {
				birdsEyeList.add(new BirdsEye(
						getString(R.string.custom_website_prompt2),
						R.drawable.icon_website));
			}
		} else {
			birdsEyeList.add(new BirdsEye(
					getString(R.string.bird_guide_store),
					R.drawable.icon_browse_store));
		}
		birdsEyeList.add(new BirdsEye(getString(R.string.settings),
				R.drawable.icon_settings));
		return birdsEyeList;
	}

	/**
	 * Produces "<title> <region> (<count>)". A time frame of "life", compared without regard to
	 * case, selects the life-list title; any other value selects the year-list title. With a count
	 * of 42 the title ends in "(42)".
	 */
	private String getLifeListTitle() {
		StringBuilder myBirdListTitle = new StringBuilder();

		if (BirdsEyeSharedPrefsHelper.getLifeListTimeFrame(this)
				.equalsIgnoreCase("life")) {
			myBirdListTitle.append(getString(R.string.my_bird_list));
		} else {
			myBirdListTitle.append(getString(R.string.my_bird_year_list));
		}
		myBirdListTitle.append(SPACE);
		myBirdListTitle.append(BirdsEyeSharedPrefsHelper
				.getRegionName(HomeActivity.this));
		myBirdListTitle.append(SPACE);
		myBirdListTitle.append("(");
		myBirdListTitle.append(BirdsEyeSharedPrefsHelper
				.getLifeListBirdsCount(HomeActivity.this));
		myBirdListTitle.append(")");
		return myBirdListTitle.toString();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_home, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.filter:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		
		// Location is read only after the client connects, so the client's last location is
		// available as a fallback.
		Log.d(TAG, "Connected");
		getCurrentLocation();
	}

	@Override
	public void onDisconnected() {
		Log.d(TAG, "Disconnected,Please reconect");
	}

	/**
	 * With no location, a disabled GPS provider records the service as off and prompts the user,
	 * while an enabled GPS with no fix is only logged. With a location, the coordinates and an
	 * "enabled" status are stored.
	 */
	private void getCurrentLocation() {
		Log.d(TAG, "In get Current location");
		Location mCurrentLocation = getLocationIfAvailable();
		if (mCurrentLocation == null) {
			final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if (!manager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				BirdsEyeSharedPrefsHelper.setLocationServiceEnabledStatus(this,false);
				ErrorUtil.showEnableLocationServiceDialog(HomeActivity.this);
			} else {
				Log.e(TAG, "No Location Available.");
			}
		} else {
			Log.d(TAG,
					"Current location is not null and GPS status is enabled");
			double lat = mCurrentLocation.getLatitude();
			double lng = mCurrentLocation.getLongitude();
			// The coordinates are stored as floats. Near 43 degrees, adjacent float values are
			// 2^-18 ≈ 3.8e-6 degrees apart, well under a metre.
			BirdsEyeSharedPrefsHelper.setCurrentLocationLatitude(this,(float) lat);
			BirdsEyeSharedPrefsHelper.setCurrentLocationLongitude(this, (float) lng);
			BirdsEyeSharedPrefsHelper.setLocationServiceEnabledStatus(this,true);
			Log.d(TAG, "Latitude :  " + lat);
			Log.d(TAG, "Longitude:  " + lng);
			// The lookup task starts only after the coordinates have been written to preferences.
			new LocationLookupTask().executeTask();
		}
	}

	/**
	 * Tries each enabled provider in list order and keeps the first non-null last-known fix. The
	 * connected Play Services client is used only if no provider has a fix, so the result can
	 * still be null.
	 */
	private Location getLocationIfAvailable() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = lm.getProviders(true);
		Location l = null;

		for (int i = 0; i < providers.size(); i++) {
			l = lm.getLastKnownLocation(providers.get(i));
			if (l != null)
				break;
		}
		if (l == null && mLocationClient != null && mLocationClient.isConnected()) {
			l = mLocationClient.getLastLocation();
		}
		return l;
	}

	/**
	 * There are three cases. When online and the life-list table is not yet filled, the list is
	 * fetched from the network. When the table is filled, the count is read from the database.
	 * When offline with an empty table, nothing happens and the update flag stays set, so the next
	 * onResume tries again.
	 */
	private void updateLifeList() {
		if (NetworkConnUtil.isConnectedToInternet(HomeActivity.this)
				&& !BirdsEyeSharedPrefsHelper
						.getLifeListTableStatus(HomeActivity.this)) {
			Log.d(TAG, "Connected to Internet");
			Response.Listener<LifeListTaxons> successObjectListener = new Response.Listener<LifeListTaxons>() {

				@Override
				public void onResponse(LifeListTaxons response) {
					SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(
							HomeActivity.this);
					db.insertAsyncLifeListToDB(response);
					// The count adds both lists from the response; 30 in one and 12 in the other
					// store 42.
					int birdsSize = response.getBith().size()
							+ response.getPartner().size();
					Log.d(TAG, "Lifelist Bird Size" + birdsSize);
					BirdsEyeSharedPrefsHelper.setLifeListBirdsCount(
							HomeActivity.this, birdsSize);
					// The flag is cleared only after the count is stored, so an earlier failure
					// leaves a retry pending.
					BirdsEyeSharedPrefsHelper.setLifeListupdateFlag(
							HomeActivity.this, false);
					// Clearing and refilling rebuilds every entry, so getLifeListTitle runs again
					// and shows the new count.
					if (adapter != null) {
						adapter.clear();
						adapter.addAll(getBirdsEyesCategoryList());
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError volleyError) {
					// On failure the entries are rebuilt with the old count; the flag stays set,
					// so onResume retries later.
					if (adapter != null) {
						adapter.clear();
						adapter.addAll(getBirdsEyesCategoryList());
					}

				}
			};
			BirdsEyeNetworkClient.getUserLifeListTaxons(successObjectListener,
					errorListener);

		} else if (BirdsEyeSharedPrefsHelper.getLifeListTableStatus(this)) {
			Log.d(TAG, "In else condition");

			SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(
					HomeActivity.this);

			// With a filled table, the count is the number of rows the database handler returns.
			int birds_size = db.getLifeListBirds().size();
			Log.d(TAG, "LifeList Birds size in DB " + db.getLifeListBirds().size());
			BirdsEyeSharedPrefsHelper.setLifeListBirdsCount(
					HomeActivity.this, birds_size);
			BirdsEyeSharedPrefsHelper.setLifeListupdateFlag(
					HomeActivity.this, false);
			if (adapter != null) {
				adapter.clear();
				adapter.addAll(getBirdsEyesCategoryList());
			}

		}
	}

	@Override
	public void onClick(View v) {
		// Only the message banner is handled. It is hidden before the message screen opens, so it
		// stays gone when the user comes back.
		switch (v.getId()) {
		case R.id.new_message_text:
			newMessageText.setVisibility(View.GONE);
			Intent intent = new Intent(this, MessageActivity.class);
			startActivity(intent);
			break;
		default:
			break;

		}

	}
}
