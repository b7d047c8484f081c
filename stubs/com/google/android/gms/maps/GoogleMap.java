// Stand-in for Google Play services' GoogleMap (the getMap() era, before Play services 9.2): not a
// renderer. It keeps the markers, camera, settings and listeners the app sets; SupportMapFragment
// shows the markers as plain rows (see there). Camera moves take effect at once, without animation,
// and are reported to the OnCameraChangeListener.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final SupportMapFragment mFragment;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final UiSettings mUiSettings = new UiSettings();
    private int mMapType = MAP_TYPE_NORMAL;
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), CameraUpdate.MIN_ZOOM);
    private Marker mInfoWindowMarker;
    private OnCameraChangeListener mOnCameraChangeListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMapLongClickListener mOnMapLongClickListener;
    private OnMapLoadedCallback mPendingMapLoadedCallback;

    GoogleMap(SupportMapFragment fragment) {
        mFragment = fragment;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        mFragment.showMarkerRows();
        return marker;
    }

    /**
     * The markers in the order they were added (read-only); the fragment's rows are made from it.
     */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(mMarkers);
    }

    /**
     * Called by Marker.showInfoWindow: only one info window is open at a time, and its row also
     * shows the marker's snippet.
     */
    public void showInfoWindow(Marker marker) {
        mInfoWindowMarker = marker;
        mFragment.showMarkerRows();
    }

    Marker getInfoWindowMarker() {
        return mInfoWindowMarker;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update);
    }

    public void animateCamera(CameraUpdate update) {
        setCamera(update);
    }

    private void setCamera(CameraUpdate update) {
        mCameraPosition = update.position;
        if (mOnCameraChangeListener != null) {
            mOnCameraChangeListener.onCameraChange(mCameraPosition);
        }
    }

    public Projection getProjection() {
        return new Projection(mCameraPosition);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    /**
     * Kept only: the placeholder rows are plain text, not the adapter's views.
     */
    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mOnMapLongClickListener = listener;
    }

    /**
     * The map counts as loaded once the fragment's view exists: the callback runs now if it does,
     * otherwise right after the view is created.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (mFragment.getView() != null) {
            callback.onMapLoaded();
        } else {
            mPendingMapLoadedCallback = callback;
        }
    }

    void onViewCreated() {
        if (mPendingMapLoadedCallback != null) {
            OnMapLoadedCallback callback = mPendingMapLoadedCallback;
            mPendingMapLoadedCallback = null;
            callback.onMapLoaded();
        }
    }

    /**
     * A tap on a marker's row is a tap on its info window.
     */
    void clickInfoWindow(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /**
     * A long press on the placeholder is a long press on the map at the camera target.
     */
    boolean longClick() {
        if (mOnMapLongClickListener == null) {
            return false;
        }
        mOnMapLongClickListener.onMapLongClick(mCameraPosition.target);
        return true;
    }
}
