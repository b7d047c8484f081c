/*
 * Runs the eBird sign-in screen. It checks that both fields are filled and the device is online,
 * then sends the credentials through BirdsEyeNetworkClient.eBirdLoginAPI while a progress dialog
 * that cannot be cancelled blocks the screen. A successful response saves the credentials and a
 * life-list update flag in shared preferences, then goToHomeActivity opens the next screen and
 * closes this one. The menu's skip button takes the same exit without saving anything. Every path
 * out of this screen first clears the life-list table.
 */
package com.veltania.birdseye.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.activities.HomeActivity;
import com.veltania.birdseye.helper.ActivitiesHelper;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.NetworkConnUtil;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;

import org.json.JSONObject;

public class EBirdLoginFragment extends Fragment implements View.OnClickListener, BirdsEyeConstants {
    private final String TAG = "EBirdLoginFragment";

    private EditText eBirdUserName, eBirdUserPwd;
    private Button signInButton;
    private Button eBirdAccountButton;
    private ProgressDialog progressDialog;
    /**
     * Copied from the fields when sign-in starts and read again in storeEbirdLoginResponse, so the
     * saved values are the ones that were submitted.
     */
    private String mEbirdUserName;
    private String mEbirdPassword;
    private TextView eBirdForgotpwdText;
    private TextView mErrorText;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu, and the skip button would
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_ebird_login, container, false);

        eBirdUserName = (EditText)rootView.findViewById(R.id.ebird_username);
        eBirdUserPwd = (EditText)rootView.findViewById(R.id.ebird_password);
        signInButton = (Button)rootView.findViewById(R.id.signin_button);
        eBirdAccountButton = (Button)rootView.findViewById(R.id.ebird_accnt_btn);
        eBirdForgotpwdText = (TextView)rootView.findViewById(R.id.ebird_forgot_password);
        mErrorText = (TextView)rootView.findViewById(R.id.error_text);
        // All three clickable views send their clicks to this fragment's onClick, which tells them
        // apart by view id.
        signInButton.setOnClickListener(this);
        eBirdAccountButton.setOnClickListener(this);
        eBirdForgotpwdText.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_ebird, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Skipping leaves the stored eBird credentials and the life-list flag as they were, but
        // still clears the life-list table inside goToHomeActivity.
        if(item.getItemId() == R.id.skip_btn){
            goToHomeActivity();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns false after the first failed check, so only one error shows at a time. Empty fields
     * produce inline text, while having no connection produces a dialog.
     */
    private boolean validateFields(){
        boolean result = true;
        mErrorText.setVisibility(View.GONE);

        // For example, username "a" with an empty password shows the inline error and returns
        // false, and the network is not checked at all.
        if(TextUtils.isEmpty(eBirdUserName.getText().toString())
                || TextUtils.isEmpty(eBirdUserPwd.getText().toString())){
            mErrorText.setVisibility(View.VISIBLE);
            mErrorText.setText(getResources().getString(R.string.error_email_pwd_text));
            result = false;
        }
        else if(!NetworkConnUtil.isConnectedToInternet(getActivity())){
            ErrorUtil.showErrorDialog(getActivity(), R.string.error_internet_connect_title,
                    R.string.error_internet_failure_message);
            result = false;
        }
        return result;
    }

    private void eBirdSignIn(){
        if(validateFields()){
            mEbirdUserName = eBirdUserName.getText().toString();
            mEbirdPassword = eBirdUserPwd.getText().toString();

            // The dialog cannot be cancelled, so only one of the two listeners below can close it.
            showDialog();
            Response.Listener<JSONObject> successObjectListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    storeEbirdLoginResponse(jsonObject);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The dialog is dismissed before any error dialog is shown, so the two never
                    // overlap.
                    dismissDialog();
                    NetworkResponse networkResponse = volleyError.networkResponse;
                    // networkResponse is null when no HTTP response arrived at all, and that case
                    // falls through to the generic server error below.
                    if (networkResponse != null) {
                        int errorCode = volleyError.networkResponse.statusCode;
                        Log.d(TAG, "Error code" + errorCode);
                        // Only 401 counts as wrong credentials. Any other status, such as 500,
                        // shows the server error instead.
                        if(errorCode == 401){
                            ErrorUtil.showErrorDialog(getActivity(), R.string.error_login_failed_title,
                                    R.string.error_loging_failed_message);
                            return;
                        }

                    }
                    ErrorUtil.showErrorDialog(getActivity(), R.string.error_server_title,
                            R.string.error_server_message);
                }
            };

            // The request reads the field text again at the same moment the fields were copied, so
            // it matches mEbirdUserName and mEbirdPassword.
            BirdsEyeNetworkClient.eBirdLoginAPI(successObjectListener, errorListener,
                    eBirdUserName.getText().toString(), eBirdUserPwd.getText().toString());
        }

    }

    /**
     * Called only from the success listener. A null body leaves the progress dialog showing, and
     * nothing is stored.
     */
    private void storeEbirdLoginResponse(JSONObject eBirdloginResponse) {
        if (eBirdloginResponse != null) {
            BirdsEyeSharedPrefsHelper.setEbirdUserName(getActivity(),mEbirdUserName);
            BirdsEyeSharedPrefsHelper.setEbirdPassword(getActivity(),mEbirdPassword);

            // Setting this flag together with emptying the table in goToHomeActivity means the
            // next screen starts with no life-list rows and the flag raised.
            BirdsEyeSharedPrefsHelper.setLifeListupdateFlag(getActivity(),true);
            dismissDialog();
            goToHomeActivity();
        }
    }

    private void goToHomeActivity() {

        Intent intent;
        // A caller can choose the destination by passing an ActivitiesHelper.ActivitiesEnum under
        // "dest_activity". Without it the destination is HomeActivity.
        if(getArguments() != null && getArguments().get("dest_activity") != null) {
            Class homeActivity = ActivitiesHelper.getActivityClass((ActivitiesHelper.ActivitiesEnum) getArguments().get("dest_activity"));
            intent = new Intent(getActivity(), homeActivity);

        }else{
            intent = new Intent(getActivity(), HomeActivity.class);

        }
        // This runs on both the skip path and the signed-in path, before the next activity starts.
        SQLiteDatabaseHandler sqLiteDatabaseHandler = new SQLiteDatabaseHandler(getActivity());
        // Deleting all rows in lifelist table
        sqLiteDatabaseHandler.deleteLifeListTableEntries();

        getActivity().startActivity(intent);
        // finish removes the login screen, so Back from the destination does not return here.
        getActivity().finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signin_button:
                eBirdSignIn();
                break;
            case R.id.ebird_forgot_password:
                // Both links open in an external browser through ACTION_VIEW, and the fragment
                // stays in place underneath.
                Intent forgotPwdIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://secure.birds.cornell.edu/cassso/account/forgotPassword?" +
                        "service=https://ebird.org/ebird/j_spring_cas_security_check?portal=ebird"));
                startActivity(forgotPwdIntent);
                break;
            case R.id.ebird_accnt_btn:
                Intent ebirdAcntIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://secure.birds.cornell.edu/cassso/account/create"));
                startActivity(ebirdAcntIntent);
                break;
        }
    }
    private void showDialog() {
        progressDialog = new ProgressDialog(getActivity(), R.style.ProgressBar);
        // Back cannot dismiss the dialog while a request is pending.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    private void dismissDialog() {
        // This relies on showDialog having run first, because progressDialog stays null until
        // then.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


}
