package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.veltania.birdseye.helper.BirdsEyeApplication;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** Job 1: the launcher stores the bird list, texts and products from the server and moves on to Home. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @Test
    public void splashStoresBirdsTextsAndProductsThenOpensHome() {
        Host.launch();
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(Host.app());
        assertEquals(12, db.countAllBirdsList());
        assertFalse(db.getAllProducts().isEmpty());
        assertTrue(BirdsEyeSharedPrefsHelper.getBirdsDefaultText(Host.app()).length() > 0);
        // The stored bird list is reported as loaded (the Troubleshooting screen's event log), not as failed.
        assertTrue(BirdsEyeApplication.getApplication().getEvents().stream().anyMatch(e -> "Loaded Taxons.".equals(e.what)));
    }

    /** A launch that skips the downloads (fresh data) leaves the next launch skipping them too. */
    @Test
    public void freshDataIsNotDownloadedAgainOnLaterLaunches() {
        Host.launch();
        Date downloaded = BirdsEyeSharedPrefsHelper.getWorldBirdsUpdatedDateTime();
        Host.launch();
        Host.launch();
        assertEquals(downloaded, BirdsEyeSharedPrefsHelper.getWorldBirdsUpdatedDateTime());
    }
}
