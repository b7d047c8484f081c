/*
 * Creates a new account from an email and password. addNewUser runs validateFields first, and only
 * if it passes shows a progress dialog and sends the request with a success listener and an error
 * listener. On success, storeNewUserResponse requests texts for each product of the returned user,
 * dismisses the dialog and replaces this screen with the home screen. On failure, the dialog is
 * dismissed and an error dialog is chosen from the HTTP status or the error type. The newsletter
 * checkbox only writes a preference when it is unchecked.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.NetworkConnUtil;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.User;
import com.veltania.birdseye.model.UserProduct;

public class CreateAccountActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, BirdsEyeConstants{


    private final String TAG = "CreateAccountActivity";
    private ActionBar mActionBar;
    private EditText mEmailEditText, mPasswordEditText;
    private ProgressDialog progressDialog;
    private TextView mErrorText;
    private Button mCreateAccountBtn;
    private String mUserEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        mActionBar = getActionBar();
        if(mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        mEmailEditText = (EditText) findViewById(R.id.email_edit_text);
        mPasswordEditText = (EditText) findViewById(R.id.pwd_edit_text);
        mErrorText = (TextView) findViewById(R.id.error_text);
        mCreateAccountBtn = (Button) findViewById(R.id.create_accnt_button);
        mCreateAccountBtn.setOnClickListener(this);
        ((CompoundButton) findViewById(R.id.newsletter_check_box)).setOnCheckedChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppTracking.flurryOnActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppTracking.flurryOnActivityStop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_account, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void addNewUser(){
        if(validateFields()){
            mUserEmail = mEmailEditText.getText().toString();
            // The dialog goes up before the request is sent, and each outcome, success or error,
            // dismisses it.
            showDialog();
            Response.Listener<User> successObjectListener = new Response.Listener<User>() {
                @Override
                public void onResponse(User user) {
                    storeNewUserResponse(user);
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Dismissed first so the error dialog is not shown under the progress dialog.
                    dismissDialog();

                    if(error != null) {
                        NetworkResponse response = error.networkResponse;
                        if( response != null) {
                            // 409 means the account already exists. Any other HTTP status gets the
                            // generic failure message.
                            if (response.statusCode == 409) {
                                ErrorUtil.showErrorDialog(CreateAccountActivity.this, R.string.error_create_accnt_exist_title,
                                        R.string.error_create_accnt_exist_message);
                            } else {
                                ErrorUtil.showErrorDialog(CreateAccountActivity.this, R.string.error_create_accnt_failed_title,
                                        R.string.error_create_accnt_failed_message);
                            }
                        }else {
                            // With no HTTP response, a timeout gets its own message; any other
                            // error without a response gets the generic failure message.
                            if(error instanceof TimeoutError){
                                ErrorUtil.showErrorDialog(CreateAccountActivity.this, R.string.error_create_accnt_failed_title,
                                        R.string.error_create_accnt_failed__timeout_message);
                            }else {
                                ErrorUtil.showErrorDialog(CreateAccountActivity.this, R.string.error_create_accnt_failed_title,
                                        R.string.error_create_accnt_failed_message);
                            }
                        }
                    }else {
                        ErrorUtil.showErrorDialog(CreateAccountActivity.this, R.string.error_create_accnt_failed_title,
                                R.string.error_create_accnt_failed_message);
                    }
                }
            };
            // The request reads the email and password from the fields again and sends the app
            // language saved in preferences.
            BirdsEyeNetworkClient.getNewUserAuthToken(successObjectListener, errorListener, mEmailEditText.getText().toString(),
                    mPasswordEditText.getText().toString(), BirdsEyeSharedPrefsHelper.getAppLanguage(this));
        }
    }

    /**
     * Hides any earlier error first, so a passing retry clears the old message. The checks run in
     * order and stop at the first failure: a bad email or an empty password shows the same inline
     * text, and connectivity is checked only when both fields pass, and is reported in a dialog
     * instead. For example, a valid email with an empty password shows the inline error, and the
     * connection is not checked.
     */
    private boolean validateFields() {
        mErrorText.setVisibility(View.GONE);
        boolean isValid = true;
        if(!Utility.isEmailValid(mEmailEditText.getText().toString())){
            mErrorText.setVisibility(View.VISIBLE);
            mErrorText.setText(getResources().getString(R.string.error_email_pwd_text));
            isValid = false;
        }else if(TextUtils.isEmpty(mPasswordEditText.getText().toString())){
            mErrorText.setVisibility(View.VISIBLE);
            mErrorText.setText(getResources().getString(R.string.error_email_pwd_text));
            isValid = false;
        }else if(!NetworkConnUtil.isConnectedToInternet(this)){
            ErrorUtil.showErrorDialog(CreateAccountActivity.this, R.string.error_internet_connect_title,
                    R.string.error_internet_failure_message);
            isValid = false;
        }

        return isValid;
    }

    /**
     * A null user or a user with no products skips the loop and goes straight to the home screen.
     * Otherwise one text request goes out per product, their return values are not used, and the
     * screen moves on right after the loop.
     */
    private void storeNewUserResponse(User user) {
        if(user != null && user.getProducts() != null && user.getProducts().size() > 0){
            for(UserProduct product : user.getProducts()){
                Log.d(TAG,"getting subsText for : "+product);
                BirdsEyeNetworkClient.getUsersBirdsTextsWithProductId(product.getProductId(),BirdsEyeSharedPrefsHelper.getAppLanguage(this));
            }
        }
        dismissDialog();
        gotoHomeActivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.create_accnt_button:
                addNewUser();
                break;
        }
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only unchecking writes the flag, as false; checking writes nothing, so the flag keeps
        // its previous value.
        if(!isChecked){
            BirdsEyeSharedPrefsHelper.setNewsLtrProductFlag(CreateAccountActivity.this,false);
        }
    }

    private void showDialog(){
        // A new dialog is built on each call, and progressDialog always points to the newest one.
        progressDialog = new ProgressDialog(this, R.style.ProgressBar);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * progressDialog must have been created by showDialog first; addNewUser calls showDialog
     * before it sends the request that leads here.
     */
    private void dismissDialog(){
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void gotoHomeActivity(){
        Intent intent = new Intent(CreateAccountActivity.this, HomeActivity.class);
        startActivity(intent);
        // finish removes this form from the back stack, so Back from the home screen does not
        // return to it.
        finish();
    }

}
