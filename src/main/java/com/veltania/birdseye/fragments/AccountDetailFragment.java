/*
 * Shows the signed-in user's name from shared preferences and offers two buttons. Update swaps the
 * content container to UpdateAccountFragment; logout calls Utility.logOut and then closes the
 * hosting activity. Views are looked up in onCreateView and filled in onActivityCreated, where the
 * activity is available for reading preferences.
 */
package com.veltania.birdseye.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.Utility;

public class AccountDetailFragment extends Fragment implements View.OnClickListener {

    private TextView userNameText;
    private Button logoutBtn;
    private Button updateAccontButton;

    public AccountDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_account_detail, container, false);
        userNameText = (TextView) rootView.findViewById(R.id.user_email_text);
        logoutBtn = (Button) rootView.findViewById(R.id.logout_btn);
        updateAccontButton = (Button) rootView.findViewById(R.id.update_account_btn);
        logoutBtn.setOnClickListener(this);
        updateAccontButton.setOnClickListener(this);
        return rootView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so userNameText is already bound here.
        userNameText.setText(BirdsEyeSharedPrefsHelper.getBITHUserName(getActivity()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.update_account_btn:
                updateAccount();
                break;
            case R.id.logout_btn:
                Utility.logOut();
                // finish is called after logOut returns, so the activity closes only once the
                // logout call has completed.
                getActivity().finish();
                break;
            default:
                // do nothing.
        }
    }

    private void updateAccount() {
        // The transaction is not added to the back stack, so Back does not return to this
        // fragment.
        getActivity().getFragmentManager().beginTransaction().replace(R.id.frm_content, new UpdateAccountFragment()).commit();
    }
}
