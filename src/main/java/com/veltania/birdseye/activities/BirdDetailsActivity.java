/*
 * Shows one bird passed in the launching intent and switches between a details fragment, a
 * sightings map, a photo gallery and a sound dialog through the action bar menu. On creation it
 * starts three background tasks in parallel that fill birdSightings, birdPhotos and birdSounds.
 * Photos and sounds are read from internal storage first and requested over the network only when
 * storage returns null. Each task decrements a shared counter when done, and the one that reaches
 * zero hides the progress bar. Lists fetched from the network are handed to the save tasks when
 * the gallery or sounds are opened. Failed loads can be retried from error dialogs through
 * onPositiveButtonClicked.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.asyncTasks.PhotosSaveTask;
import com.veltania.birdseye.asyncTasks.SoundsSaveTask;
import com.veltania.birdseye.fragments.BirdDetailsFragment;
import com.veltania.birdseye.fragments.MapFragment;
import com.veltania.birdseye.fragments.SoundDialogFragment;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.AppVariantHelper;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.NetworkConnUtil;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.Photo;
import com.veltania.birdseye.model.Sighting;
import com.veltania.birdseye.model.Sound;
import com.veltania.birdseye.util.BaseAsyncTask;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * @brief An activity class that allows the user to browse through information
 *        and user photos of different birds.
 */
public class BirdDetailsActivity extends FragmentActivity implements
		BirdsEyeConstants, ErrorUtil.ErrorUtilDialogHandler {
	private static final String TAG = "BirdDetailsActivity";
	private Bird bird;
	private ActionBar mActionBar;
	private List<Sighting> birdSightings;
	private List<Photo> birdPhotos;
	private List<Sound> birdSounds;
	private ProgressBar progressBar;
	/**
	 * The two storage flags become false only when the matching task finds nothing stored. The
	 * menu handlers read them to decide whether to pass a list to a save task.
	 * isSoundContentMissing comes from the database in onCreate and takes priority over the sound
	 * list.
	 */
	private boolean isPhotoFromInternalStorage = true, isSoundsFromInternalStorage = true, isSoundContentMissing;
	/**
	 * There is one count for each task started in onCreate. Every onPostExecute runs on the main
	 * thread, so the checks happen one after another.
	 */
	private int asyncTaskExecutionCount = 3;
	/**
	 * A value of 0.0 means no browsing location was given, because getDouble returns 0.0 for an
	 * absent extra. See getLocation.
	 */
	private double browsingLat = 0.0, browsingLng =0.0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bird_details);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);

		// Without extras, or without a bird in them, no task starts, no fragment is added and the
		// action bar is left as is.
		if (getIntent().getExtras() != null) {
			bird = getIntent().getExtras().getParcelable("bird");
			 browsingLat = getIntent().getExtras().getDouble("latitude");
			 browsingLng = getIntent().getExtras().getDouble("longitude");
		}
		if (bird != null) {

			mActionBar = getActionBar();
			if (mActionBar != null) {
				mActionBar.setDisplayHomeAsUpEnabled(true);
				mActionBar.setTitle(bird.getComname());
			}
			SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(this);
			// This is looked up once here. The sound menu item relies on this flag before it looks
			// at the loaded sounds.
			isSoundContentMissing = db.isSoundContentMissingForTaxa(bird.getTaxonId(), "sound");

			// The thread pool executor lets the three loads run at the same time instead of one
			// after another on AsyncTask's serial default.
			loadAsyncSigtings.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			loadAsyncPhotos.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			loadAsyncSounds.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

			// The last opened screen is kept in shared preferences. Only "detail_fragment" (case
			// ignored) opens the details. Any other value opens the map with whatever
			// birdSightings holds at that moment, which may still be null.
			if (BirdsEyeSharedPrefsHelper.getLastOpenedFargmentInDetailScreen(this)
					.equalsIgnoreCase("detail_fragment")) {
				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				BirdDetailsFragment dbFrag = new BirdDetailsFragment();
				Bundle bundle = new Bundle();
				bundle.putParcelable("bird", bird);
				dbFrag.setArguments(bundle);
				ft.add(R.id.frame_layout_frag_cont, dbFrag, "detail");
				ft.commit();
			} else {
				startMapFragment();
			}
		}
	}
	
	/**
	 * Field initializers create these tasks once per activity instance, and an AsyncTask can
	 * execute only once, so onCreate is the only place they are started.
	 */
	private BaseAsyncTask<Void, Void, Void> loadAsyncSigtings = new BaseAsyncTask<Void, Void, Void>(){

		@Override
		protected Void doInBackground(Void... arg0) {
			// This only issues the request from the worker thread. birdSightings is assigned in
			// the response listener.
			getBirdSightings(bird);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The decrement happens before the check, so only the last of the three tasks sees
			// zero and hides the bar.
			decreseAsyncCount();
			if(asyncTaskExecutionCount == 0) {
				if(progressBar.getVisibility() == View.VISIBLE)
					progressBar.setVisibility(View.GONE);
			}
		};
		
	};
	
	private BaseAsyncTask<Void, Void, Void> loadAsyncPhotos = new BaseAsyncTask<Void, Void, Void>(){

		@Override
		protected Void doInBackground(Void... arg0) {
			// Only a null result triggers a network request. An empty stored list is kept as is
			// and is never re-requested.
			birdPhotos = Utility.getPhotosFromInternalStorage(bird.getTaxonId());
			if(birdPhotos == null) {
				isPhotoFromInternalStorage = false;
				getBirdPhotos(bird);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			decreseAsyncCount();
			if(asyncTaskExecutionCount == 0) {
				if(progressBar.getVisibility() == View.VISIBLE)
					progressBar.setVisibility(View.GONE);
			}
		};
		
	};
	
	private BaseAsyncTask<Void, Void, Void> loadAsyncSounds = new BaseAsyncTask<Void, Void, Void>(){

		@Override
		protected Void doInBackground(Void... arg0) {
			// As with photos, only null from storage leads to getBirdSounds, and an empty stored
			// list is kept.
			birdSounds = Utility.getSoundsFromInternalStorage(bird.getTaxonId());
			if(birdSounds == null) {
				isSoundsFromInternalStorage = false;
				getBirdSounds(bird);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			decreseAsyncCount();
			if(asyncTaskExecutionCount == 0) {
				if(progressBar.getVisibility() == View.VISIBLE)
					progressBar.setVisibility(View.GONE);
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "In on resume method");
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
	 * Requests the URLs of the photos for the given bird
	 * 
	 * @param bird
	 *            : the bird whose photos are requested
	 */
	private void getBirdPhotos(Bird bird) {
		Response.Listener<List<Photo>> successListener = new Response.Listener<List<Photo>>() {

			@Override
			public void onResponse(List<Photo> photos) {
				// A null or empty response leaves birdPhotos null, so the gallery item then shows
				// the no-images dialog.
				if (photos != null && photos.size() > 0) {
					birdPhotos = new ArrayList<Photo>(photos);
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				System.out.println("volleyError : " + volleyError);
			}
		};

		BirdsEyeNetworkClient.getBirdPhotos(successListener, errorListener,
				bird.getTaxonId());
	}

	/**
	 * Requests the URLs of the sounds for the given bird
	 * 
	 * @param bird
	 *            : the bird whose sounds are requested
	 */
	private void getBirdSounds(Bird bird) {
		Response.Listener<List<Sound>> successListener = new Response.Listener<List<Sound>>() {

			@Override
			public void onResponse(List<Sound> sounds) {
				if (sounds != null) {
					// Unlike photos, an empty response is stored here. The sound menu treats an
					// empty list as "no owned sounds" rather than as a failed download.
					birdSounds = new ArrayList<Sound>(sounds);
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			// On error birdSounds stays null, which the sound menu reports with a retry dialog.
			@Override
			public void onErrorResponse(VolleyError volleyError) {

			}
		};

		BirdsEyeNetworkClient.getBirdSounds(successListener, errorListener,
				bird.getTaxonId());
	}

	/**
	 * Requests the GPS coordinates of the sightings of the given bird
	 * around the browsing location, or the user's location if none is set
	 * 
	 * @param bird
	 *            : the bird whose sightings are requested
	 */
	private void getBirdSightings(Bird bird) {

		Response.Listener<List<Sighting>> successListener = new Response.Listener<List<Sighting>>() {

			@Override
			public void onResponse(List<Sighting> sightings) {
				if (sightings != null && sightings.size() > 0) {
					BirdDetailsActivity.this.birdSightings = new ArrayList<Sighting>(sightings);
					Log.d(TAG, "birdSightings - "+birdSightings.size());
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
			}
		};

		// getLocation uses the browsing coordinates when both are non-zero and otherwise falls
		// back to the stored current location.
		LatLng latLng = getLocation();
		Log.d(TAG, "*** 187 ***");
		BirdsEyeNetworkClient.getBirdSightings(successListener, errorListener,
				bird.getTaxonId(), latLng);

	}

	/**
	 * This is the retry variant used from the error dialog. It shows the progress bar itself and
	 * shows the retry dialog again on an empty or failed result, so the user can repeat until
	 * sightings arrive.
	 */
	private void getBirdSightings(Bird bird, final boolean startMapFragment) {

		Response.Listener<List<Sighting>> successListener = new Response.Listener<List<Sighting>>() {

			@Override
			public void onResponse(List<Sighting> sightings) {

				progressBar.setVisibility(View.GONE);
				if (sightings != null && sightings.size() > 0) {
					BirdDetailsActivity.this.birdSightings = new ArrayList<Sighting>(sightings);
					// With true, the map opens as soon as sightings arrive.
					if(startMapFragment) {
						startMapFragment();
					}
				} else {
					ErrorUtil.showDataNotAvailableDialogWithRetry(
							BirdDetailsActivity.this,
							R.string.err_no_sightings_title,
							R.string.err_no_sightings_msg, R.id.action_map);
				}
			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				progressBar.setVisibility(View.GONE);
				ErrorUtil.showDataNotAvailableDialogWithRetry(
						BirdDetailsActivity.this,
						R.string.err_no_sightings_title,
						R.string.err_no_sightings_msg, R.id.action_map);
			}
		};
		progressBar.setVisibility(View.VISIBLE);
		LatLng latLng = getLocation();
		Log.d(TAG, "*** 280 ***");
		BirdsEyeNetworkClient.getBirdSightings(successListener, errorListener,
				bird.getTaxonId(), latLng);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu
		getMenuInflater().inflate(R.menu.bird_details, menu);
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_details) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			BirdDetailsFragment dbFrag = new BirdDetailsFragment();
			// The bird is read again from the intent extras rather than from the field, so this
			// branch requires those extras to be present.
			Bird bird = getIntent().getExtras().getParcelable("bird");
			Bundle bundle = new Bundle();
			bundle.putParcelable("bird", bird);
			dbFrag.setArguments(bundle);
			ft.replace(R.id.frame_layout_frag_cont, dbFrag, "detail");
			ft.commit();
			return true;
		} else if (id == R.id.action_map) {
			// Connectivity is checked first, so an offline user sees the connection error even
			// when sightings were loaded earlier.
			if (!NetworkConnUtil.isConnectedToInternet(this)) {
				ErrorUtil.showErrorDialog(this,
						R.string.error_internet_connect_title,
						R.string.error_internet_connect_message);
			} else if (birdSightings != null && birdSightings.size() > 0) {
				startMapFragment();
			} else {
				ErrorUtil.showDataNotAvailableDialogWithRetry(this,
						R.string.err_no_sightings_title,
						R.string.err_no_sightings_msg, R.id.action_map);
			}
			return true;
		} else if (id == R.id.action_gallery) {
			if (birdPhotos != null && birdPhotos.size() > 0) {

				Intent intent = new Intent(this, GalleryActivity.class);

				Bundle bundle = new Bundle();
				bundle.putParcelable("bird", bird);
				// The cast relies on birdPhotos being an ArrayList, which is what the network
				// listener builds.
				bundle.putParcelableArrayList("photo",
						(ArrayList<Photo>) birdPhotos);
				intent.putExtras(bundle);
				startActivity(intent);
				// Only lists that came from the network go to the save task. Lists read from
				// storage are not written back.
				if(!isPhotoFromInternalStorage)
					new PhotosSaveTask().executeTask(bird.getTaxonId(), birdPhotos);
			} else {

				ErrorUtil.showErrorDialog(this,
						R.string.error_no_images_available_title,
						R.string.error_no_images_available_msg);
			}
			return true;
		} else if (id == R.id.action_sound) {
			// When the database has no sound content for this taxon, a store dialog is shown
			// instead of the sounds. Partner builds get a separate dialog variant.
			if(isSoundContentMissing) {
				if(AppVariantHelper.isPartnerApp()) {
					ErrorUtil.showNoSoundForPartnerAppDialog(this,
							R.string.error_no_sounds_available_partner_app_title,
						    R.string.error_no_sounds_available_partner_app_msg,
						    R.string.browse_store, R.string.dismiss_text);
				}else {
					ErrorUtil.showNoSoundDialog(
							this,
							R.string.error_no_sounds_available_title,
							R.string.error_no_sounds_available_msg,
							R.string.browse_store,
							R.string.dismiss_text,
							bird);
				}
			}else {
				// There are three outcomes. An empty list shows the store dialog with the "not
				// owned" message, a non-empty list opens the sound dialog, and null (not loaded or
				// failed) offers a retry that calls getBirdSounds again.
				if (birdSounds != null && birdSounds.size() <= 0) {
					if(AppVariantHelper.isPartnerApp()) {
						ErrorUtil.showNoSoundForPartnerAppDialog(this,
								R.string.error_no_sounds_available_partner_app_title,
							    R.string.error_no_sounds_available_partner_app_msg,
							    R.string.browse_store, R.string.dismiss_text);
					}else {
						ErrorUtil.showNoSoundDialog(
								this,
								R.string.error_no_sounds_available_title,
								R.string.error_no_sounds_owned_msg,
								R.string.browse_store,
								R.string.dismiss_text,
								bird);
					}
				} else if (birdSounds != null && birdSounds.size() > 0) {//then show sounds
					FragmentManager fm = getSupportFragmentManager();
					SoundDialogFragment dFragment = new SoundDialogFragment();
					Bundle bundle = new Bundle();
					bundle.putParcelable("bird", bird);
					bundle.putParcelableArrayList("sound",
							(ArrayList<Sound>) birdSounds);
					dFragment.setArguments(bundle);
					dFragment.show(fm, "Dialog Fragment");
					if(!isSoundsFromInternalStorage)
						new SoundsSaveTask().executeTask(bird.getTaxonId(), birdSounds);
				} else {
					ErrorUtil.showDataNotAvailableDialogWithRetry(this,
							R.string.error_no_sounds_download_title,
							R.string.error_no_sounds_download_msg,
							R.id.action_sound);
				}
			}

		} else if (id == android.R.id.home) {
			// The up arrow closes this screen.
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * method to start Map Fragment
	 */
	private void startMapFragment() {
		// Start Map Fragment Here.
		FragmentManager fm = getSupportFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();

		SupportMapFragment mapFrag = new MapFragment();

		Bundle bundle = new Bundle();

		// The cast requires an ArrayList or null. When called from onCreate before sightings
		// arrive, the bundle holds null under "sightings".
		bundle.putParcelableArrayList("sightings",
				(ArrayList<Sighting>) birdSightings);
		bundle.putParcelable("bird", bird);
		// The browsing coordinates are passed through unchanged, including 0.0 when none were
		// given.
		bundle.putDouble("latitude", browsingLat);
		bundle.putDouble("longitude", browsingLng);
		mapFrag.setArguments(bundle);

		ft.replace(R.id.frame_layout_frag_cont, mapFrag, "map");

		ft.commit();
	}

	@Override
	public void onPositiveButtonClicked(int id) {
		// The id is the menu item id given to the retry dialog, and it selects which load to
		// repeat. Any other id does nothing.
		switch (id) {
		case R.id.action_sound:
			Log.d(TAG, "Reloading");
			// The sound retry only refetches into birdSounds. The user sees the result by tapping
			// the sound item again.
			if(bird != null)
				getBirdSounds(bird);
			break;
		case R.id.action_map:
			if(bird != null)
				getBirdSightings(bird, true);
			break;
		default:
			break;
		}
	}

	/**
	 * This method is synchronized on the activity instance.
	 */
	private synchronized void decreseAsyncCount() {
		asyncTaskExecutionCount--;
	}
	
	private LatLng getLocation() {
		LatLng latLng;
		// Either coordinate being exactly 0.0 counts as unset. For example, latitude 51.5 with
		// longitude 0.0 falls back to the stored location, while 51.5 and -0.1 are used as given.
		if(browsingLng == 0.0 || browsingLat ==0.0){
			 latLng = new LatLng(
				BirdsEyeSharedPrefsHelper.getCurrentLocationLatitude(BirdDetailsActivity.this),
				BirdsEyeSharedPrefsHelper.getCurrentLocationLongitude(BirdDetailsActivity.this));
		}else{
			 latLng = new LatLng(browsingLat, browsingLng);
		}
		return latLng;
		
	}
}
