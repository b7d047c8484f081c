/*
 * Shows a map of where a bird has been sighted and moves the camera to frame those sightings. The
 * map centre comes from browsing coordinates in the fragment arguments, or else from the saved
 * current location. Once the map has loaded, sightings come from the "sightings" argument, or from
 * a network request for the "bird" argument when that list is absent or empty.
 * setupZoomLevelWithSightings adds markers, then either zooms to a fixed radius around the centre
 * or fits the camera to the sightings, using sortLocations and getBounds. onCreateView must read
 * the arguments before initMap runs, because every centre lookup goes through getLocation.
 */
package com.veltania.birdseye.fragments;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.LocationMapHelper;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.Sighting;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapFragment extends SupportMapFragment implements BirdsEyeConstants, GoogleMap.OnMapLoadedCallback {
    private static final String TAG = "MapFragment";
    /**
     * When there are more sightings than this, the sighting at this index (the sixth nearest after
     * sorting) decides whether the wider fixed radius is enough.
     */
    private static final int MAX_BIRDS_TO_SHOW_ON_MAP = 5;
    /**
     * Radii in meters. If the nearest sighting lies inside the first radius, or the sixth nearest
     * lies inside the second, that radius becomes the zoom. The default radius only sets the
     * initial zoom.
     */
    private static final int DEFAULT_RADIUS_TO_ZOOM_IN_METERS = 500000;
    private static final int FIRST_RADIUS_TO_ZOOM_IN_METERS = 450000;
    private static final int SECOND_RADIUS_TO_ZOOM_IN_METERS = 850000;
    private GoogleMap map;
    /**
     * Zero in both means no browsing location was passed, and getLocation then falls back to the
     * saved current location.
     */
    private double browsingLat = 0.0;
    private double browsingLng = 0.0;
    private LocationMapHelper mapHelper;
    private List<Sighting> birdSightings;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // check for latitude, longitude from arguments
        Bundle bundle = getArguments();
        // Bundle.getDouble returns 0.0 for a missing key, so an absent coordinate keeps the
        // fallback in place.
        if (bundle != null) {
            browsingLat = bundle.getDouble("latitude");
            browsingLng = bundle.getDouble("longitude");
        }

        initMap();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // update last opened fragment in shared prefs
        BirdsEyeSharedPrefsHelper.setLastOpenedFargmentInDetailScreen(getActivity(), "Map");
    }

    /**
     * Initialize map
     */
    public void initMap() {
        // The map starts centred on the chosen point, at a zoom derived from the 500 km default
        // radius. Fitting the camera to the sightings waits for onMapLoaded, because bounds-based
        // camera updates need the map laid out.
        map = getMap();
        mapHelper = LocationMapHelper.getInstance(getActivity());
        int zoomLevel = mapHelper.calculateZoomLevel(DEFAULT_RADIUS_TO_ZOOM_IN_METERS);
        LatLng latLng = getLocation();
        mapHelper.setupDefaultMap(map, zoomLevel, latLng);
        map.setOnMapLoadedCallback(this);
    }

    /**
     * Sets up zoom level - based on user's current location and
     * sighting(lattitude and longitude)
     *
     * @param birdSightings
     */
    private void setupZoomLevelWithSightings(ArrayList<Sighting> birdSightings) {
        mapHelper.addMarkersToMap(birdSightings, map);
        LatLng latLng = getLocation();
        Location currentLoc = new Location("Current Location");
        currentLoc.setLatitude(latLng.latitude);
        currentLoc.setLongitude(latLng.longitude);
        // Zero stands for "not yet set", so the first sighting's distance seeds both values.
        float minRadius = 0.0f;
        float maxRadius = 0.0f;
        List<Location> locations = new ArrayList<>();
        for (int i = 0; i < birdSightings.size(); i++) {
            Location loc = new Location("");
            loc.setLatitude(birdSightings.get(i).getLat());
            loc.setLongitude(birdSightings.get(i).getLng());
            locations.add(loc);
            float tempRadius = loc.distanceTo(currentLoc);
            if (minRadius == 0.0f || tempRadius < minRadius) {
                minRadius = tempRadius;
            }
            if (maxRadius == 0.0f || tempRadius > maxRadius) {
                maxRadius = tempRadius;
            }
        }
        // Example: the nearest sighting is 300 km away, which is below 450 km, so the map zooms to
        // a 450 km radius around the centre.
        if (minRadius < FIRST_RADIUS_TO_ZOOM_IN_METERS) {
            mapHelper.zoomToRadius(map, FIRST_RADIUS_TO_ZOOM_IN_METERS, currentLoc);
        } else {
            // Example with 8 sightings, the nearest 600 km away: after sorting, index 5 is the
            // sixth nearest. At 700 km it lies inside 850 km, so the 850 km radius is used; at 900
            // km the camera fits all 8 sightings instead.
            if (locations.size() > MAX_BIRDS_TO_SHOW_ON_MAP) {
                // sort locations by distance
                sortLocations(locations, currentLoc.getLatitude(), currentLoc.getLongitude());
                Location location = locations.get(MAX_BIRDS_TO_SHOW_ON_MAP);
                if (location.distanceTo(currentLoc) < SECOND_RADIUS_TO_ZOOM_IN_METERS) {
                    mapHelper.zoomToRadius(map, SECOND_RADIUS_TO_ZOOM_IN_METERS, currentLoc);
                } else {
                    Log.d(TAG, "update 1");
                    // The bounds cover only the sightings, not the centre, with 200 px of padding.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(getBounds(locations), 200);
                    map.animateCamera(cu);
                }
            } else {
                Log.d(TAG, "update 2");
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(getBounds(locations), 200);
                map.animateCamera(cu);
            }
        }
    }

    /**
     * Builds the smallest bounds holding every location. LatLngBounds.Builder.build throws on no
     * points, but both callers reach here only with at least one sighting.
     */
    private LatLngBounds getBounds(List<Location> locations) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < locations.size(); i++) {
            LatLng point = new LatLng(locations.get(i).getLatitude(), locations.get(i).getLongitude());
            builder.include(point);
        }
        return builder.build();
    }

    /**
     * Sort the locations by distance
     *
     * @param locations
     * @param myLatitude
     * @param myLongitude
     */
    private void sortLocations(List<Location> locations, final double myLatitude, final double myLongitude) {
        // Orders by distance in meters from the given point, nearest first. distanceBetween puts
        // the distance in result[0] and bearings in the remaining slots.
        Comparator comp = new Comparator<Location>() {
            @Override
            public int compare(Location o, Location o2) {
                float[] result1 = new float[3];
                Location.distanceBetween(myLatitude, myLongitude, o.getLatitude(), o.getLongitude(), result1);
                Float distance1 = result1[0];
                float[] result2 = new float[3];
                Location.distanceBetween(myLatitude, myLongitude, o2.getLatitude(), o2.getLongitude(), result2);
                Float distance2 = result2[0];
                return distance1.compareTo(distance2);
            }
        };
        Collections.sort(locations, comp);
    }

    /**
     * Fetches the bird sightings data
     *
     * @param bird
     */
    private void getBirdSightings(Bird bird) {
        // handle success event
        Response.Listener<List<Sighting>> successListener = new Response.Listener<List<Sighting>>() {
            @Override
            public void onResponse(List<Sighting> sightings) {
                // A null or empty response does nothing: no markers, no camera move and no dialog.
                if (sightings != null && sightings.size() > 0) {
                    birdSightings = new ArrayList<Sighting>(sightings);
                    if (birdSightings != null && (birdSightings.size() > 0)) {
                        setupZoomLevelWithSightings((ArrayList<Sighting>) birdSightings);
                    } else {
                        ErrorUtil.showErrorDialog(getActivity(), R.string.err_no_sightings_title, R.string.err_no_sightings_msg);
                    }
                }
            }
        };

        // handle error event
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorUtil.showErrorDialog(getActivity(), R.string.err_no_sightings_title, R.string.err_no_sightings_msg);
            }
        };

        // The request is centred on the same point the map uses.
        LatLng latLng = getLocation();
        Log.d(TAG, "*** 217 ***");
        BirdsEyeNetworkClient.getBirdSightings(successListener, errorListener, bird.getTaxonId(), latLng);
    }

    /**
     * Returns the browsed location if one was passed in, otherwise the saved current location
     */
    private LatLng getLocation() {
        LatLng latLng;
        // Both coordinates must be non-zero, so a browsing point on the equator or the prime
        // meridian is treated as absent.
        if (browsingLat != 0 && browsingLng != 0) {
            latLng = new LatLng(browsingLat, browsingLng);
        } else {
            // get lattitude, longitude of current location from shared prefs
            latLng = new LatLng(BirdsEyeSharedPrefsHelper.getCurrentLocationLatitude(getActivity()),
                    BirdsEyeSharedPrefsHelper.getCurrentLocationLongitude(getActivity()));
        }
        return latLng;
    }

    @Override
    public void onMapLoaded() {
        // Runs once the map has loaded, as registered in initMap. Sightings passed in take
        // priority over a fetch.
        ArrayList<Sighting> birdSightings = getArguments().getParcelableArrayList("sightings");
        if (birdSightings != null && birdSightings.size() > 0) {
            setupZoomLevelWithSightings(birdSightings);
        } else {
            // get data from bundle arguments
            Bird bird = getArguments().getParcelable("bird");
            getBirdSightings(bird);
        }
    }
}
