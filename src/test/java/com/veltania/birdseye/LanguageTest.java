/*
 * Checks the Language screen in Robolectric. choose launches the app, confirms that taxon 101
 * starts under its English name, taps a language row and waits until the success dialog is
 * showing; the tests then read the bird table and shared preferences that the update rewrote. A
 * third test takes the network away right after the tap and expects the internet error dialog with
 * no progress dialog left on screen.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.veltania.birdseye.activities.LanguageActivity;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.model.Bird;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 26: changing the language of bird names reloads the names and texts from the server. */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    @Test
    public void choosingSpanishMexicoReloadsBirdNamesAndTexts() {
        // Once choose returns, the success dialog is up, so the renamed bird row and the new
        // default text are already stored and can be read without waiting.
        choose("Español (México)");
        assertEquals("Pato de collar", comname(101));
        assertEquals("<p>Aún no hay texto para esta especie.</p>", BirdsEyeSharedPrefsHelper.getBirdsDefaultText(Host.app()));
    }

    /** Each row keeps its own code: Panamá was stored (and requested) as es-MX. */
    @Test
    public void panamaIsStoredAsItsOwnLanguage() {
        choose("Español (Panamá)");
        // Reads back the exact code stored for the tapped row, so two rows that share a language
        // cannot collapse into one code.
        assertEquals("es-PA", BirdsEyeSharedPrefsHelper.getAppLanguage(Host.app()));
    }

    /** Connectivity lost between the texts and the list request: the progress dialog goes and the user is told. */
    @Test
    public void connectionLostMidUpdateIsShown() {
        Host.launch();
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        SignIn.tapRow(screen.findViewById(R.id.language_list), "Español (México)");
        // The network is removed only after the tap, so the update starts online and the loss is
        // met by a later request.
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(screen.getString(R.string.error_internet_failure_message), SignIn.dialogMessage());
        // Every dialog ever shown is checked, so any ProgressDialog still showing after the error
        // fails the test.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
    }

    /** From the launched app, taps the language on the Language screen and waits for the update's message. */
    private static void choose(String language) {
        Host.launch();
        // This baseline keeps the later Spanish check meaningful: a reload that changed nothing
        // would already fail here if the name were not English to begin with.
        assertEquals("Mallard", comname(101));
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        SignIn.tapRow(screen.findViewById(R.id.language_list), language);
        String done = screen.getString(R.string.language_update_bird_successful);
        // The wait ends only when the latest alert is showing and carries the success text; an
        // error dialog keeps it waiting until Host.waitUntil gives up. String.valueOf turns the
        // CharSequence message into a String for equals.
        Host.waitUntil(() -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && done.equals(String.valueOf(shadowOf(dialog).getMessage()));
        });
    }

    private static String comname(int taxonId) {
        // Opens a new SQLiteDatabaseHandler on each call and scans every stored bird; a taxon that
        // is not stored gives null, so assertEquals fails with a readable message instead of
        // throwing.
        for (Bird bird : new SQLiteDatabaseHandler(Host.app()).getAllBirds()) {
            if (bird.getTaxonId() == taxonId) {
                return bird.getComname();
            }
        }
        return null;
    }
}
