/*
 * Signs in, opens the eBird account screen from the Settings list and fills its login form against
 * the loopback backend. The success test checks that the username lands in shared preferences and
 * in the backend's state.json record for the signed-in email, then logs out. The failure test
 * checks the login-failed dialog and that nothing is stored. Both reach the screen through
 * eBirdScreen, which depends on the Settings row order.
 */
package com.veltania.birdseye;

import static com.veltania.birdseye.SignIn.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.veltania.birdseye.activities.EBirdAccountActivity;
import com.veltania.birdseye.activities.HomeActivity;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 25: link an eBird account from Settings (test account in stubs/backend/data/ebird.json), then unlink it. */
@RunWith(RobolectricTestRunner.class)
public class EBirdTest {

    private static EBirdAccountActivity eBirdScreen() {
        // With a token stored, Settings row 1 is the eBird account row.
        return SignIn.fromSettingsRow(1, EBirdAccountActivity.class);
    }

    @Test
    public void linkTheEBirdAccountThenUnlinkIt() throws Exception {
        String email = SignIn.signedIn();
        EBirdAccountActivity login = eBirdScreen();
        type(login, R.id.ebird_username, "anatorres");
        type(login, R.id.ebird_password, "hornsby1");
        login.findViewById(R.id.signin_button).performClick();
        // A successful link moves on to HomeActivity, so waitForNext returning that class name is
        // the success signal before the stored values are read.
        assertEquals(HomeActivity.class.getName(), SignIn.waitForNext(login));
        assertEquals("anatorres", BirdsEyeSharedPrefsHelper.getEbirdUserName(login));
        // Besides the local preference, the backend's copy is checked, keyed by the email signedIn
        // returned.
        assertEquals("anatorres", SignIn.serverRecord("state.json", email).get("ebirdUsername").asText());

        // Opening the same row again now shows the linked account's detail view with its name,
        // instead of the login form.
        EBirdAccountActivity detail = eBirdScreen();
        assertEquals("anatorres", ((TextView) detail.findViewById(R.id.ebird_username_text)).getText().toString());
        // Logging out must clear the stored name and finish the activity.
        detail.findViewById(R.id.logout_button).performClick();
        assertNull(BirdsEyeSharedPrefsHelper.getEbirdUserName(detail));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aWrongEBirdPasswordGetsTheFailedDialogAndLinksNothing() throws Exception {
        SignIn.signedIn();
        EBirdAccountActivity login = eBirdScreen();
        type(login, R.id.ebird_username, "anatorres");
        type(login, R.id.ebird_password, "not-hers");
        login.findViewById(R.id.signin_button).performClick();
        // A rejected password shows the login-failed message in a dialog, and no username is left
        // in preferences.
        assertEquals(login.getString(R.string.error_loging_failed_message), SignIn.dialogMessage());
        assertNull(BirdsEyeSharedPrefsHelper.getEbirdUserName(login));
    }
}
