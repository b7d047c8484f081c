/*
 * Robolectric tests for creating, updating and logging out of an account, driven through the real
 * screens. Each test opens the account or login screen from settings row 0, types into the fields,
 * clicks, and then checks the saved user id, name and token in shared preferences. Where it can,
 * it also checks the server's own record or calls server endpoints with the saved token. Two tests
 * capture the pending users/edit request from the Volley queue, feeding it a chosen reply or error
 * to reach the failure paths.
 */
package com.veltania.birdseye;

import static com.veltania.birdseye.SignIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.JsonRequest;
import com.fasterxml.jackson.databind.JsonNode;
import com.veltania.birdseye.activities.AuthenticationActivity;
import com.veltania.birdseye.activities.CreateAccountActivity;
import com.veltania.birdseye.activities.HomeActivity;
import com.veltania.birdseye.helper.BirdsEyeApplication;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/** Jobs 22 and 24: create an account from the login screen; update the account, then log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Leaves the form filled but not submitted, so each caller can toggle the newsletter box or
     * submit an existing email first.
     */
    private static CreateAccountActivity createAccountScreen(String email) {
        AuthenticationActivity login = SignIn.fromSettingsRow(0, AuthenticationActivity.class);
        login.findViewById(R.id.create_accnt_button).performClick();
        CreateAccountActivity create = SignIn.next(login, CreateAccountActivity.class);
        type(create, R.id.email_edit_text, email);
        type(create, R.id.pwd_edit_text, SignIn.PASSWORD);
        return create;
    }

    @Test
    public void newAccountWithoutNewsletterIsStoredOnTheServerAndOpensHome() throws Exception {
        String email = SignIn.newEmail();
        CreateAccountActivity create = createAccountScreen(email);
        // A single click must leave the box unchecked, because the server record is then expected
        // to store newsletter as false.
        create.findViewById(R.id.newsletter_check_box).performClick();
        create.findViewById(R.id.create_accnt_button).performClick();
        assertEquals(HomeActivity.class.getName(), SignIn.waitForNext(create));
        JsonNode stored = SignIn.serverRecord("state.json", email);
        assertFalse(stored.get("newsletter").asBoolean());
        // The saved user id must equal the id the server stored, and the saved token must open
        // users/assets with status 200, which proves the token is live.
        assertEquals(stored.get("userid").asText(), BirdsEyeSharedPrefsHelper.getBITHUserId(create));
        assertEquals(email, BirdsEyeSharedPrefsHelper.getBITHUserName(create));
        assertEquals(200, SignIn.get("users/assets", stored.get("userid").asText(),
                BirdsEyeSharedPrefsHelper.getAuthToken(create)));
    }

    @Test
    public void existingEmailGetsTheAccountExistsMessage() throws Exception {
        // SignIn.account() gives an email that already has an account, so creation must fail with
        // the exists message and save no token.
        CreateAccountActivity create = createAccountScreen(SignIn.account());
        create.findViewById(R.id.create_accnt_button).performClick();
        assertEquals(create.getString(R.string.error_create_accnt_exist_message), SignIn.dialogMessage());
        assertNull(BirdsEyeSharedPrefsHelper.getAuthToken(create));
    }

    @Test
    public void updateAccountSendsTheNewDetailsThenLogoutClearsTheUser() throws Exception {
        String email = SignIn.signedIn();
        // Read before the update so the test can show the update replaced the token.
        String oldToken = BirdsEyeSharedPrefsHelper.getAuthToken(Host.app());
        AuthenticationActivity account = SignIn.fromSettingsRow(0, AuthenticationActivity.class);
        assertEquals(email, ((TextView) account.findViewById(R.id.user_email_text)).getText().toString());
        // Opens the edit form, which after settling must be prefilled with the current email.
        account.findViewById(R.id.update_account_btn).performClick();
        Host.settle();
        assertEquals(email, ((TextView) account.findViewById(R.id.email_edit_text)).getText().toString());
        String newEmail = SignIn.newEmail();
        type(account, R.id.email_edit_text, newEmail);
        type(account, R.id.pwd_edit_text, "Changed-2");
        account.findViewById(R.id.update_accnt_button).performClick();
        // Finishing the screen is the success path; the assertions below wait on it.
        Host.waitUntil(account::isFinishing);
        String token = BirdsEyeSharedPrefsHelper.getAuthToken(account);
        assertNotEquals(oldToken, token);
        assertEquals(newEmail, BirdsEyeSharedPrefsHelper.getBITHUserName(account));
        assertEquals(200, SignIn.get("users/assets", BirdsEyeSharedPrefsHelper.getBITHUserId(account), token));
        // Logging in with the new email and new password proves the server stored both changes,
        // not just the local preferences.
        assertTrue(SignIn.post("users/login", "{\"email\":\"" + newEmail + "\",\"password\":\"Changed-2\"}").has("authtoken"));

        // Reopened from settings so logout runs on a fresh screen; it must clear id, token and
        // name and close the screen.
        AuthenticationActivity again = SignIn.fromSettingsRow(0, AuthenticationActivity.class);
        again.findViewById(R.id.logout_btn).performClick();
        assertNull(BirdsEyeSharedPrefsHelper.getBITHUserId(again));
        assertNull(BirdsEyeSharedPrefsHelper.getAuthToken(again));
        assertNull(BirdsEyeSharedPrefsHelper.getBITHUserName(again));
        assertTrue(again.isFinishing());
    }

    /** A success reply without the auth token closes the progress, says the server failed and keeps the screen and token. */
    @Test
    public void updateReplyWithoutTokenGetsTheServerErrorDialog() throws Exception {
        SignIn.signedIn();
        String oldToken = BirdsEyeSharedPrefsHelper.getAuthToken(Host.app());
        AuthenticationActivity account = SignIn.fromSettingsRow(0, AuthenticationActivity.class);
        account.findViewById(R.id.update_account_btn).performClick();
        Host.settle();
        type(account, R.id.pwd_edit_text, "Changed-2");
        account.findViewById(R.id.update_accnt_button).performClick();
        // The pending request gets the reply {} and is then dropped, so the server's own reply is not delivered.
        Request<?>[] pending = new Request<?>[1];
        // The assignment stores the matching request and compares it with null; since a request is
        // never null, the predicate is false and cancelAll cancels nothing, so the request stays
        // pending.
        BirdsEyeApplication.getApplication().getRequestQueue().cancelAll(r -> r.getUrl().endsWith("users/edit") && (pending[0] = r) == null);
        // Reflection is needed because deliverResponse is not public; calling it with an empty
        // JSONObject runs the screen's success listener on a reply without authtoken.
        Method deliver = JsonRequest.class.getDeclaredMethod("deliverResponse", Object.class);
        deliver.setAccessible(true);
        deliver.invoke(pending[0], new JSONObject());
        // Cancelling afterwards makes Volley skip delivery of the server's real reply, so only the
        // empty reply is seen.
        pending[0].cancel();
        assertEquals(account.getString(R.string.error_server_message), SignIn.dialogMessage());
        assertFalse(account.isFinishing());
        // The failed reply must not overwrite the saved token.
        assertEquals(oldToken, BirdsEyeSharedPrefsHelper.getAuthToken(account));
    }

    /** An update that fails without a 409 (here it times out) closes the progress and says the server failed. */
    @Test
    public void updateThatTimesOutGetsTheServerErrorDialog() throws Exception {
        SignIn.signedIn();
        AuthenticationActivity account = SignIn.fromSettingsRow(0, AuthenticationActivity.class);
        account.findViewById(R.id.update_account_btn).performClick();
        Host.settle();
        type(account, R.id.pwd_edit_text, "Changed-3");
        account.findViewById(R.id.update_accnt_button).performClick();
        Response.ErrorListener[] failed = new Response.ErrorListener[1];
        BirdsEyeApplication.getApplication().getRequestQueue().cancelAll(
                r -> r.getUrl().endsWith("users/edit") && (failed[0] = r.getErrorListener()) != null);
        // A TimeoutError carries no network response, so there is no status code such as 409 and
        // the generic server message must follow.
        failed[0].onErrorResponse(new TimeoutError());
        assertEquals(account.getString(R.string.error_server_message), SignIn.dialogMessage());
    }
}
