package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;

import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.LocationMapHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

/**
 * Map of birding hotspots around the saved location. LocationMapHelper places the markers, loads
 * more hotspots as the camera moves, and opens a hotspot's species from its info window.
 */
public class LocationMapActivity extends FragmentActivity {
    private static final String TAG = "LocationMapActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_map);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.browse_location));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        GoogleMap map = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.location_map)).getMap();
        LatLng currentLatLng = new LatLng(BirdsEyeSharedPrefsHelper.getCurrentLocationLatitude(this),
                BirdsEyeSharedPrefsHelper.getCurrentLocationLongitude(this));

        LocationMapHelper locationMapHelper = LocationMapHelper.getInstance(this);
        // The helper's camera listener reads the map set here, so this comes first.
        locationMapHelper.setGoogleMap(map);
        locationMapHelper.setupDefaultMap(map, LocationMapHelper.ZOOM_LEVEL, currentLatLng);
        // The first hotspots also register the camera listener that loads the rest.
        locationMapHelper.getNearbyBirdLocationToDisplay(currentLatLng, LocationMapHelper.DEFAULT_LOCATION_DISTANCE);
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
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
