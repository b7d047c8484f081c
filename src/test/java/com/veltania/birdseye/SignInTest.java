/*
 * Robolectric tests of signing in and resetting a password, run against the backend that Host
 * provides. Each test creates a server account with SignIn.account(), opens the login screen from
 * Settings, types into its fields and taps its buttons. It then checks the screen that opens, the
 * dialog message, the stored prefs or the server's records. Replies arrive asynchronously, so the
 * checks go through SignIn.waitForNext and dialogMessage, which poll.
 */
package com.veltania.birdseye;

import static com.veltania.birdseye.SignIn.dialogMessage;
import static com.veltania.birdseye.SignIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.veltania.birdseye.activities.AuthenticationActivity;
import com.veltania.birdseye.activities.EBirdAccountActivity;
import com.veltania.birdseye.helper.BirdsEyeApplication;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 21 and 23: sign in from Settings, and reset a forgotten password from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static AuthenticationActivity loginScreen() {
        // Row 0 of Settings must start AuthenticationActivity; next() fails on any other screen.
        return SignIn.fromSettingsRow(0, AuthenticationActivity.class);
    }

    @Test
    public void signInFromSettingsStoresTheAccountAndOpensEBird() throws Exception {
        // The account exists only on the server, so the app starts signed out.
        String email = SignIn.account();
        AuthenticationActivity login = loginScreen();
        type(login, R.id.email_edit_text, email);
        type(login, R.id.pwd_edit_text, SignIn.PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        assertEquals(EBirdAccountActivity.class.getName(), SignIn.waitForNext(login));
        // The stored user name is the email that was typed.
        assertEquals(email, BirdsEyeSharedPrefsHelper.getBITHUserName(login));
        // The stored id and token are the ones the server handed out: they open the user's assets.
        assertEquals(200, SignIn.get("users/assets", BirdsEyeSharedPrefsHelper.getBITHUserId(login),
                BirdsEyeSharedPrefsHelper.getAuthToken(login)));
    }

    /** LoginFragment's checks: a bad email or an empty password show inline; a wrong password gets the failed dialog. */
    @Test
    public void badInputShowsInlineAndAWrongPasswordGetsTheFailedDialog() throws Exception {
        String email = SignIn.account();
        AuthenticationActivity login = loginScreen();
        TextView error = login.findViewById(R.id.error_text);
        // An email that does not parse fails before any request is sent and shows the inline
        // error.
        type(login, R.id.email_edit_text, "not-an-email");
        type(login, R.id.pwd_edit_text, SignIn.PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        type(login, R.id.email_edit_text, email);
        // A valid email with an empty password also stays inline.
        type(login, R.id.pwd_edit_text, "");
        login.findViewById(R.id.login_button).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        // Correct email, wrong password: the request goes out and the server refuses it.
        type(login, R.id.pwd_edit_text, "wrong-one");
        login.findViewById(R.id.login_button).performClick();
        // The inline error is hidden again when the failure comes from the server.
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(login.getString(R.string.error_loging_failed_message), dialogMessage());
        // No token is stored and no screen is started after the failed login.
        assertNull(BirdsEyeSharedPrefsHelper.getAuthToken(login));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /** A login that fails without a 401 (here it times out) closes the progress and says the server failed. */
    @Test
    public void aLoginThatTimesOutGetsTheServerErrorDialog() throws Exception {
        AuthenticationActivity login = loginScreen();
        type(login, R.id.email_edit_text, SignIn.account());
        type(login, R.id.pwd_edit_text, SignIn.PASSWORD);
        login.findViewById(R.id.login_button).performClick();
        // The pending request is dropped and its error listener gets the timeout instead.
        Response.ErrorListener[] failed = new Response.ErrorListener[1];
        // The cancel filter also captures the login request's error listener. The assignment
        // returns true once the listener is known, so that request is cancelled.
        BirdsEyeApplication.getApplication().getRequestQueue().cancelAll(
                r -> r.getUrl().endsWith("users/login") && (failed[0] = r.getErrorListener()) != null);
        // Calling the listener directly with a TimeoutError stands for a failure that is not a
        // 401.
        failed[0].onErrorResponse(new TimeoutError());
        assertEquals(login.getString(R.string.error_server_message), dialogMessage());
        // The dropped request may still be parsed, which stores the token in the app of the time:
        // wait until it has left the queue, so that the next case starts signed out.
        boolean[] pending = new boolean[1];
        // Each pass cancels any login request still queued and marks pending. |= keeps the mark
        // true across requests, and the wait ends on a pass that finds none.
        Host.waitUntil(() -> {
            pending[0] = false;
            BirdsEyeApplication.getApplication().getRequestQueue().cancelAll(
                    r -> pending[0] |= r.getUrl().endsWith("users/login"));
            return !pending[0];
        });
    }

    @Test
    public void forgottenPasswordForAKnownEmailIsSentAndReturnsToLogin() throws Exception {
        String email = SignIn.account();
        AuthenticationActivity login = loginScreen();
        // The link swaps in the reset form. Host.settle() runs the pending work so its fields
        // exist before they are looked up.
        login.findViewById(R.id.forgot_password).performClick();
        Host.settle();
        type(login, R.id.email_edit_text, email);
        login.findViewById(R.id.reset_password_button).performClick();
        assertEquals(login.getString(R.string.reset_password_success_msg), dialogMessage());
        // The backend writes a line with the email to reset-outbox.log when it sends a reset.
        assertNotNull(SignIn.serverRecord("reset-outbox.log", email));
        // Confirming the dialog must bring the login form back, whose button is found again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
        assertNotNull(login.findViewById(R.id.login_button));
    }

    /** ForgotPasswordFragment's errors: a bad email shows in error_text with the field kept; an unknown one is "not found". */
    @Test
    public void forgottenPasswordErrorsForABadOrUnknownEmail() {
        AuthenticationActivity login = loginScreen();
        login.findViewById(R.id.forgot_password).performClick();
        Host.settle();
        // Both views are looked up after the swap, from the reset form.
        TextView field = login.findViewById(R.id.email_edit_text);
        TextView error = login.findViewById(R.id.error_text);
        type(login, R.id.email_edit_text, "nobody-at-all");
        login.findViewById(R.id.reset_password_button).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        // The inline error shows the email/password text, and the typed value stays in the visible
        // field.
        assertEquals(login.getString(R.string.error_email_pwd_text), error.getText().toString());
        assertEquals(View.VISIBLE, field.getVisibility());
        assertEquals("nobody-at-all", field.getText().toString());
        // A fresh address was never registered, so the server reports it as not found.
        type(login, R.id.email_edit_text, SignIn.newEmail());
        login.findViewById(R.id.reset_password_button).performClick();
        assertEquals(login.getString(R.string.error_email_nofound_message), dialogMessage());
    }
}
