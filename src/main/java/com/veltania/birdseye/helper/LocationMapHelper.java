/*
 * Draws bird hotspot and sighting markers on a Google Map and keeps fetching hotspots while the
 * user moves the camera. A screen gets the helper through getInstance, hands over its map with
 * setGoogleMap, then calls setupDefaultMap and getNearbyBirdLocationToDisplay. Each network
 * response reaches addMarkersToMap, which adds hotspots not yet shown and installs the camera,
 * info-window and long-press listeners on mMap. From then on, each camera change starts another
 * fetch, whose radius comes from the visible map width via getHorizontalRadiusKM. The field
 * mShownLocations, shared across these calls, stops the same hotspot being drawn twice, and the
 * zoom helpers turn a radius into a camera zoom level.
 */
package com.veltania.birdseye.helper;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.activities.BrowseNearbySpeciesActivity;
import com.veltania.birdseye.model.LocationModel;
import com.veltania.birdseye.model.Sighting;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

/**
 * Class that helps in adding markers to the map. Adds markers to the map and sets title and snippets. Adds markers based on the input given.
 */
public class LocationMapHelper implements BirdsEyeConstants {
    private static final String TAG = "LocationMapHelper";
    private static final Object REQUEST_CODE = 1;
    /**
     * Fallback zoom that setupDefaultMap uses when it is given a level outside 1 to 21.
     */
    public static int ZOOM_LEVEL = 10;
    /**
     * When the camera zoom is above this value, the camera listener shows a toast instead of
     * fetching hotspots.
     */
    private static int MAX_ZOOM_LEVEL = 14;
    /**
     * Equals 86,400,000 ms; getDifferenceDays divides elapsed milliseconds by it and truncates the
     * result.
     */
    private static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000L;
    /**
     * Fallback radius in km that getHorizontalRadiusKM returns when its computed radius is
     * negative.
     */
    public static int DEFAULT_LOCATION_DISTANCE = 25;
    public static int DEFAULT_LOCATION_WEEKS = 4;
    private Context mContext;
    /**
     * One shared helper, which is replaced whenever a different context asks for it; a replacement
     * starts with an empty mShownLocations.
     */
    private static LocationMapHelper instance;
    private LayoutInflater mLayoutInflater;
    private GoogleMap mMap;
    private LocationModel location;
    /**
     * Holds "lat,lng" keys built from the raw double values of hotspots already added, so two
     * positions that differ in any digit count as different hotspots.
     */
    private Set<String> mShownLocations = new HashSet<>();
    private LocationMapHelper(Context context) {
        this.mContext = context;
        // This inflater builds the custom info-window contents set in addMarkersToMap.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public static LocationMapHelper getInstance(Context context) {
        // Each screen gets a helper bound to its own context: a kept earlier screen may be gone,
        // and its info-window taps would start screens and show dialogs from a destroyed
        // activity. Returns null if construction threw.
        if (instance == null || instance.mContext != context) {
            try {
                // If this throws, the previous helper, if there was one, stays in place and is
                // returned, so null comes back only when there was none.
                instance = new LocationMapHelper(context);
            } catch (Exception e) {
                Log.e("LocationMapHelper", "Exception in getInstance BirdNetworkClient " + e);
            }
        }
        return instance;
    }
    /*
    * Get the radius of the circle based on the visible region of map.
    */
    public double getHorizontalRadiusKM(GoogleMap map) {
        VisibleRegion vr = map.getProjection().getVisibleRegion();
        /* Create Location points based on the visible region's center point and its middle left edge*/
        Location center = new Location("center");
        center.setLatitude(vr.latLngBounds.getCenter().latitude);
        center.setLongitude(vr.latLngBounds.getCenter().longitude);
        CircleOptions c = new CircleOptions();
        c.center(new LatLng(center.getLatitude(), center.getLongitude()));
        Location middle_left = new Location("middle_left");
        middle_left.setLatitude(center.getLatitude());
        middle_left.setLongitude(vr.latLngBounds.southwest.longitude);
        // The radius is distance between center and middle_left_corner.
        // Distance between 2 locations will be in meter, lets convert to KM
        double horRadKM = center.distanceTo(middle_left) * 0.001;
        // Caps the radius at 200 km, so a zoomed-out camera never asks for a wider search than
        // that.
        if (horRadKM >= 200) {
            horRadKM = 200;
        }
        if (horRadKM < 0) {
            horRadKM = DEFAULT_LOCATION_DISTANCE;
        }
        // Fall back to the default distance for invalid values
        if (horRadKM == Double.NaN || horRadKM == Double.NEGATIVE_INFINITY
                || horRadKM == Double.POSITIVE_INFINITY) {
            horRadKM = DEFAULT_LOCATION_DISTANCE;
        }
        // The camera listener casts this to int, so for example 24.9 km becomes a fetch radius of
        // 24.
        return horRadKM;
    }
    /*
   * Add markers to the map based on the input given. Markers added on initial scenario and as we increase the zoom level.
   * */
    public void addMarkersToMap(ArrayList<LocationModel> makerLocationList) {
        // A single options object is reused for every hotspot, and each pass resets position,
        // icon, title and snippet before adding the marker, so nothing carries over from the
        // previous hotspot.
        MarkerOptions markerOptions = new MarkerOptions();
        if (makerLocationList != null) {
            int listSize = makerLocationList.size();
            if (listSize > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < listSize; i++) {
                    // Empties the builder so each hotspot's snippet starts fresh.
                    stringBuilder.delete(0, stringBuilder.length());
                    location = makerLocationList.get(i);
                    // A hotspot already on the map from an earlier fetch is not added again.
                    if (!mShownLocations.add(location.getLat() + "," + location.getLng())) {
                        continue;
                    }
                    markerOptions.position(new LatLng(location.getLat(), location.getLng()));
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.red_map_pin));
                    String title = location.getName();
                    markerOptions.title(title);
                    if (location.getBirds() != null) {
                        stringBuilder.append("Birds: ");
                        stringBuilder.append(String.valueOf(location.getBirds()));
                        stringBuilder.append(",");
                        stringBuilder.append(" ");
                    }
                    // For example, 12 birds with a sighting two days old give the snippet "Birds:
                    // 12, Last Sighting: 2 days ago". With no datetime, the snippet stays "Birds:
                    // 12, " and keeps its trailing comma.
                    if (location.getDatetime() != null && location.getDatetime().length() > 0) {
                        stringBuilder.append("Last Sighting: ");
                        int days = getDifferenceDays(location.getDatetime());
                        // An unparseable date gives 0 and therefore reads "Today", while a
                        // sighting more than a day in the future gives a negative count, such as
                        // "-1 days ago".
                        switch (days) {
                            case 0:
                                stringBuilder.append("Today");
                                break;
                            case 1:
                                stringBuilder.append("Yesterday");
                                break;
                            default:
                                stringBuilder.append(String.valueOf(days));
                                stringBuilder.append(" ");
                                stringBuilder.append("days ago");
                                break;
                        }
                    }
                    markerOptions.snippet(stringBuilder.toString());
                    mMap.addMarker(markerOptions);
                }
            }
        }
        // The listeners are set on every call, even for a null or empty list, and each call
        // replaces the previous ones. Each camera change fetches again and adds the hotspots not
        // yet shown. Markers are never cleared here.
        mMap.setOnCameraChangeListener(mOnCameraChangeListener);
        /**
         * Sets the info window for the both location marker and map marker.
         */
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null here keeps the default window frame and fills it with the view
                // from getInfoContents.
                return null;
            }
            @Override
            public View getInfoContents(Marker marker) {
                View customView = mLayoutInflater.inflate(R.layout.hotspot_lable_layout, null);
                TextView labelText = (TextView) customView.findViewById(R.id.location_name);
                labelText.setText(marker.getTitle());
                TextView subtitle = (TextView) customView.findViewById(R.id.birds_cnt_text);
                subtitle.setText(marker.getSnippet());
                return customView;
            }
        });
        /**
         * Sets the click listener for the info window. Helps in navigating from map screen to species screen.
         */
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                // Opening the species screen requires a stored auth token; without one, a
                // registration prompt is shown instead.
                String authToken = BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication());
                if (authToken != null) {
                    LatLng latLng = marker.getPosition();
                    Intent intent = new Intent(mContext, BrowseNearbySpeciesActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putDouble("latitude", latLng.latitude);
                    bundle.putDouble("longitude", latLng.longitude);
                    bundle.putString("hotspot_location_title", marker.getTitle());
                    // Before the species screen starts, the hotspot search distance is reset to 0
                    // miles and the additional nearby count to 0. The screen gets the marker's
                    // coordinates and title through the bundle.
                    BirdsEyeSharedPrefsHelper.setSearchDistance(mContext, 0, FilterTypes.HOTSPOT);
                    BirdsEyeSharedPrefsHelper.setSearchDistanceType(mContext, DistanceType.MILES, FilterTypes.HOTSPOT);
                    BirdsEyeSharedPrefsHelper.setAdditionalNearbyBirdsCount(mContext, 0);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else {
                    ErrorUtil.showRegisterMessageDialog(mContext, mContext.getString(R.string.authentication_popup_title),
                            mContext.getString(R.string.authentication_msg_nearby), mContext.getString(R.string.authentication_pos_btn_text),
                            mContext.getString(R.string.authentication_neg_btn_text), ActivitiesHelper.ActivitiesEnum.NEARBY);
                }
            }
        });
        /**
         * Sets the long click option on the map. Helps to add a custom maker on the map.
         */
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                Log.d(TAG, "Latitude" + latLng.latitude);
                Log.d(TAG, "Longitude" + latLng.longitude);
                MarkerOptions options = new MarkerOptions();
                options.position(new LatLng(latLng.latitude, latLng.longitude));
                options.icon(BitmapDescriptorFactory.fromResource(R.drawable.red_map_pin));
                // The title is the coordinates rounded to two decimals: a long press at 40.7128,
                // -74.0060 gives "40.71, -74.01". These markers are not recorded in
                // mShownLocations.
                options.title(new DecimalFormat("##.##").format(latLng.latitude) + ", " + new DecimalFormat("##.##").format(latLng.longitude));
                final Marker customMarker = mMap.addMarker(options);
                customMarker.showInfoWindow();
            }
        });
    }
    /**
     * Draws sightings on the map passed in rather than on mMap, with no duplicate check, so
     * calling it again with the same list adds duplicate markers. The snippet holds only the age
     * of the sighting.
     */
    public void addMarkersToMap(List<Sighting> markersList, GoogleMap map) {
        MarkerOptions markerOptions = new MarkerOptions();
        if (markersList != null) {
            int listSize = markersList.size();
            if (listSize > 0) {
                StringBuilder stringBuilder = new StringBuilder();
                for (int i = 0; i < listSize; i++) {
                    // clear content before using the builder
                    stringBuilder.delete(0, stringBuilder.length());
                    Sighting sighting = markersList.get(i);
                    markerOptions.position(new LatLng(sighting.getLat(), sighting.getLng()));
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.red_map_pin));
                    markerOptions.title(sighting.getName());
                    if (sighting.getDatetime() != null && sighting.getDatetime().length() > 0) {
                        int days = getDifferenceDays(sighting.getDatetime());
                        // 0, also from a failed parse, is shown as "today", and 1 or a negative
                        // value as "yesterday".
                        if (days > 1) {
                            stringBuilder.append(String.valueOf(days));
                            stringBuilder.append(" ");
                            stringBuilder.append("days ago");
                        } else {
                            stringBuilder.append(days == 0 ? "today" : "yesterday");
                        }
                    }
                    markerOptions.snippet(stringBuilder.toString());
                    map.addMarker(markerOptions);
                    // This is set again for every sighting, and the last one set stays. Unlike the
                    // hotspot listener, it navigates without checking for an auth token and leaves
                    // the additional nearby count unchanged.
                    map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            LatLng latLng = marker.getPosition();
                            Intent intent = new Intent(mContext, BrowseNearbySpeciesActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putDouble("latitude", latLng.latitude);
                            bundle.putDouble("longitude", latLng.longitude);
                            bundle.putString("hotspot_location_title", marker.getTitle());
                            BirdsEyeSharedPrefsHelper.setSearchDistance(mContext, 0, FilterTypes.HOTSPOT);
                            BirdsEyeSharedPrefsHelper.setSearchDistanceType(mContext, DistanceType.MILES, FilterTypes.HOTSPOT);
                            intent.putExtras(bundle);
                            mContext.startActivity(intent);
                        }
                    });
                }
            }
        }
    }
    /**
     * Returns whole days elapsed since a "yyyyMMddHHmm" timestamp, or 0 if it cannot be parsed.
     */
    private int getDifferenceDays(String dateResult) {
        int days = 0;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        try {
            // The UTC calendar yields plain epoch milliseconds, so its zone does not affect the
            // result; the timestamp itself is parsed in the device's default time zone.
            Calendar calToday = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            long todayInMillis = calToday.getTimeInMillis();
            Date sightingDate = sdf.parse(dateResult);
            long sightingInMillis = sightingDate.getTime();
            // Division truncates toward zero: 47 hours elapsed gives 1, a time 30 minutes ahead
            // gives 0, and one 25 hours ahead gives -1.
            long dayDiff = (todayInMillis - sightingInMillis) / DAY_IN_MILLIS;
            days = (int) dayDiff;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return days;
    }
    /*
     * Fetches the hotspot locations around the given point and adds them to the map.
     * */
    public void getNearbyBirdLocationToDisplay(LatLng currLatLng, int radius) {
        Response.Listener<List<LocationModel>> successArrayListener = new Response.Listener<List<LocationModel>>() {
            @Override
            public void onResponse(List<LocationModel> response) {
                // The response is copied because addMarkersToMap takes an ArrayList; hotspots
                // already shown are then skipped there.
                ArrayList<LocationModel> resultArrayList = new ArrayList<>();
                resultArrayList.addAll(response);
                addMarkersToMap(resultArrayList);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed fetch is only logged, so the map keeps its current markers until the
                // next camera change tries again.
                Log.d(TAG, "" + error.getMessage());
            }
        };
        BirdsEyeNetworkClient.getNearbyLocation(successArrayListener, errorListener, currLatLng, FilterTypes.HOTSPOT, radius);
    }
    public void setupDefaultMap(GoogleMap mGoogleMap, int zoomLevel, LatLng currLatLng) {
        // A zoom outside 1 to 21, such as 0 or 25, is replaced by ZOOM_LEVEL, which is 10.
        if ((zoomLevel >= 1) && (zoomLevel <= 21)) {
        } else {
            zoomLevel = ZOOM_LEVEL;
        }
        Log.d(TAG, " Location Service:" + BirdsEyeSharedPrefsHelper.getLocationServiceEnabledStatus(mContext));
        // When location service is reported off, the map is left untouched and a dialog asks the
        // user to enable it.
        if (BirdsEyeSharedPrefsHelper.getLocationServiceEnabledStatus(mContext)) {
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currLatLng, zoomLevel));
            mGoogleMap.getUiSettings().setZoomControlsEnabled(false);
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(currLatLng);
            // The blue pin marks the user's own position, apart from the red hotspot pins, and is
            // not recorded in mShownLocations.
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_map_pin));
            mGoogleMap.addMarker(markerOptions);
        } else {
            ErrorUtil.showEnableLocationServiceDialog(mContext);
        }
    }
    public void zoomToRadius(GoogleMap map, float circleRadius, Location currLocation) {
        Log.d(TAG, "Radius :" + circleRadius);
        // Converts the radius to a zoom level and animates the camera to that zoom, centered on
        // currLocation.
        int zoomLevel = calculateZoomLevel(circleRadius);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currLocation.getLatitude(), currLocation.getLongitude()), zoomLevel));
    }
    public void zoomToLevel(GoogleMap map, int zoomLevel, Location currLocation) {
        Log.d(TAG, "Zooming to radius :" + zoomLevel);
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currLocation.getLatitude(), currLocation.getLongitude()), zoomLevel));
    }
    private final GoogleMap.OnCameraChangeListener mOnCameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            Log.d(TAG, "Camera Position Value===>" + cameraPosition.zoom);
            // The toast replaces the fetch, so no hotspots are requested at zoom levels above 14.
            if (cameraPosition.zoom > MAX_ZOOM_LEVEL) {
                Log.d(TAG, "In onCameraChange method ");
                if (mContext != null) {
                    Toast.makeText(mContext, "Zoom in to see hotspots", Toast.LENGTH_LONG).show();
                }
            } else {
                // Reads mMap, so setGoogleMap must have been called before the listener fires.
                int horRadKM = (int) getHorizontalRadiusKM(mMap);
                // Every camera movement at or below the limit sends a new request, and each
                // response only adds the hotspots not yet shown.
                getNearbyBirdLocationToDisplay(cameraPosition.target, horRadKM);
            }
        }
    };
    /**
     * Must be called before addMarkersToMap or any camera change, since both read mMap.
     */
    public void setGoogleMap(GoogleMap mGoogleMap) {
        this.mMap = mGoogleMap;
    }
    /**
     * Uses zoom 16 for a 500 m radius and one level less for each doubling of the radius. For
     * example, 4000 m gives 16 - log2(8) = 13, and 3000 m gives 13.4, truncated to 13. With no
     * circle, the result is 1.
     */
    public int getZoomLevel(Circle circle) {
        int zoomLevel = 1;
        if (circle != null) {
            double scale = circle.getRadius() / 500;
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;
    }
    /**
     * Starts at zoom 1, where one pixel covers about 156,543 m (the equator length / 256), and
     * halves that per level until the screen width in meters is no larger than circleRadius. For a
     * 1080 px screen and 5000 m, this takes 16 halvings and returns 17; a screen width of 0
     * returns 1.
     */
    public int calculateZoomLevel(float circleRadius) {
        int screenWidth = BirdsEyeSharedPrefsHelper.getScreenWidth(BirdsEyeApplication.getApplication());
        double equatorLength = 40075004; // in meters
        double widthInPixels = screenWidth;
        double metersPerPixel = equatorLength / 256;
        int zoomLevel = 1;
        while ((metersPerPixel * widthInPixels) > circleRadius) {
            metersPerPixel /= 2;
            ++zoomLevel;
        }
        return zoomLevel;
    }
}
