/*
 * Shows a dialog that lets the user pick which kind of offline data to clear, and reports the pick
 * to the host activity as a string key. onAttach keeps the activity as the listener. Each row tap
 * looks up the value at the tapped row index in CLEAR_DATA_VALUES and forwards it. onDetach drops
 * the reference, so the dialog does not keep a detached activity. The clearing itself happens in
 * the host; this class only reports the choice.
 */
package com.veltania.birdseye.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import com.veltania.birdseye.R;

/**
 * Dialog listing what offline data to clear: everything, sounds, photos or thumbnails. The choice
 * goes back to the host activity through OnFragmentInteractionListener.
 */
public class ClearDataFragment extends DialogFragment {
    private final String TAG = ClearDataFragment.class.getSimpleName();

    /**
     * Values sent to the listener, in the order of the R.array.clear_data_options rows. Apart from
     * "clear_all", each is the name of the download folder to empty.
     */
    private static final String[] CLEAR_DATA_VALUES = {"clear_all", "download_sound", "download_photo", "download_thumbnail"};

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Implemented by the host activity to receive the chosen value.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String value);
    }

    public ClearDataFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener, or this cast throws.
        mListener = (OnFragmentInteractionListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.clear_data)
                .setItems(R.array.clear_data_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d(TAG, "Clear option selected: " + CLEAR_DATA_VALUES[which]);
                        // Tapping a list row closes an AlertDialog on its own, so no dismiss call
                        // is needed here, unlike the cancel button below.
                        mListener.onFragmentInteraction(CLEAR_DATA_VALUES[which]);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel only closes the dialog, and the listener hears nothing, so the
                        // host gets no value.
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
