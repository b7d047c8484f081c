/*
 * Runs the app's own sign-in screen. A login tap checks the email format, a non-empty password and
 * connectivity in that order. It then asks BirdsEyeNetworkClient.getLoginAuthToken for a User,
 * sending the stored app language with the request. On success it opens EBirdAccountActivity,
 * passing on this fragment's arguments, and finishes the host activity. Other controls open
 * account creation, swap in ForgotPasswordFragment, or show an info toast.
 */
package com.veltania.birdseye.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.activities.CreateAccountActivity;
import com.veltania.birdseye.activities.EBirdAccountActivity;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.NetworkConnUtil;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener, BirdsEyeConstants {
    private final String TAG = "LoginFragment";
    private EditText mEmailText, mPasswordText;
    private ImageButton button_info;
    private Button mCreateAcntButton;
    private Button mLoginButton;
    private String userEmail = null;
    private ProgressDialog progressDialog;
    private TextView mForgotPasswordText;
    private TextView mErrorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_login, container, false);

        mEmailText = (EditText) rootView.findViewById(R.id.email_edit_text);
        mPasswordText = (EditText) rootView.findViewById(R.id.pwd_edit_text);

        mCreateAcntButton = (Button) rootView.findViewById(R.id.create_accnt_button);
        mLoginButton = (Button) rootView.findViewById(R.id.login_button);
        mForgotPasswordText = (TextView) rootView.findViewById(R.id.forgot_password);
        mErrorText = (TextView) rootView.findViewById(R.id.error_text);
        // The info button gets no dedicated method. Its click is handled inline in onClick.
        button_info = (ImageButton) rootView.findViewById(R.id.image_button_info);

        mCreateAcntButton.setOnClickListener(this);
        mLoginButton.setOnClickListener(this);
        mForgotPasswordText.setOnClickListener(this);
        button_info.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.create_accnt_button:
                createAccount();
                break;
            case R.id.login_button:
                login();
                break;
            case R.id.forgot_password:
                forgotPassword();
                break;
            case R.id.image_button_info:
                Toast toast = Toast.makeText(getActivity(), R.string.login_info_text, Toast.LENGTH_LONG);
                // The toast is centred so it is not anchored at the default bottom position.
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                break;
        }
    }

    /**
     * Only the first failing check is reported. For example, a malformed email with an empty
     * password shows one inline error, and neither the password nor the network is checked.
     */
    private boolean validateFields(){
        boolean result = true;

        mErrorText.setVisibility(View.GONE);

        if(!Utility.isEmailValid(mEmailText.getText().toString())){
            mErrorText.setVisibility(View.VISIBLE);
            mErrorText.setText(getResources().getString(R.string.error_email_pwd_text));
            result = false;
        }
        else if(TextUtils.isEmpty(mPasswordText.getText().toString())){
            mErrorText.setVisibility(View.VISIBLE);
            mErrorText.setText(getString(R.string.error_email_pwd_text));
            result = false;
        }
        else if(!NetworkConnUtil.isConnectedToInternet(getActivity())){
            ErrorUtil.showErrorDialog(getActivity(), R.string.error_internet_connect_title,
                    R.string.error_internet_failure_message);
            result = false;
        }

        return result;
    }

    private void createAccount() {
        // The host activity is not finished here, so Back from account creation returns to this
        // screen.
        Intent registerActivity = new Intent(getActivity(), CreateAccountActivity.class);
        startActivity(registerActivity);
    }

    // Navigating user to Forgot Password Fragment
    private void forgotPassword() {
        // The replace is not added to the back stack, so Back does not restore this fragment.
        // ForgotPasswordFragment brings it back by replacing frm_content again.
        getActivity().getFragmentManager().beginTransaction()
                .replace(R.id.frm_content, new ForgotPasswordFragment())
                .commit();
    }

    private void login() {

        if (validateFields()) {
            showDialog();
            // Only storeLoginResponse reads this value. The request itself takes the email
            // straight from the field.
            userEmail = mEmailText.getText().toString();

            // On success, continue to the eBird account screen
            Response.Listener<User> successObjectListener = new Response.Listener<User>() {
                @Override
                public void onResponse(User user) {
                    // The User delivered by the client is not read here. Reaching this listener is
                    // enough to move on.
                    dismissDialog();
                    goToBirdActivity();
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissDialog();
                    NetworkResponse networkResponse = error.networkResponse;
                    // A null networkResponse means no HTTP reply arrived, and that case is shown
                    // as a server error.
                    if(networkResponse != null){
                        int errorCode = error.networkResponse.statusCode;
                        Log.d(TAG, "Error code" + errorCode);
                        // Only 401 is treated as wrong credentials. Every other status gets the
                        // generic server dialog.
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
            // Call Network Client
            BirdsEyeNetworkClient.getLoginAuthToken(successObjectListener, errorListener, mEmailText.getText().toString(),
                    mPasswordText.getText().toString(), BirdsEyeSharedPrefsHelper.getAppLanguage(getActivity()));
        }

    }

    /**
     * Would store the user id, auth token and entered email in shared preferences. A missing key
     * throws JSONException, which skips the remaining saves but still dismisses the dialog.
     */
    private void storeLoginResponse(JSONObject loginResponse) {
        if (loginResponse != null) {
            String userId = null;
            try {
                userId = loginResponse.getString("userid");
                BirdsEyeSharedPrefsHelper.setBITHUserId(getActivity(),userId);
                String auth_token = loginResponse.getString("authtoken");
                //storing auth token in Shared Preferences
                BirdsEyeSharedPrefsHelper.setAuthToken(getActivity(),auth_token);
                BirdsEyeSharedPrefsHelper.setBITHUserName(getActivity(), userEmail);


            } catch (JSONException e) {
                e.printStackTrace();
            }
            dismissDialog();
        }
    }

    private void goToBirdActivity() {
        Intent intent = new Intent(getActivity(), EBirdAccountActivity.class);
        if(getArguments() != null) {
            Log.d(TAG, "Arguments: " + getArguments());
            // Copies whatever arguments the caller supplied onto the intent, so they reach the
            // next activity unchanged.
            intent.putExtras(getArguments());
        }
        startActivity(intent);
        // Finishing the host activity keeps Back from returning to the login screen after a
        // successful login.
        getActivity().finish();
    }

    private void showDialog() {
        progressDialog = new ProgressDialog(getActivity(), R.style.ProgressBar);
        // Back cannot dismiss the dialog while the login request is pending.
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
