// Stand-in for Google Play services' SupportMapFragment: a support-v4 Fragment whose view is a plain
// placeholder, not a map. The view is a vertical LinearLayout with one TextView row per marker that
// has a title (the markers an info window can open for), in the order they were added; the row of
// the marker whose info window is open also shows its snippet on a second line. Clicking a row is a
// tap on that marker's info window (GoogleMap.OnInfoWindowClickListener), and a long click on the
// placeholder is a long press on the map at the camera target (GoogleMap.OnMapLongClickListener).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;
    private LinearLayout mMarkerRows;

    public SupportMapFragment() {
    }

    /**
     * The same map for the life of the fragment, also before its view exists.
     */
    public GoogleMap getMap() {
        // Unlike the Play services class, whose getMap() returns null until the fragment's view is
        // ready, this stub creates the map on the first call.
        if (mMap == null) {
            mMap = new GoogleMap(this);
        }
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMarkerRows = new LinearLayout(inflater.getContext());
        mMarkerRows.setOrientation(LinearLayout.VERTICAL);
        mMarkerRows.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return getMap().longClick();
            }
        });
        showMarkerRows();
        return mMarkerRows;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getMap().onViewCreated();
    }

    /**
     * Rebuilds the rows from the map's markers; nothing to do before the view exists.
     */
    void showMarkerRows() {
        if (mMarkerRows == null) {
            return;
        }
        mMarkerRows.removeAllViews();
        for (final Marker marker : getMap().getMarkers()) {
            if (marker.getTitle() == null) {
                continue;
            }
            TextView row = new TextView(mMarkerRows.getContext());
            if (marker == getMap().getInfoWindowMarker() && marker.getSnippet() != null) {
                row.setText(marker.getTitle() + "\n" + marker.getSnippet());
            } else {
                row.setText(marker.getTitle());
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getMap().clickInfoWindow(marker);
                }
            });
            mMarkerRows.addView(row);
        }
    }
}
