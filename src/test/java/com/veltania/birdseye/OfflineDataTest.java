/*
 * Tests offline data on the Settings screen: downloading the media of owned packages, and deleting
 * what was downloaded. A download is started by tapping Settings rows and the option dialog; the
 * test then takes the DownloadService intent Settings started and runs it itself. Files are
 * checked in three private app directories, each holding one folder per taxon id, through files,
 * which counts a missing folder as empty. The clear tests seed files, pick "All offline data" and
 * wait for the toast before checking the folders.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.veltania.birdseye.activities.SettingsActivity;
import com.veltania.birdseye.fragments.DownloadDialogFragment;
import com.veltania.birdseye.service.DownloadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** Jobs 18-19 of the inventory: downloading owned packages for offline use, and clearing that data. */
@RunWith(RobolectricTestRunner.class)
public class OfflineDataTest {

    /**
     * The private app directories that downloads are written to, each holding one subfolder per
     * taxon id.
     */
    private static final String[] DIRS = {"download_photo", "download_sound", "download_thumbnail"};

    @Test
    public void settingsDownloadSavesOwnedPackageMediaAndNotifies() throws Exception {
        Host.launch();
        SignIn.signedIn();
        SignIn.own("guide.texasbirds");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SignIn.tapRow(settings.findViewById(R.id.settings_option_list), "Download Data for Offline Use");
        // The option dialog is posted to the main looper, so it is idled before the dialog is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SignIn.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.download_option_list),
                "All (audio, images and thumbnails)");
        Host.waitUntil(() -> shadowOf(settings.getApplication()).peekNextStartedService() != null);
        // Robolectric records a started service without running it, so the test takes the intent
        // and runs handleIntent itself, which does the whole download before the checks.
        Intent start = shadowOf(settings.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(DownloadService.class, start).handleIntent();

        assertTrue(files("download_photo", 401).contains("401-11-perched.jpg"));
        assertTrue(files("download_sound", 401).stream().anyMatch(f -> f.contains("401-song")));
        // Taxon 403 is expected to get exactly one thumbnail file.
        assertEquals(1, files("download_thumbnail", 403).size());
        List<Notification> posted = shadowOf((NotificationManager) settings.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // The first notification posted is expected to be the completion notice.
        assertEquals("Download complete", shadowOf(posted.get(0)).getContentTitle());
    }

    @Test
    public void settingsClearAllDeletesDownloadedFiles() throws Exception {
        for (String dir : DIRS) {
            // One file in each directory under taxon 401, so the clear has something to delete in
            // all three.
            File taxon = new File(Host.app().getDir(dir, Context.MODE_PRIVATE), "401");
            taxon.mkdirs();
            Files.write(new File(taxon, "file.bin").toPath(), new byte[]{1});
        }
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SignIn.tapRow(settings.findViewById(R.id.settings_option_list), "Clear Downloaded Data");
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 of the clear choices deletes every kind of downloaded data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "All offline data"
        Host.waitUntil(() -> "Cleared offline data".equals(ShadowToast.getTextOfLatestToast()));
        for (String dir : DIRS) {
            assertEquals(dir, 0, files(dir, 401).size());
        }
    }

    /** A second clear on the same open Settings screen runs again (the one task was run twice and threw). */
    @Test
    public void settingsClearsAgainOnTheSameScreen() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int round = 1; round <= 2; round++) {
            File taxon = new File(Host.app().getDir("download_sound", Context.MODE_PRIVATE), "401");
            taxon.mkdirs();
            Files.write(new File(taxon, "file.bin").toPath(), new byte[]{1});
            SignIn.tapRow(settings.findViewById(R.id.settings_option_list), "Clear Downloaded Data");
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // "All offline data"
            // The loop counter is copied into an effectively final variable so the lambda can use
            // it; the toast count must reach 1 in the first round and 2 in the second.
            int shown = round;
            Host.waitUntil(() -> ShadowToast.shownToastCount() == shown);
            assertEquals(0, files("download_sound", 401).size());
        }
    }

    /** "Validating download" closes when the user owns nothing (no result listener set) or nothing owned is stored here yet. */
    @Test
    public void downloadValidationClosesWhenNothingCanBeDownloaded() throws Exception {
        SignIn.signedIn();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The fragment is shown directly by the test rather than through Settings, which is how it
        // ends up with no result listener.
        new DownloadDialogFragment().show(settings.getFragmentManager(), "no listener");
        pickAllAndWaitForValidation();
        SignIn.own("guide.texasbirds"); // owned on the server; the products are stored only by the app's start-up
        SignIn.tapRow(settings.findViewById(R.id.settings_option_list), "Download Data for Offline Use");
        pickAllAndWaitForValidation();
    }

    private static void pickAllAndWaitForValidation() {
        shadowOf(Looper.getMainLooper()).idle();
        SignIn.tapRow(ShadowDialog.getLatestDialog().findViewById(R.id.download_option_list),
                "All (audio, images and thumbnails)");
        // The dialog is taken right after the tap; if it never closes, the wait ends in failure.
        Dialog validating = ShadowDialog.getLatestDialog();
        Host.waitUntil(() -> !validating.isShowing());
    }

    private static List<String> files(String dir, int taxonId) {
        // File.list returns null when the taxon folder does not exist, and that is mapped to an
        // empty list so a missing folder counts as zero files.
        String[] names = new File(Host.app().getDir(dir, Context.MODE_PRIVATE), String.valueOf(taxonId)).list();
        return names == null ? List.of() : Arrays.asList(names);
    }
}
