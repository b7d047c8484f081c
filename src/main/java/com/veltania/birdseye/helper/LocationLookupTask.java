/*
 * Looks up the region of the location saved in shared preferences, using the platform Geocoder on
 * the task's background thread, and stores its state, county and country back into preferences. It
 * asks for up to 20 candidate addresses, and each of the three fields takes the first non-empty
 * value found across them, so later addresses can fill gaps left by earlier ones. Nothing is
 * written unless all three end up filled, and nothing is returned to the caller.
 */
package com.veltania.birdseye.helper;

import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.util.Log;

import com.veltania.birdseye.util.BaseAsyncTask;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class LocationLookupTask extends BaseAsyncTask<Void,Void,Void> {

    private final static String TAG = "LocationLookupTask";

    @Override
    protected Void doInBackground(Void... params) {

        double latitude = BirdsEyeSharedPrefsHelper.getCurrentLocationLatitude(BirdsEyeApplication.getApplication());
        double longitude = BirdsEyeSharedPrefsHelper.getCurrentLocationLongitude(BirdsEyeApplication.getApplication());

        Geocoder geocoder = new Geocoder(BirdsEyeApplication.getApplication(), Locale.getDefault());

        String state = null;
        String countyName = null;
        String country = null;

        try {
            // Asks for at most 20 addresses, since a single address often lacks one of the three
            // fields.
            List<Address> returnAddresses = geocoder.getFromLocation(latitude, longitude, 20);

            if(returnAddresses != null) {
                for (Address a : returnAddresses) {
                    Log.d(TAG,"Starting through address");

                    if(TextUtils.isEmpty(state) && !TextUtils.isEmpty(a.getAdminArea())) {
                        state = a.getAdminArea();
                    }

                    if(TextUtils.isEmpty(countyName) && !TextUtils.isEmpty(a.getSubAdminArea())) {
                        countyName = a.getSubAdminArea();
                    }

                    if(TextUtils.isEmpty(country) && !TextUtils.isEmpty(a.getCountryName())) {
                        country = a.getCountryName();
                    }

                    // This is the only place anything is saved, so a partial result is dropped:
                    // for example, with a state and a country but no county in any address, the
                    // stored values stay as they were.
                    if(!TextUtils.isEmpty(countyName) && !TextUtils.isEmpty(state) && !TextUtils.isEmpty(country)) {

                        BirdsEyeSharedPrefsHelper.setState(BirdsEyeApplication.getApplication(), state);
                        BirdsEyeSharedPrefsHelper.setCountry(BirdsEyeApplication.getApplication(), country);
                        BirdsEyeSharedPrefsHelper.setCountyName(BirdsEyeApplication.getApplication(), countyName);

                        Log.d(TAG,"got everything break");
                        break;

                    }

                }
            }


        } catch (IOException e) {
            // A geocoder I/O failure is only printed, which also leaves the stored values
            // unchanged.
            e.printStackTrace();
        }

        return null;
    }

}
