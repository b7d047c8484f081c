/*
 * Runs the password-reset screen. A tapped reset button first checks the email format, then shows
 * a progress dialog and sends the address through BirdsEyeNetworkClient.resetUserPasswordAPI. The
 * response status picks the outcome: a 204 opens a dialog that swaps LoginFragment into
 * frm_content, and a 400 reports that no account uses the email. Any other failure reports a
 * server error.
 */
package com.veltania.birdseye.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "ForgotPasswordFragment";

    private Button resetPasswordButton;
    /**
     * Set when a reset starts, but the request reads the edit text directly rather than this
     * field.
     */
    private String userEmail;
    private ProgressDialog progressDialog;
    private EditText mEmailEditText;
    private TextView mErrorText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(
                R.layout.fragment_forgot_password, container, false);

        resetPasswordButton = (Button) rootView.findViewById(R.id.reset_password_button);
        mEmailEditText = (EditText)rootView.findViewById(R.id.email_edit_text);
        mErrorText = (TextView)rootView.findViewById(R.id.error_text);
        resetPasswordButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Unlike the login screens, this check does not test connectivity. Offline failures therefore
     * arrive in the error listener as server errors.
     */
    private boolean validateFields(){
        boolean result = true;

        mErrorText.setVisibility(View.GONE);

        // This reuses the email/password error string for a bad email format.
        if(!Utility.isEmailValid(mEmailEditText.getText().toString())){
            mErrorText.setVisibility(View.VISIBLE);
            mErrorText.setText(getResources().getString(R.string.error_email_pwd_text));
            result = false;
        }

        return result;
    }

    private void resetPassword() {

        if (validateFields()) {
            // The dialog comes up only after validation passes, so a bad email never leaves a
            // dialog to dismiss.
            showDialog();
            userEmail = mEmailEditText.getText().toString();

            Response.Listener<JSONObject> successObjectListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    dismissDialog();
                    try {

                        // The outcome is read from a status_code field in the JSON body. Values
                        // other than 204 and 400 only close the progress dialog and show nothing
                        // more.
                        int statusCode =response.getInt("status_code");

                        Log.d(TAG, "Status code" + statusCode);
                        if(statusCode == 204){
                            // Displaying success message
                            showSuccessDialog(R.string.reset_password_success_msg);
                        }else if(statusCode == 400){
                            // Displaying error message if email id is not associated with an account.
                            ErrorUtil.showErrorDialog(getActivity(), R.string.error_email_not_found_title,
                                    R.string.error_email_nofound_message);
                        }

                    } catch (JSONException e) {
                        // A body without status_code is only logged. The progress dialog was
                        // already dismissed above, so the screen stays usable.
                        e.printStackTrace();
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Dismissing first keeps the progress dialog from covering the error dialog.
                    dismissDialog();
                    // Volley delivers every non-2xx status here, so a 400 never reaches the
                    // success listener: it means no account uses the email.
                    if (error.networkResponse != null && error.networkResponse.statusCode == 400) {
                        ErrorUtil.showErrorDialog(getActivity(), R.string.error_email_not_found_title,
                                R.string.error_email_nofound_message);
                        return;
                    }
                    ErrorUtil.showErrorDialog(getActivity(), R.string.error_server_title,
                            R.string.error_server_message);
                }
            };
            // Call Network Client
            BirdsEyeNetworkClient.resetUserPasswordAPI(successObjectListener, errorListener, mEmailEditText.getText().toString());
        }
    }

    /**
     * Shows a dialog with the given message; confirming it returns to the login screen.
     */
    private void showSuccessDialog(int messageId) {
        // Creates an alert dialog with the requested resource id. as the message
        AlertDialog.Builder successDialog = new AlertDialog.Builder(getActivity());
        // messageId is a string resource id, so the builder resolves the text itself.
        successDialog.setMessage(messageId);
        successDialog.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // A new LoginFragment replaces this one, so the login fields start empty.
                        // This needs the host activity to have a frm_content container.
                        dialog.dismiss();
                        //Navigating back to Login Fragment
                        getActivity().getFragmentManager().beginTransaction()
                                .replace(R.id.frm_content, new LoginFragment())
                                .commit();
                    }
                });
        // Shows the dialog to the user
        successDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The reset button is the only view registered with this listener.
            case R.id.reset_password_button:
                resetPassword();
                break;
        }
    }

    private void showDialog() {
        progressDialog = new ProgressDialog(getActivity(), R.style.ProgressBar);
        progressDialog.setCancelable(false);
        // Since the dialog cannot be cancelled, it closes only through dismissDialog in one of the
        // listeners.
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
