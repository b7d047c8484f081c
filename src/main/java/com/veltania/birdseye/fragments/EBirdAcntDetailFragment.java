/*
 * Shows the signed-in account's stored user name, with two actions. Reset password opens an
 * external web page through an ACTION_VIEW intent. Logout calls Utility.eBirdLogout and then
 * finishes the host activity. The views and click listeners are bound in onCreateView, and the
 * name is filled in onActivityCreated.
 */
package com.veltania.birdseye.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.Utility;

public class EBirdAcntDetailFragment extends Fragment implements View.OnClickListener, BirdsEyeConstants {

    private TextView eBirdUserName;
    private Button resetPwdButton;
    private Button logoutButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ebird_detail, container, false);
        eBirdUserName = (TextView) rootView.findViewById(R.id.ebird_username_text);
        resetPwdButton = (Button) rootView.findViewById(R.id.button_reset_password);
        logoutButton = (Button) rootView.findViewById(R.id.logout_button);

        resetPwdButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The name is read from shared preferences each time the activity is created, so it
        // reflects the stored login.
        eBirdUserName.setText(BirdsEyeSharedPrefsHelper.getEbirdUserName(getActivity()));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.button_reset_password:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://secure.birds.cornell.edu/cassso/account/forgotPassword?service=https://ebird.org/ebird/j_spring_cas_security_check?portal=ebird"));
                getActivity().startActivity(intent);
                break;

            case R.id.logout_button:
                // Logout runs before the host activity is finished, so the user does not come back
                // to an account screen that is still signed in.
                Utility.eBirdLogout();
                getActivity().finish();
                break;
        }
    }
}
