/*
 * Plays a bird's recorded sounds from a dialog list, with one row playing at a time.
 * onCreateDialog reads the "sound" list and the "bird" from the arguments and binds the list.
 * onCreateView then attaches the play/pause click handler. onActivityCreated fetches the sounds
 * over the network when no list was passed, and a successful fetch rebinds a new adapter. Playback
 * goes through Utility.playSoundFromUrl and Utility.pauseSound, and onPause stops it when the
 * dialog leaves the foreground.
 */
package com.veltania.birdseye.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.adapters.SoundAdapter;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.Sound;

import java.util.ArrayList;
import java.util.List;

public class SoundDialogFragment extends DialogFragment implements BirdsEyeConstants {
    private static final String TAG = "SoundDialogFragment";
    private ListView lvSounds;
    private TextView tvTitle;
    private SoundAdapter adapter;
    private List<Sound> birdSounds;
    private Bird bird;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // In a DialogFragment, onCreateDialog runs before onCreateView, so lvSounds is already set
        // here.
        lvSounds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // The icon and index of the row last started. Together with clicked they keep at most
            // one flag true, and that flag is always at lastPosition.
            ImageView lastImgView;
            int lastPosition;
            // One flag per row, sized at the first click, once the rows (passed in or fetched) are
            // listed; clicked[i] is true while row i is the one playing.
            boolean[] clicked;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clicked == null) {
                    clicked = new boolean[parent.getCount()];
                }

                Log.d(TAG, "Item clicked : " + clicked);
                Sound sound = (Sound) parent.getItemAtPosition(position);
                // A row is expected to be a LinearLayout whose second child is a RelativeLayout,
                // whose second child is the play/pause ImageView. A row with any other shape makes
                // the tap do nothing.
                if (view instanceof LinearLayout) {
                    View layoutChildView = ((LinearLayout) view).getChildAt(1);
                    if (layoutChildView instanceof RelativeLayout) {
                        View childView = ((RelativeLayout) layoutChildView).getChildAt(1);
                        if (childView instanceof ImageView) {
                            // Example: tap row 2 and it shows pause and plays. Tap row 4 and row 2
                            // returns to play with its flag cleared while row 4 plays. Tap row 4
                            // again and it shows play and the sound pauses.
                            if (!clicked[position]) {
                                Log.d(TAG, "If : " + position);
                                Log.d(TAG, "If clicked : " + clicked[position]);
                                if (lastImgView != null) {
                                    if (lastImgView instanceof ImageView) {
                                        lastImgView.setImageResource(R.drawable.ic_play);
                                        clicked[lastPosition] = false;
                                    }
                                }
                                lastImgView = (ImageView) childView;
                                lastPosition = position;
                                lastImgView.setImageResource(R.drawable.ic_pause);
                                Utility.playSoundFromUrl(sound.getSound());
                                clicked[position] = true;
                            } else {
                                Log.d(TAG, "Else : " + position);
                                Log.d(TAG, "else clicked : " + clicked[position]);
                                // Only the playing row can have its flag set, so lastImgView here
                                // is that row's icon.
                                lastImgView.setImageResource(R.drawable.ic_play);
                                Utility.pauseSound();
                                clicked[position] = false;
                            }
                        }
                    }
                }
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // inflate layout
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_sound, null);

        lvSounds = (ListView) view.findViewById(R.id.list_view_sounds);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        birdSounds = new ArrayList<>();
        // A missing "sound" argument leaves birdSounds null, which onActivityCreated takes as the
        // cue to fetch.
        birdSounds = getArguments().getParcelableArrayList("sound");
        bird = getArguments().getParcelable("bird");
        adapter = new SoundAdapter(getActivity(), birdSounds);
        lvSounds.setAdapter(adapter);
        // Without a bird argument the title keeps its layout text.
        if (bird != null) {
            tvTitle.setText(bird.getComname());
        }
        // set the customize layout
        alertDialogBuilder.setView(view);
        Dialog dialog = alertDialogBuilder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback when the dialog is paused, so the sound does not go on with the dialog
        // out of view.
        Utility.pauseSound();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "in onactivity created");
        // Only a null list triggers a fetch; an empty list passed in is shown as it is.
        if (birdSounds == null) {
            getBirdSounds(bird);
        }
    }

    /**
     * Fetches all sounds of a particular bird
     *
     * @param bird
     */
    private void getBirdSounds(Bird bird) {
        // handle success event
        Response.Listener<List<Sound>> successListener = new Response.Listener<List<Sound>>() {
            @Override
            public void onResponse(List<Sound> sounds) {

                // A null or empty response keeps birdSounds unchanged.
                if (sounds != null && sounds.size() > 0) {
                    birdSounds = new ArrayList<Sound>(sounds);
                    // A new adapter is set rather than updating the old one, because birdSounds
                    // now refers to a different list.
                    adapter = new SoundAdapter(getActivity(), birdSounds);
                    lvSounds.setAdapter(adapter);
                }
            }
        };

        // handle error event
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Told only while the dialog is still shown.
                if (isAdded()) {
                    ErrorUtil.showErrorDialog(getActivity(), R.string.error_no_sounds_download_title, R.string.error_no_sounds_download_msg);
                }
            }
        };
        // The bird must be non-null here, since its taxon id is read directly; the id is sent as
        // an int.
        BirdsEyeNetworkClient.getBirdSounds(successListener, errorListener, bird.getTaxonId().intValue());
    }


}
