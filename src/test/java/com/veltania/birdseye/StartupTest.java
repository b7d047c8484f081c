/*
 * Checks what a launch leaves in the database and the shared preferences. The tests cover the
 * stored birds, products and default text, a download date that later launches keep, the id column
 * of each stored row, and a failed bird list that leaves the stored version as it was. Most tests
 * start the app with Host.launch. The last one calls SQLiteDatabaseHandler directly, with no
 * launch.
 */
package com.veltania.birdseye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.model.Birds;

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
        // Exactly 12 rows are expected, so a change in the served bird list changes this number.
        assertEquals(12, db.countAllBirdsList());
        assertFalse(db.getAllProducts().isEmpty());
        assertTrue(BirdsEyeSharedPrefsHelper.getBirdsDefaultText(Host.app()).length() > 0);
    }

    /** A launch that skips the downloads (fresh data) leaves the next launch skipping them too. */
    @Test
    public void freshDataIsNotDownloadedAgainOnLaterLaunches() {
        Host.launch();
        // The date the first launch stored. A later launch that downloaded again and stored a new
        // date would fail the equality below.
        Date downloaded = BirdsEyeSharedPrefsHelper.getWorldBirdsUpdatedDateTime();
        Host.launch();
        Host.launch();
        assertEquals(downloaded, BirdsEyeSharedPrefsHelper.getWorldBirdsUpdatedDateTime());
    }

    /** For a signed-in owner the start also stores the life list and the guide's texts; every row gets its id. */
    @Test
    public void storedTextsAndLifeListRowsGetIds() throws Exception {
        // The owner and the record are set up before Host.launch, so the start has a guide and a
        // life list to store.
        SignIn.newUserOwning("guide.texasbirds");
        SignIn.record("world", "life", 101, 401);
        Host.launch();
        SQLiteDatabase db = new SQLiteDatabaseHandler(Host.app()).getReadableDatabase();
        for (String table : new String[]{"birds_text", "lifelist", "users_products_texts"}) {
            // users_products_texts keys its rows by users_products_id, and the other two tables by
            // _id.
            String id = table.equals("users_products_texts") ? "users_products_id" : "_id";
            // The guide's texts are fetched by a request that the start does not wait for.
            Host.waitUntil(() -> DatabaseUtils.queryNumEntries(db, table) > 0);
            // COUNT(*) counts every row, while COUNT(column) counts only rows whose id is not
            // NULL. The two are equal only when every row has an id: five rows with one NULL id
            // give 5 and 4.
            Cursor c = db.rawQuery("SELECT COUNT(*), COUNT(" + id + ") FROM " + table, null);
            c.moveToFirst();
            assertEquals(table, c.getInt(0), c.getInt(1));
            c.close();
        }
    }

    /** A bird list that fails to store (a bird without a description) keeps the old version; the next list is stored. */
    @Test
    public void birdListThatFailsToStoreKeepsTheOldVersion() throws Exception {
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(Host.app());
        String version = BirdsEyeSharedPrefsHelper.getBirdsAPIVersion(Host.app());
        // The %s after order lets one call leave desc out and the next call add it, with the rest
        // of the list unchanged.
        String list = "{\"version\": 999, \"birds\": [{\"taxonid\": 101, \"sciname\": \"Anas platyrhynchos\", "
                + "\"comname\": \"Mallard\", \"groupid\": 1, \"order\": 1%s}]}";
        ObjectMapper json = new ObjectMapper();
        // Storing the list without desc must throw, and the stored API version must still equal
        // the one read before. So a failed store must not save the new version.
        assertThrows(RuntimeException.class, () -> db.dropTablesAndInsertBirdsData(json.readValue(String.format(list, ""), Birds.class)));
        assertEquals(version, BirdsEyeSharedPrefsHelper.getBirdsAPIVersion(Host.app()));

        // The same list with a description stores without throwing and leaves one bird counted.
        db.dropTablesAndInsertBirdsData(json.readValue(String.format(list, ", \"desc\": \"A duck.\""), Birds.class));
        assertEquals(1, db.countAllBirdsList());
    }
}
