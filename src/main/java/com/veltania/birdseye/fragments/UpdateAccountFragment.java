/*
 * Lets a signed-in user submit a new email and password for their account. The email field is
 * filled from stored preferences once the activity exists, and a tap on the update button runs
 * validation, shows a blocking progress dialog and sends both values through the network client. A
 * successful response must carry an auth token, which is saved with the submitted email before the
 * hosting activity is closed. A missing token, a null response or a failed request dismisses the
 * dialog and shows an error dialog instead. The request and its callbacks share the email captured
 * at submission and the progress dialog.
 */
package com.veltania.birdseye.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.NetworkConnUtil;
import com.veltania.birdseye.helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for updating user account
 */
public class UpdateAccountFragment extends Fragment implements View.OnClickListener, BirdsEyeConstants {

    public final String TAG = UpdateAccountFragment.class.getSimpleName();

    private EditText mEmailEditText;

    private EditText mPasswordEditText;

    private Button updateAccountBtn;

    private TextView mErrorText;

    /**
     * Set just before the request is sent and read by the success handler, so the saved user name
     * is the email that was submitted. It stays null until the first valid submission.
     */
    private String mUserEmail = null;

    /**
     * Created anew by each showDialog call. dismissDialog needs it to be non-null, and it is,
     * because every caller of dismissDialog runs only after showDialog has run.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_update_account, container, false);

        mEmailEditText = (EditText) rootView.findViewById(R.id.email_edit_text);
        mPasswordEditText = (EditText) rootView.findViewById(R.id.pwd_edit_text);
        updateAccountBtn = (Button) rootView.findViewById(R.id.update_accnt_button);

        mErrorText = (TextView) rootView.findViewById(R.id.error_text);

        updateAccountBtn.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each time the activity is created, the field is overwritten with the stored user name,
        // so any text already in the field is replaced.
        mEmailEditText.setText(BirdsEyeSharedPrefsHelper.getBITHUserName(getActivity()));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.update_accnt_button:
                updateUserAccount();
                break;

            default: break;
        }
    }

    /**
     * Sends the entered email and password to update the existing account
     */
    private void updateUserAccount() {

        // When validation fails, no dialog is shown and nothing is sent; validateFields has
        // already shown the reason inline or in a dialog.
        if (validateFields()) {
            showDialog();
            mUserEmail = mEmailEditText.getText().toString();
            Response.Listener<JSONObject> successObjectListener = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    storeNewUserResponse(jsonObject);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // no network response on timeouts or connection failures
                    int stastusCode = volleyError.networkResponse != null ? volleyError.networkResponse.statusCode : 0;
                    // The progress dialog is dismissed first so it does not stay over the error
                    // dialog that follows.
                    dismissDialog();
                    // A 409 status shows the account error. Other failures, including status 0
                    // when there is no response, show the server error.
                    if (stastusCode == 409) {
                        ErrorUtil.showErrorDialog(getActivity(), R.string.error_create_accnt_failed_title, R.string.error_create_accnt_failed_message);
                    } else {
                        ErrorUtil.showErrorDialog(getActivity(), R.string.error_server_title, R.string.error_server_message);
                    }
                }
            };

            // Sends the current field text, which is the same email just copied into mUserEmail.
            BirdsEyeNetworkClient.editUserDetail(successObjectListener, errorListener, mEmailEditText.getText().toString(), mPasswordEditText.getText().toString());

        }
    }

    /**
     * validate all user entered input fields
     *
     * @return true/false based on validation
     */
    private boolean validateFields() {

        // Hides any earlier error first, so a form that is now valid shows no old message.
        mErrorText.setVisibility(View.GONE);

        // Checks run in the order email, password, connectivity and stop at the first failure.
        // Both field checks show the same message, so a valid email with an empty password still
        // shows the email/password error.
        if (!Utility.isEmailValid(mEmailEditText.getText().toString())) {
            // show error
            mErrorText.setVisibility(View.VISIBLE);
            mErrorText.setText(getResources().getString(R.string.error_email_pwd_text));
            return false;
        } else if (TextUtils.isEmpty(mPasswordEditText.getText().toString())) {
            // show error
            mErrorText.setVisibility(View.VISIBLE);
            mErrorText.setText(getResources().getString(R.string.error_email_pwd_text));
            return false;
        } else {
            // Connectivity is checked only after both fields pass, and a failure is reported in a
            // dialog rather than in the inline error text.
            boolean connStatus = NetworkConnUtil.isConnectedToInternet(getActivity());

            if (!connStatus) {
                ErrorUtil.showErrorDialog(getActivity(), R.string.error_internet_connect_title, R.string.error_internet_failure_message);
                return false;
            }
        }

        return true;
    }

    /**
     * Stores the auth token and user name from the server response and closes the activity
     */
    private void storeNewUserResponse(JSONObject jsonResponse) {

        // A null response skips straight to the server error below.
        if (jsonResponse != null) {

            try {

                // getString throws JSONException when the key is absent, which skips the saves and
                // finish below and reports the failure after the catch.
                String authToken = jsonResponse.getString(AUTHTOKEN);
                BirdsEyeSharedPrefsHelper.setAuthToken(getActivity(), authToken);
                BirdsEyeSharedPrefsHelper.setBITHUserName(getActivity(), mUserEmail);

                dismissDialog();

                // The return keeps the success path from reaching the error dialog after the
                // catch.
                getActivity().finish();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dismissDialog();
        ErrorUtil.showErrorDialog(getActivity(), R.string.error_server_title, R.string.error_server_message);
    }

    /**
     * Shows progress dialog while request is sent to server
     */
    private void showDialog() {
        progressDialog = new ProgressDialog(getActivity(), R.style.ProgressBar);
        // With setCancelable(false), back presses don't close the dialog, so it stays up until a
        // callback dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Dismisses the progress dialog if it is showing
     */
    private void dismissDialog() {
        // If the dialog is already gone, this does nothing, so calling dismiss twice has no
        // effect.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
