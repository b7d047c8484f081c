/*
 * Stores and reads the app's local SQLite data: birds with plumages and groups, products with
 * their taxa, content, totals and variants, permissions, bird texts, the life list and regions.
 * Loaders usually drop and recreate a group of tables, then bulk-insert parsed API data with
 * compiled statements inside transactions, and record API versions in shared preferences. Readers
 * run queries and map cursor columns by position into model objects. Methods that open the
 * database do so through getReadableDatabaseOrWait or getWritableDatabaseOrWait, which take the
 * one permit of a static semaphore, and end with closeDatabase, which closes the database and
 * returns the permit, so database work runs one operation at a time. Product child rows are keyed
 * by the products row id returned on insert, and plumage rows by the birds row id.
 */
package com.veltania.birdseye.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.Birds;
import com.veltania.birdseye.model.BirdsText;
import com.veltania.birdseye.model.Content;
import com.veltania.birdseye.model.Group;
import com.veltania.birdseye.model.LifeListTaxons;
import com.veltania.birdseye.model.Plumage;
import com.veltania.birdseye.model.Plumagedesc;
import com.veltania.birdseye.model.Product;
import com.veltania.birdseye.model.ProductVariant;
import com.veltania.birdseye.model.Products;
import com.veltania.birdseye.model.RecentRegion;
import com.veltania.birdseye.model.RegionBase;
import com.veltania.birdseye.model.Region_;
import com.veltania.birdseye.model.Taxa;
import com.veltania.birdseye.model.Total;
import com.veltania.birdseye.model.UserProduct;
import com.veltania.birdseye.util.BaseAsyncTask;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import org.json.JSONException;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate when the database file has no schema
 * and onUpgrade when the stored version is lower than DATABASE_VERSION, both on the database being
 * opened by getReadableDatabase or getWritableDatabase.
 */
public class SQLiteDatabaseHandler extends SQLiteOpenHelper {

    private static final String TAG = "SQLiteDatabaseHandler";

    private static final String DATABASE_NAME = "birds_eye_db";

    private static final int TESTING_VERSION = 999999999;

    /**
     * Passed to the SQLiteOpenHelper constructor; raising it makes the next open run onUpgrade,
     * which drops every known table and rebuilds an empty schema, so the tables stay empty until
     * the loaders run again.
     */
    public static final int DATABASE_VERSION = 4;

    private static final int ORIGINAL_DATABASE_VERSION = 1;

    private static final int SUBSCRIPTIONS_CHANGED_TO_ASSETS_VERSION = 2;

    private static final int ADDED_BIRDS_INDEX_VERSION = 3;

    private static final int ADDED_PLUMAGE_METADATA_VERSION = 4;

    /**
     * A single permit shared by every instance because the field is static: the two OrWait openers
     * take it and closeDatabase gives it back. The semaphore is not reentrant, so a method that
     * holds the permit must not call another method here that takes it, or the thread blocks
     * forever.
     */
    private static Semaphore sem = new Semaphore(1);

    public SQLiteDatabaseHandler(Context context) {
        // Nothing is opened here; SQLiteOpenHelper opens the file, and runs onCreate or onUpgrade,
        // only on the first getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creating complete Table Schema for Local DataBase.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Statements run directly on db because in this class the open that triggers onCreate
        // happens inside getReadableDatabaseOrWait or getWritableDatabaseOrWait, after the permit
        // is taken; going through those methods again would block on the one-permit semaphore.
        String birdsTaleQuery = SQLiteDatabaseUtil.createBirdsTableQuery();
        db.execSQL(birdsTaleQuery);

        // The taxon id index is created right after the birds table it covers; creating it before
        // that table exists would fail.
        String birdsTaxonIDIndex = SQLiteDatabaseUtil.createBirdsTaxonIdIndexQuery();
        db.execSQL(birdsTaxonIDIndex);

        String plumagesTableQuery = SQLiteDatabaseUtil.createPlumagesTableQuery();
        db.execSQL(plumagesTableQuery);

        String groupTableQuery = SQLiteDatabaseUtil.createGroupsTableQuery();
        db.execSQL(groupTableQuery);

        String plumageDescsTableQuery = SQLiteDatabaseUtil.createPlumageDescsTableQuery();
        db.execSQL(plumageDescsTableQuery);

        String lifeListBirdQuery = SQLiteDatabaseUtil.createLifeListTableQuery();
        db.execSQL(lifeListBirdQuery);

        String productsTableQuery = SQLiteDatabaseUtil.createProductsTableQuery();
        db.execSQL(productsTableQuery);

        String permissionsTableQuery = SQLiteDatabaseUtil.createPermissionsTableQuery();
        db.execSQL(permissionsTableQuery);

        String taxaTableQuery = SQLiteDatabaseUtil.createTaxaTableQuery();
        db.execSQL(taxaTableQuery);

        String totalTableQuery = SQLiteDatabaseUtil.createTotalsTableQuery();
        db.execSQL(totalTableQuery);

        String contentTableQuery = SQLiteDatabaseUtil.createContentTableQuery();
        db.execSQL(contentTableQuery);

        String productVariantTableQuery = SQLiteDatabaseUtil.createProductVariantTableQuery();
        db.execSQL(productVariantTableQuery);

        String createBirdsTextTableQuery = SQLiteDatabaseUtil.createBirdsTextTableQuery();
        db.execSQL(createBirdsTextTableQuery);

        String userSubsTexts_TableQuery = SQLiteDatabaseUtil.createUsersProductsTexts();
        db.execSQL(userSubsTexts_TableQuery);

        String countryTableQuery = SQLiteDatabaseUtil.createCountryTableQuery();
        db.execSQL(countryTableQuery);

        String stateTableQuery = SQLiteDatabaseUtil.createStateTableQuery();
        db.execSQL(stateTableQuery);

        String subCountyTableQuery = SQLiteDatabaseUtil.createSubCountyTableQuery();
        db.execSQL(subCountyTableQuery);

        String majorRegionTableQuery = SQLiteDatabaseUtil.createMajorRegionTableQuery();
        db.execSQL(majorRegionTableQuery);

        String recentRegionTableQuery = SQLiteDatabaseUtil.createRecentRegionTableQuery();
        db.execSQL(recentRegionTableQuery);

    }

    /**
     * Called when the database version changes. Drops all known tables,
     * resets the stored versions and recreates the schema.
     *
     * @param db The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        //Drop existing tables and create all new tables
        BirdsEyeApplication.getApplication().logEventText("Update database from " + oldVersion + " to " + newVersion);
        // The drops use the db argument for the same reason onCreate does: when the open came
        // through an OrWait method the permit is already held, and taking it again would block
        // forever. In SQLite, dropping a table also drops its indexes.
        dropAllKnownTablesForDatabase(db);
        BirdsEyeSharedPrefsHelper.resetVersions(BirdsEyeApplication.getApplication());

        // onCreate runs after the drops, so every create statement starts from an empty schema
        // instead of meeting old tables with the same names.
        onCreate(db);
    }

    /**
     * Runs the birds, plumages, groups and plumage-descs create queries under one permit hold;
     * dropTablesAndInsertBirdsData calls it after dropBirdsTables has removed the same four names.
     */
    private void createBirdsTables() {

        String birdsTaleQuery = SQLiteDatabaseUtil.createBirdsTableQuery();
        String plumagesTableQuery = SQLiteDatabaseUtil.createPlumagesTableQuery();
        String groupTableQuery = SQLiteDatabaseUtil.createGroupsTableQuery();
        String plumageDescsTableQuery = SQLiteDatabaseUtil.createPlumageDescsTableQuery();

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabaseOrWait();
            db.execSQL(birdsTaleQuery);
            db.execSQL(plumagesTableQuery);
            db.execSQL(groupTableQuery);
            db.execSQL(plumageDescsTableQuery);
        } finally {
            if (db != null) {
                closeDatabase(db);
            }
        }
    }

    /**
     * Recreates the permissions table; dropTablesAndInsertPermissions calls it between
     * dropPermissionsTables and insertPermissions.
     */
    private void createPermissionsTables() {

        String permissionsTableQuery = SQLiteDatabaseUtil.createPermissionsTableQuery();

        SQLiteDatabase db = getWritableDatabaseOrWait();
        db.execSQL(permissionsTableQuery);
        closeDatabase(db);
    }

    /**
     * Opens the database under the permit and delegates, so createAssetsTablesInDatabase stays
     * usable on a database a caller already holds.
     */
    private void createAssetsTables() {

        SQLiteDatabase db = getWritableDatabaseOrWait();
        createAssetsTablesInDatabase(db);
        closeDatabase(db);
    }

    /**
     * Creates the products table and the taxa, totals, content and product_variant tables whose
     * rows point at products row ids; it neither takes the permit nor closes db, so the caller
     * must hold both.
     */
    private void createAssetsTablesInDatabase(SQLiteDatabase db) {

        String subsTableQuery = SQLiteDatabaseUtil.createProductsTableQuery();
        String taxaTableQuery = SQLiteDatabaseUtil.createTaxaTableQuery();
        String totalTableQuery = SQLiteDatabaseUtil.createTotalsTableQuery();
        String contentTableQuery = SQLiteDatabaseUtil.createContentTableQuery();
        String product_variantTableQuery = SQLiteDatabaseUtil.createProductVariantTableQuery();

        db.execSQL(subsTableQuery);
        db.execSQL(taxaTableQuery);
        db.execSQL(totalTableQuery);
        db.execSQL(contentTableQuery);
        db.execSQL(product_variantTableQuery);
    }

    /**
     * Any exception from the create statement is logged and swallowed, so closeDatabase still runs
     * and the permit is released; the caller is not told whether the table exists afterwards.
     */
    public void createTaxaTable() {

        SQLiteDatabase db = getWritableDatabaseOrWait();
        try {
            String texaQuery = SQLiteDatabaseUtil.createTaxaTableQuery();
            db.execSQL(texaQuery);
        }
        catch (Exception e) {
            Log.d(TAG, "Exception Message: " + e.getMessage());
        }

        closeDatabase(db);
    }

    /**
     * Same pattern as createTaxaTable for birds_text; dropTablesAndInsertBirdsText calls it after
     * dropBirdsTextTable and before insertBirdsText.
     */
    public void createBirdsTextTable() {

        SQLiteDatabase db = getWritableDatabaseOrWait();
        try {
            String birdTextQuery = SQLiteDatabaseUtil.createBirdsTextTableQuery();
            db.execSQL(birdTextQuery);
        }
        catch (Exception e) {
            Log.d(TAG, "Exception e :Detail Message" + e.getMessage());
        }

        closeDatabase(db);
    }

    /**
     * Creates only the country table; the state, county, major region and recent region tables
     * come only from onCreate.
     */
    private void createRegionsTables() {
        String countryTableQuery = SQLiteDatabaseUtil.createCountryTableQuery();
        SQLiteDatabase db = getWritableDatabaseOrWait();
        db.execSQL(countryTableQuery);
        closeDatabase(db);
    }

    /**
     * Drops every table named in dropAllKnownTablesForDatabase and recreates none; nothing here
     * calls onCreate afterwards.
     */
    public void wipeDatabase() {
        dropAllKnownTables();
    }

    private void dropAllKnownTables() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabaseOrWait();
            dropAllKnownTablesForDatabase(db);
        } finally {
            if (db != null) {
                closeDatabase(db);
            }
        }
    }

    /**
     * Works on the given database without taking the permit or closing it, so onUpgrade can call
     * it during an open and dropAllKnownTables can call it inside its own permit hold. IF EXISTS
     * turns each drop into a no-op when that table is absent.
     */
    private void dropAllKnownTablesForDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS birds");
        db.execSQL("DROP TABLE IF EXISTS plumages");
        db.execSQL("DROP TABLE IF EXISTS groups");
        db.execSQL("DROP TABLE IF EXISTS plumage_descs");
        db.execSQL("DROP TABLE IF EXISTS lifelist");
        db.execSQL("DROP TABLE IF EXISTS permissions");
        db.execSQL("DROP TABLE IF EXISTS products");
        db.execSQL("DROP TABLE IF EXISTS totals");
        db.execSQL("DROP TABLE IF EXISTS taxa");
        db.execSQL("DROP TABLE IF EXISTS content");
        db.execSQL("DROP TABLE IF EXISTS product_variant");
        db.execSQL("DROP TABLE IF EXISTS birds_text");
        db.execSQL("DROP TABLE IF EXISTS country");
        db.execSQL("DROP TABLE IF EXISTS state");
        db.execSQL("DROP TABLE IF EXISTS county");
        db.execSQL("DROP TABLE IF EXISTS major_region");
        db.execSQL("DROP TABLE IF EXISTS recent_region");
        db.execSQL("DROP TABLE IF EXISTS users_products_texts");
        // The subscriptions and users_subs_texts tables go through the shared helper, so a full
        // wipe clears them too.
        dropSubscriptionsTablesInDatabase(db);
    }

    /**
     * Permit-holding wrapper around dropSubscriptionsTablesInDatabase, returning the permit in
     * finally.
     */
    private void dropSubscriptionsTables() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabaseOrWait();
            dropSubscriptionsTablesInDatabase(db);
        } finally {
            if (db != null) {
                closeDatabase(db);
            }
        }
    }

    private void dropSubscriptionsTablesInDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS subscriptions");
        db.execSQL("DROP TABLE IF EXISTS users_subs_texts");
    }

    /**
     * Drops the same four names createBirdsTables recreates; dropTablesAndInsertBirdsData calls
     * the two in that order.
     */
    private void dropBirdsTables() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabaseOrWait();
            db.execSQL("DROP TABLE IF EXISTS birds");
            db.execSQL("DROP TABLE IF EXISTS plumages");
            db.execSQL("DROP TABLE IF EXISTS groups");
            db.execSQL("DROP TABLE IF EXISTS plumage_descs");
        } finally {
            if (db != null) {
                closeDatabase(db);
            }
        }
    }

    private void dropPermissionsTables() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabaseOrWait();
            db.execSQL("DROP TABLE IF EXISTS permissions");
        } finally {
            if (db != null) {
                closeDatabase(db);
            }
        }
    }

    /**
     * Permit-holding wrapper around dropProductsTablesInDatabase; dropTablesAndInsertProductsData
     * follows it with createAssetsTables, which recreates the same five tables.
     */
    private void dropProductsTables() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabaseOrWait();
            dropProductsTablesInDatabase(db);
        } finally {
            if (db != null) {
                closeDatabase(db);
            }
        }
    }

    /**
     * The four child tables are dropped with products because their sub_id and product_id values
     * are row ids of the products table being dropped.
     */
    private void dropProductsTablesInDatabase(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS products");
        db.execSQL("DROP TABLE IF EXISTS totals");
        db.execSQL("DROP TABLE IF EXISTS taxa");
        db.execSQL("DROP TABLE IF EXISTS content");
        db.execSQL("DROP TABLE IF EXISTS product_variant");
    }

    /**
     * Drops only birds_text; dropTablesAndInsertBirdsText follows it with createBirdsTextTable and
     * insertBirdsText.
     */
    public void dropBirdsTextTable() {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabaseOrWait();
            db.execSQL("DROP TABLE IF EXISTS birds_text");
        } finally {
            if (db != null) {
                closeDatabase(db);
            }
        }
    }

    public void insertBirdsText(BirdsText birdsText) {
        // A null object, a null taxa list or an empty one returns before the permit is taken, so
        // no database is opened and nothing is written.
        if (birdsText == null || birdsText.getTaxa() == null || birdsText.getTaxa().size() <= 0) {
            // nothing to insert, so just quit
            return;
        }
        List<Taxa> taxaList = birdsText.getTaxa();
        doInsertBirdsText(taxaList);
    }

    /**
     * All rows go into one transaction. Each taxon's text pieces are joined with no separator,
     * e.g. pieces "Call: " and "a rising whistle" give "Call: a rising whistle", bound as
     * parameter 1 with the taxon id as parameter 2.
     */
    private void doInsertBirdsText(List<Taxa> taxaList) {
        String birdsTextInsertSql = SQLiteDatabaseUtil.getInsertQueryBirdsText();
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabaseOrWait();
            db.beginTransaction();
            SQLiteStatement birdsTextInsertStmt = db.compileStatement(birdsTextInsertSql);
            Log.d(TAG, "birdsText statement :" + birdsTextInsertStmt);
            for (int i = 0; i < taxaList.size(); i++) {
                StringBuilder stringBuilder = new StringBuilder();
                List<String> texts = taxaList.get(i).getText();
                // getText() must be non-null for every taxon, since its size is read without a
                // check.
                for (int j = 0; j < texts.size(); j++) {
                    stringBuilder.append(texts.get(j));
                }

                birdsTextInsertStmt.bindString(1, stringBuilder.toString());
                birdsTextInsertStmt.bindLong(2, taxaList.get(i).getTaxonId());

                birdsTextInsertStmt.execute();
            }
            // Bindings are cleared once after the loop; inside it both parameters are rebound on
            // every row, so no value carries over between taxa.
            birdsTextInsertStmt.clearBindings();
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
            if (db != null) {
                closeDatabase(db);
            }
        }
    }

    /**
     * Returns the specific bird's text, if it exists within the database.
     *
     * Important: This blocks the calling thread until the database is available.
     */
    public String getBirdsText(int taxonId) {

        // Only the first matching row is read and its column 1 returned; with no match the result
        // stays null.
        String selectContentSql = "SELECT * FROM birds_text WHERE taxon_id = " + taxonId;
        String text = null;

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectContentSql, null);

            if (cursor != null && cursor.moveToFirst()) {
                text = cursor.getString(1);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                closeDatabase(db);
            }
        }
        return text;
    }

    public Map<String,String> getUsersSubsBirdsText(int taxonId) {

        // Returns null, not an empty map, when no row matches, so callers must check. Otherwise
        // the map holds the first matching row's column 1 under "users_subid_key" and its column 3
        // under "users_text_key".
        String selectContentSql = "SELECT * FROM users_products_texts WHERE users_products_taxonid = " + taxonId;

        Map<String, String> resultMap = null;

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectContentSql, null);

            if (cursor != null && cursor.moveToFirst()) {
                resultMap = new HashMap<String, String>();
                String userProductID = cursor.getString(1);
                resultMap.put("users_subid_key", userProductID);

                String birdsText = cursor.getString(3);
                resultMap.put("users_text_key", birdsText);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            if (db != null) {
                closeDatabase(db);
            }
        }
        return resultMap;
    }

    public void deleteLifeListTableEntries() {
        String deleteQuery = "DELETE FROM lifelist";

        SQLiteDatabase db = getWritableDatabaseOrWait();
        db.rawQuery(deleteQuery, null);
        // db.delete with a null where clause removes every lifelist row; the stored life list
        // status is set false here and set true again by insertLifeListTaxons after refilling.
        db.delete("lifelist", null, null);
        BirdsEyeSharedPrefsHelper.setLifeListTableStatus(BirdsEyeApplication.getApplication(), false);
        closeDatabase(db);
    }

    public void insertPermissions(List<String> permissions)
            throws JSONException {
        // A null list only logs; an empty list still opens the database and commits an empty
        // transaction.
        if (permissions != null) {
            String permissionInsertSql = SQLiteDatabaseUtil.getInsertPermissionsQuery();
            SQLiteDatabase db = null;
            try {
                db = getWritableDatabaseOrWait();
                db.beginTransaction();
                SQLiteStatement permissionStmt = db.compileStatement(permissionInsertSql);
                Log.d(TAG, "Bird statement: " + permissionInsertSql);
                // One row per permission, compiled once and rebound per row; bindString rejects
                // null with IllegalArgumentException, so each name must be non-null.
                for (String permission : permissions) {
                    permissionStmt.bindString(1, permission);
                    permissionStmt.executeInsert();
                    permissionStmt.clearBindings();
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } finally {
                closeDatabase(db);
            }
        } else {
            Log.d(TAG, "No Permissions.");
        }
    }

    public void insertBirdsData(Birds birds) throws JSONException {

        // Order matters: insertBirdWithPlumages rethrows on failure, which stops this method
        // before plumage descriptions, groups and the version are written. Each insert takes and
        // returns the permit itself, so they are three separate transactions rather than one.
        if (birds != null) {
            String version = String.valueOf(birds.getVersion());
            Log.d(TAG, "World Birds List (Version : " + version + ")");

            List<Bird> birdsList = birds.getBirds();
            List<Plumagedesc> birdPlumgeDescs = birds.getPlumagedesc();
            List<Group> birdGrps = birds.getGroups();

            insertBirdWithPlumages(birdsList);

            insertPlumageDescs(birdPlumgeDescs);

            insertGroups(birdGrps);

            // The version is stored only after all three inserts returned normally, and an empty
            // version string is skipped.
            if (!TextUtils.isEmpty(version)) {
                BirdsEyeSharedPrefsHelper.setBirdsAPIVersion(BirdsEyeApplication.getApplication().getApplicationContext(), version);
            }
            Log.d(TAG, "Updated to World Birds List (Version : " + version + ")");
        } else {
            Log.d(TAG, "No World List Data");
        }
    }

    public void insertProductsData(byte[] response) throws IOException {

        // Jackson maps the whole response into Products; malformed or mismatched JSON throws
        // IOException here, before any preference or row changes.
        ObjectMapper mapper = new ObjectMapper();

        Products subscriptions = mapper.readValue(response, Products.class);
        Log.d(TAG, "PRODUCT VERSION:      " + subscriptions.getVersion());
        Log.d(TAG, "SUBSCRIPTION SIZE:    " + subscriptions.getProducts().size());

        // The products version is stored before doInsertProducts writes any row, so it is recorded
        // even if that insert later throws.
        BirdsEyeSharedPrefsHelper.setProductsAPIVersion(BirdsEyeApplication.getApplication().getApplicationContext(), subscriptions.getVersion());

        doInsertProducts(subscriptions);
    }

    public List<Taxa> getTaxaListByProductPrimaryKeyID(int primeID) {
        // sub_id holds the products row id that internalDoInsertProduct got from executeInsert, so
        // primeID must be that primary key, not the product's string id. No match yields an empty
        // list.
        String selectTaxaSql = "SELECT * FROM taxa WHERE sub_id = " + primeID;
        List<Taxa> taxas = new ArrayList<Taxa>();
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectTaxaSql, null);
            if (cursor != null && cursor.moveToFirst()) {
                Log.d(TAG, " TABLE TAXA:" + cursor.getCount());
                do {
                    taxas.add(new Taxa(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // db is null only when getReadableDatabase threw after the permit was taken, and
            // closeDatabase(null) still returns that permit.
            closeDatabase(db);
        }
        Log.d(TAG, "TAXAs count" + taxas.size());
        return taxas;
    }

    /**
     * Resolves each taxa row to its Bird with getBirdForTaxonID on the database already open here;
     * that overload does not take the permit, which this method holds, so a permit-taking lookup
     * in this loop would block forever.
     */
    public List<Bird> getTaxaListBirdsByProductPrimaryKeyID(int primeID) {

        List<Bird> birds = new ArrayList<Bird>();

        String selectTaxaSql = "SELECT * FROM taxa WHERE sub_id = " + primeID;

        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectTaxaSql, null);

            if (cursor != null && cursor.moveToFirst()) {

                Log.d(TAG, " TABLE TAXA:" + cursor.getCount());

                do {
                    // Column 2 of taxa is the taxon id, the value internalDoInsertProduct binds
                    // after the products row id.
                    Integer taxonId = cursor.getInt(2);
                    Bird bird = getBirdForTaxonID(db, taxonId);
                    if (bird != null) {
                        birds.add(bird);
                    } else {
                        Log.d(TAG, "No Bird For : " + taxonId);
                    }

                } while (cursor.moveToNext());
            }

        } finally {

            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);

        }
        Log.d(TAG, "TAXA Bird count" + birds.size());
        return birds;
    }

    /**
     * Any exception, such as a missing birds table, is printed and the count stays 0, so 0 means
     * either no birds or a failed query.
     */
    public int countAllBirdsList() {
        String countTaxaSql = "SELECT COUNT(*) FROM birds";

        int count = 0;

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(countTaxaSql, null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
        }
        catch (Exception ex) {
            ex.printStackTrace();

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        Log.d(TAG, "TAXA Bird count:" + count);
        return count;
    }

    /**
     * Opens the database under the permit and delegates to the two-argument overload. Regional
     * builds open nothing here, because the overload then takes the permit itself.
     */
    public List<Integer> getBirdTaxonIdByProductPrimaryKeyID(int primeID) {

        List<Integer> birdTaxonIDs = new ArrayList<>();
        SQLiteDatabase db = null;
        try {
            // Regional builds pass null and open nothing, since the overload ignores db there and
            // takes the permit itself.
            db = AppVariantHelper.isRegionalApp() ? null : getReadableDatabaseOrWait();
            birdTaxonIDs = getBirdTaxonIdByProductPrimaryKeyID(primeID, db);

        } finally {
            // The null check matches the regional case: no database was opened and no permit
            // taken, so none is returned.
            if (db != null) {
                closeDatabase(db);
            }

        }

        Log.d(TAG, "TAXA Bird count: " + birdTaxonIDs.size());
        return birdTaxonIDs;
    }

    /**
     * Does not take the permit for the taxa query, so db must already be open under the permit.
     * Regional builds take the permit instead, so there the caller must not hold it.
     */
    public List<Integer> getBirdTaxonIdByProductPrimaryKeyID(int primeID, SQLiteDatabase db) {

        List<Integer> birdTaxonIDs = new ArrayList<>();
        // In the non-regional branch primeID selects taxa rows by sub_id; in regional builds
        // primeID is ignored and every bird's taxon id comes back in order_id order.
        if (!AppVariantHelper.isRegionalApp()) {

            String selectTaxaSql = "SELECT * FROM taxa WHERE sub_id = " + primeID;


            // db is used as given and not closed; the caller owns both the database and the
            // permit.
            Cursor cursor = db.rawQuery(selectTaxaSql, null);

            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        Log.d(TAG, " TABLE TAXA" + cursor.getCount());
                        do {
                            Integer taxonId = cursor.getInt(2);
                            birdTaxonIDs.add(taxonId);

                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } else {

            birdTaxonIDs = getAllBirdTaxonIdsSorted();

        }
        Log.d(TAG, "TAXA Bird count: " + birdTaxonIDs.size());
        return birdTaxonIDs;
    }

    public Set<Integer> getTaxonIdsFromTaxaByProductsPrimaryKeyIDs(List<Product> productList) {

        Set<Integer> taxonIds = new HashSet<>();

        // Opens and closes the database once per product, so the permit is released between
        // products.
        if (!AppVariantHelper.isRegionalApp()) {

            // productList must not be null, because its size is read on this line.
            Log.d(TAG, "" + productList.size());

            if (productList != null && productList.size() > 0) {

                for (int index = 0; index < productList.size(); index++) {
                    int primeID = productList.get(index).getPrimaryKeyID();

                    String selectTaxaSql = "SELECT * FROM taxa WHERE sub_id = " + primeID;

                    Cursor cursor = null;
                    SQLiteDatabase db = null;
                    try {
                        db = getReadableDatabaseOrWait();

                        cursor = db.rawQuery(selectTaxaSql, null);

                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                int taxonId = cursor.getInt(2);
                                // Taxon ids shared by several products collapse into one set
                                // entry, e.g. products with taxa {1, 2} and {2, 3} give {1, 2, 3}.
                                taxonIds.add(taxonId);
                            } while (cursor.moveToNext());
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (db != null) {
                            closeDatabase(db);
                        }
                    }
                }
            }
        } else {
            // Regional builds return every bird's taxon id, whatever products were passed.
            taxonIds = getAllBirdTaxonIds();
        }
        return taxonIds;
    }

    public List<Total> getTotalsByProductPrimaryKeyID(int primeID) {

        List<Total> totals = new ArrayList<>();
        String selectTotalsSql = "SELECT * FROM totals WHERE sub_id = " + primeID;
        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectTotalsSql, null);

            // Columns map by position: 0 row id, 1 sub_id, 2 type, 3 qty, 4 size, the order in
            // which internalDoInsertProduct binds totals after the row id.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Total total = new Total();
                    total.setPrimeID(cursor.getInt(0));
                    total.setSubId(cursor.getInt(1));
                    total.setType(cursor.getString(2));
                    total.setQty(cursor.getInt(3));
                    total.setSize(cursor.getInt(4));
                    totals.add(total);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                closeDatabase(db);
            }
        }

        Log.d(TAG, "TOTAL SIZE" + totals.size());

        return totals;
    }

    /**
     * Every product and all its child rows go into one transaction, committed only after the loop;
     * products.getProducts() must be non-null.
     */
    public void doInsertProducts(Products products) {

        Log.d(TAG, "In doInsertProducts ");
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabaseOrWait();
            db.beginTransaction();

            Log.d(TAG, "Product List size" + products.getProducts().size());
            for (Product product : products.getProducts()) {
                internalDoInsertProduct(db, product);
            }

            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
            if (db != null) {
                closeDatabase(db);
            }
        }
    }

    /**
     * Single-product version of doInsertProducts, with its own permit hold and transaction.
     */
    public void doInsertProduct(Product product) {
        SQLiteDatabase db = null;
        try {
            db = getWritableDatabaseOrWait();
            db.beginTransaction();
            internalDoInsertProduct(db, product);
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
            if (db != null) {
                closeDatabase(db);
            }
        }
    }

    /**
     * Must run inside the caller's transaction on a database opened under the permit. The product
     * row is inserted first because its row id from executeInsert is the value every taxa,
     * content, totals and product_variant row stores.
     */
    private void internalDoInsertProduct(SQLiteDatabase db, Product product) {

        String subsQuery = SQLiteDatabaseUtil.getInsertProductsQuery();
        String taxaQuery = SQLiteDatabaseUtil.getInsertTaxaQuery();
        String contentQuery = SQLiteDatabaseUtil.getInsertContentQuery();
        String totalsQuery = SQLiteDatabaseUtil.getInsertTotalsQuery();
        String product_variantQuery = SQLiteDatabaseUtil.getInsertProductVariantQuery();

        // The five statements are compiled once per product and rebound for each row they write.
        SQLiteStatement subsStmt = db.compileStatement(subsQuery);
        SQLiteStatement taxaStmt = db.compileStatement(taxaQuery);
        SQLiteStatement contentStmt = db.compileStatement(contentQuery);
        SQLiteStatement totalStmt = db.compileStatement(totalsQuery);
        SQLiteStatement product_variantStmt = db.compileStatement(product_variantQuery);

        int index = 1;
        subsStmt.bindString(index++, product.getId());
        // Null text fields become empty strings because bindString rejects null with
        // IllegalArgumentException; getId() has no such guard, so every product id must be
        // non-null.
        subsStmt.bindString(index++, product.getName() == null ? "" : product.getName());
        subsStmt.bindString(index++, product.getShortDesc() == null ? "" : product.getShortDesc());
        subsStmt.bindString(index++, product.getLongDesc() == null ? "" : product.getLongDesc());
        subsStmt.bindString(index++, product.getAuthor() == null ? "" : product.getAuthor());
        subsStmt.bindString(index++, product.getThumbnail() == null ? "" : product.getThumbnail());
        subsStmt.bindString(index++, product.getType() == null ? "" : product.getType());
        subsStmt.bindString(index++, product.getIntroTitle() == null ? "" : product.getIntroTitle());
        // A null size is stored as 0.
        subsStmt.bindLong(index++, product.getSize() == null ? 0 : product.getSize());
        subsStmt.bindString(index++, product.getIntroText() == null ? "" : product.getIntroText());
        // The last two parameters are fixed at an empty string and 0 rather than taken from the
        // product.
        subsStmt.bindString(index++, "");
        subsStmt.bindLong(index++, 0);

        long id = subsStmt.executeInsert();

        List<Taxa> taxas = product.getTaxa();

        if (taxas != null && taxas.size() > 0) {
            for (int j = 0; j < taxas.size(); j++) {
                Taxa taxa = taxas.get(j);

                index = 1;
                // Each taxa row gets the product row id and its taxon id; this binding stays in
                // place while content rows are written through a different statement, and taxaStmt
                // executes after them.
                taxaStmt.bindLong(index++, id);
                taxaStmt.bindLong(index++, taxa.getTaxonId());

                List<Content> contents = taxa.getContent();

                if (contents != null && contents.size() > 0) {

                    for (int k = 0; k < contents.size(); k++) {

                        index = 1;
                        Content content = contents.get(k);

                        // Content rows carry both the taxon id and the product row id, which
                        // getContentsMapForTaxa filters on; content.getType() must be non-null for
                        // bindString.
                        contentStmt.bindLong(index++, taxa.getTaxonId());
                        contentStmt.bindLong(index++, id);
                        contentStmt.bindLong(index++, content.getSize());
                        contentStmt.bindLong(index++, content.getQty());
                        contentStmt.bindString(index++, content.getType());

                        contentStmt.execute();
                    }
                }
                taxaStmt.execute();
            }
        }

        List<Total> totals = product.getTotals();
        if (totals != null && totals.size() > 0) {
            for (int l = 0; l < totals.size(); l++) {

                int tIndex = 1;
                Total total = totals.get(l);

                // total.getType() must be non-null, since bindString rejects null.
                totalStmt.bindLong(tIndex++, id);
                totalStmt.bindString(tIndex++, total.getType());
                totalStmt.bindLong(tIndex++, total.getQty());
                totalStmt.bindLong(tIndex++, total.getSize());

                totalStmt.execute();
            }
        }

        List<ProductVariant> productVariants = product.getProductVariants();
        if (productVariants != null && productVariants.size() > 0) {
            for (int i = 0; i < productVariants.size(); i++) {
                ProductVariant productVariant = productVariants.get(i);

                Log.d(TAG, "PRODUCT PRICE" + productVariant.getPrice());
                int productIndex = 1;

                product_variantStmt.bindLong(productIndex++, id);
                // Expires and IAP id are bound without null guards, so every variant must supply
                // both; the price is stored as a double.
                product_variantStmt.bindDouble(productIndex++, productVariant.getPrice());
                product_variantStmt.bindString(productIndex++, productVariant.getExpires());
                product_variantStmt.bindString(productIndex++, productVariant.getIap_id());

                product_variantStmt.executeInsert();

            }
            Log.d(TAG, "Product Variant is not null" + productVariants.size());
        } else {
            Log.d(TAG, "Product Variants is null");
        }

        subsStmt.clearBindings();
        contentStmt.clearBindings();
        taxaStmt.clearBindings();
        totalStmt.clearBindings();
    }

    public String getProductNameById(String subID) {

        StringBuilder builder = new StringBuilder();
        String defalutPkg = "BirdsEye Bird Sounds of North America";

        if (!TextUtils.isEmpty(subID) && subID != null) {

            String selectSql = "SELECT * FROM products WHERE id = ?";

            Cursor cursor = null;
            SQLiteDatabase db = null;
            try {

                db = getReadableDatabaseOrWait();

                cursor = db.rawQuery(selectSql, new String[]{subID});

                if (cursor != null && cursor.moveToFirst()) {

                    do {
                        // Builds "name - author" from columns 2 and 5, the positions
                        // getAllProducts reads as name and author, e.g. "Owls" and "Guide Team"
                        // give "Owls - Guide Team"; several rows with the same id are appended
                        // back to back with no separator.
                        builder.append(cursor.getString(2));
                        builder.append(" - ");
                        builder.append(cursor.getString(5));
                    } while (cursor.moveToNext());
                    // Returning inside the try still runs the finally block, so the cursor is
                    // closed and the permit returned.
                    return builder.toString();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (db != null) {
                    closeDatabase(db);
                }
            }
        }

        // Reached when subID is empty or no row matched; builder is still empty then, so the
        // result is exactly the default name.
        return builder.append(defalutPkg).toString();
    }

    /**
     * Returns the first taxa row for that product row id and taxon id, or null; both arguments are
     * turned into SQL with toString(), so neither may be null.
     */
    public Taxa getTaxa(Integer productId, Integer taxonId) {
        Taxa taxa = null;
        SQLiteDatabase db = null;
        try {

            db = getReadableDatabaseOrWait();

            String selectTaxaSql = "SELECT * FROM taxa WHERE sub_id = "
                    + productId.toString() + " AND taxa_taxonid = " + taxonId.toString();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery(selectTaxaSql, null);

                if (cursor != null && cursor.moveToFirst()) {
                    taxa = new Taxa(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } finally {
            if (db != null) {
                closeDatabase(db);
            }
        }
        return taxa;
    }

    /**
     * Neither takes the permit nor closes db, so the caller must already hold the permit with db
     * open, as getTaxaListBirdsByProductPrimaryKeyID does. Returns null when no birds row has the
     * taxon id.
     */
    public Bird getBirdForTaxonID(SQLiteDatabase db, Integer taxonId) {
        Bird bird = null;

        String selectBirdSql = "SELECT  * FROM birds WHERE taxon_id = " + taxonId.toString();

        Cursor cursor = null;

        try {
            cursor = db.rawQuery(selectBirdSql, null);

            if (cursor != null && cursor.moveToFirst()) {
                bird = new Bird(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bird;
    }

    public Map<Integer, Bird> getBirdMapForIDs(Collection<Integer> ids, boolean withPlumages) {
        // The same IN list from BirdListHelper.concatenateToSQL feeds both the birds and the
        // plumages query, so both select the same taxa; birds are keyed by taxon id and a later
        // row with the same id replaces an earlier one.
        String taxonIDsSQL = BirdListHelper.concatenateToSQL(ids).toString();
        Map<Integer, Bird> birdsMap = new HashMap<>();
        String selectBirdsSql = "SELECT  * FROM birds WHERE taxon_id IN (" + taxonIDsSQL + ")";

        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectBirdsSql, null);

            Bird bird;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    bird = new Bird(cursor); // Bird Details
                    birdsMap.put(bird.getTaxonId(), bird);
                } while (cursor.moveToNext());
            }

            if (withPlumages) {
                // Now populate the plumages
                String selectPlumagesSql = "SELECT * FROM plumages WHERE taxon_id IN (" + taxonIDsSQL + ")";
                // The bird cursor is closed before the variable is reused for the plumages query,
                // leaving only the second cursor for the finally block.
                cursor.close();
                cursor = db.rawQuery(selectPlumagesSql, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // Column 2 of plumages is the taxon id that insertBirdWithPlumages binds
                        // second; each plumage is added to the Bird already in the map for that
                        // taxon.
                        int taxonId = (int)cursor.getLong(2);
                        bird = birdsMap.get(taxonId);
                        Plumage plumage = new Plumage(cursor);
                        bird.getPlumages().add(plumage);
                    } while (cursor.moveToNext());
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            closeDatabase(db);
        }
        return birdsMap;
    }

    /**
     * Reads every birds row into a map keyed by taxon id, a later duplicate replacing an earlier
     * one; getLifeListBirds loads it before taking the permit.
     */
    @Deprecated
    public Map<Integer, Bird> getAllBirdsMap() {

        Map<Integer, Bird> allBirdsMap = new HashMap<Integer, Bird>();

        String selectBirdsSql = "SELECT  * FROM birds";

        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectBirdsSql, null);
            Bird bird;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    bird = new Bird(cursor); // Bird Details
                    allBirdsMap.put(bird.getTaxonId(), bird);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return allBirdsMap;
    }

    /**
     * Maps products rows by column position; column 11 is not read and column 12 becomes the
     * purchased flag, true for any nonzero value.
     */
    public List<Product> getAllProducts() {

        List<Product> subs = new ArrayList<Product>();
        String selectSubsSql = "SELECT  * FROM products";

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectSubsSql, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Product sub = new Product();
                    sub.setPrimaryKeyID(cursor.getInt(0));
                    sub.setId(cursor.getString(1));
                    sub.setName(cursor.getString(2));
                    sub.setShortDesc(cursor.getString(3));
                    sub.setLongDesc(cursor.getString(4));
                    sub.setAuthor(cursor.getString(5));
                    sub.setThumbnail(cursor.getString(6));
                    sub.setType(cursor.getString(7));
                    sub.setIntroTitle(cursor.getString(8));
                    sub.setSize(cursor.getLong(9));
                    sub.setIntroText(cursor.getString(10));
                    Integer.valueOf(cursor.getInt(12));
                    sub.setPurchased(cursor.getInt(12) != 0);

                    subs.add(sub);

                } while (cursor.moveToNext());
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return subs;
    }

    /**
     * True when at least one permissions row has exactly this name. String.valueOf turns a null
     * name into the text "null", which is then matched literally.
     */
    public Boolean hasPermission(String name) {

        String selectBirdsText = "SELECT * FROM permissions WHERE name = ?";
        Boolean hasPermission = false;

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectBirdsText, new String[]{String.valueOf(name)});

            if (cursor != null && cursor.moveToFirst()) {
                hasPermission = true;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return hasPermission;
    }

    /**
     * Returns every stored permission name in query order, or an empty list when there are none.
     */
    public List<String> getAllPermissions() {

        List<String> perms = new ArrayList<String>();
        String selectPermsSql = "SELECT name FROM permissions";

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectPermsSql, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String perm = cursor.getString(0);

                    perms.add(perm);

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return perms;
    }

    /**
     * Returns the variants whose product_id equals the given products row id, written into the SQL
     * as quoted text; columns 1 to 4 are product id, price, expires and IAP id.
     */
    public List<ProductVariant> getProductVariant(int subId) {

        List<ProductVariant> variantArrayList = new ArrayList<ProductVariant>();
        String selectSubsSql = "SELECT  * FROM product_variant WHERE product_id = '" + subId + "'";

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectSubsSql, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    ProductVariant productVariant = new ProductVariant();
                    productVariant.setProductId(cursor.getInt(1));
                    productVariant.setPrice(cursor.getDouble(2));
                    productVariant.setExpires(cursor.getString(3));
                    productVariant.setIap_id(cursor.getString(4));

                    variantArrayList.add(productVariant);

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        Log.d(TAG, "Variant Array List size" + variantArrayList.size());
        return variantArrayList;
    }

    /**
     * Maps each product's row id to the IAP ids (column 4) of its variants over one database open;
     * products without variants get no entry rather than an empty list, and subscriptionList must
     * be non-null.
     */
    public Map<Integer, List<String>> getProductVariant(List<Product> subscriptionList) {

        Map<Integer, List<String>> productVariantMap = new HashMap<>();

        Cursor cursor = null;

        SQLiteDatabase db = getReadableDatabaseOrWait();
        try {
            for (Product subscription : subscriptionList) {
                String selectSubsSql = "SELECT  * FROM product_variant WHERE product_id = '"
                        + subscription.getPrimaryKeyID() + "'";

                cursor = db.rawQuery(selectSubsSql, null);

                if (cursor != null && cursor.moveToFirst()) {
                    List<String> productIdList = new ArrayList<>();

                    do {
                        productIdList.add(cursor.getString(4));

                    } while (cursor.moveToNext());

                    productVariantMap.put(subscription.getPrimaryKeyID(), productIdList);
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return productVariantMap;
    }

    /**
     * Flattens the variants of all given products into one map keyed by IAP id; when two variants
     * share an IAP id the later row wins.
     */
    public Map<String, ProductVariant> getProductVariantMap(List<Product> subscriptionList) {

        Map<String, ProductVariant> productVariantMap = new HashMap<>();

        Cursor cursor = null;

        SQLiteDatabase db = getReadableDatabaseOrWait();
        try {
            for (Product subscription : subscriptionList) {
                String selectSubsSql = "SELECT  * FROM product_variant WHERE product_id = '"
                        + subscription.getPrimaryKeyID() + "'";

                cursor = db.rawQuery(selectSubsSql, null);

                if (cursor != null && cursor.moveToFirst()) {

                    do {
                        ProductVariant productVariant = new ProductVariant();

                        productVariant.setProductId(cursor.getInt(1));
                        productVariant.setPrice(cursor.getDouble(2));
                        productVariant.setExpires(cursor.getString(3));
                        productVariant.setIap_id(cursor.getString(4));
                        productVariantMap.put(cursor.getString(4), productVariant);
                    } while (cursor.moveToNext());
                }
            }

        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return productVariantMap;
    }

    /**
     * Writes only the price, matched by IAP id; rows are updated one by one without a transaction,
     * and an IAP id with no row changes nothing.
     */
    public void updateProductVariantsTable(List<ProductVariant> productVariantList) {

        SQLiteDatabase db = getWritableDatabaseOrWait();
        for (int i = 0; i < productVariantList.size(); i++) {
            ContentValues con = new ContentValues();
            con.put("product_price", productVariantList.get(i).getPrice());
            db.update("product_variant", con, "iap_id =?",
                    new String[]{String.valueOf(productVariantList.get(i).getIap_id())});

        }
        closeDatabase(db);
    }

    /**
     * productId is matched against iap_id, and the stored price is replaced by the price text
     * parsed with Double.valueOf, e.g. "4.99" becomes 4.99; non-numeric text throws
     * NumberFormatException. With several matches the last row wins; with none the result is null.
     */
    public ProductVariant getProductVariantByProductId(String productId, String price) {

        String selectSubsSql = "SELECT  * FROM product_variant WHERE iap_id = ?";

        Cursor cursor = null;
        SQLiteDatabase db = null;

        ProductVariant productVariant = null;

        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectSubsSql, new String[]{String.valueOf(productId)});

            if (cursor != null && cursor.moveToFirst()) {

                do {
                    productVariant = new ProductVariant();

                    productVariant.setProductId(cursor.getInt(1));
                    productVariant.setPrice(Double.valueOf(price));

                    productVariant.setExpires(cursor.getString(3));
                    productVariant.setIap_id(cursor.getString(4));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return productVariant;
    }

    public void insertUsersProductsTexts(BirdsText usersSubsBirdsText, String usrProductId) {
        // A null object or an empty taxa list returns without touching the table, so that
        // product's old texts remain.
        if (usersSubsBirdsText == null) {
            return;
        }
        List<Taxa> usersBirdsTexts = usersSubsBirdsText.getTaxa();

        if (usersBirdsTexts != null && usersBirdsTexts.size() > 0) {

            String insertUsersSubsQuery = SQLiteDatabaseUtil.getInsertUsersSubsQuery();

            SQLiteDatabase db = null;
            try {

                db = getWritableDatabaseOrWait();
                String WHERE = "users_products_productid=?";
                String[] WHEREARGS = {usrProductId};
                // Old rows for this product are deleted before the transaction begins, so the
                // delete is committed on its own even if the inserts below fail.
                db.delete("users_products_texts", WHERE, WHEREARGS);
                db.beginTransaction();

                SQLiteStatement usersTextInsertStmt = db.compileStatement(insertUsersSubsQuery);

                for (int i = 0; i < usersBirdsTexts.size(); i++) {
                    Taxa taxa = usersBirdsTexts.get(i);
                    StringBuilder stringBuilder = new StringBuilder();

                    List<String> texts = taxa.getText();
                    for (int j = 0; j < texts.size(); j++) {
                        stringBuilder.append(texts.get(j));

                    }
                    // Parameters: 1 product id, 2 taxon id, 3 the taxon's text pieces joined with
                    // no separator.
                    usersTextInsertStmt.bindString(1, usrProductId);
                    usersTextInsertStmt.bindLong(2, taxa.getTaxonId());
                    usersTextInsertStmt.bindString(3, stringBuilder.toString());

                    usersTextInsertStmt.execute();

                }
                usersTextInsertStmt.clearBindings();
                db.setTransactionSuccessful();
                db.endTransaction();
            } finally {
                closeDatabase(db);
            }
        }
    }

    /**
     * Marks each listed product purchased by its string id and stores its expiry when one is
     * given; an empty expiry leaves the stored date unchanged. The first exception ends the loop
     * and is logged, so later products in the list are not updated.
     */
    public void updateUserProducts(List<UserProduct> userProducts) {

        SQLiteDatabase db = null;

        try {
            try {
                db = getWritableDatabaseOrWait();

                for (UserProduct userProduct : userProducts) {
                    ContentValues con = new ContentValues();
                    con.put("current_user_is_purchased", true);

                    String subExpireDate = userProduct.getExpires();
                    if (!TextUtils.isEmpty(subExpireDate)) {
                        con.put("current_user_expire_date", subExpireDate);
                    }

                    int rows = db.update("products", con, "id =?",
                            new String[]{String.valueOf(userProduct.getProductId())});
                    // update returns the number of changed rows; 0 means no products row has that
                    // id, which is only logged.
                    if (rows == 0) {
                        Log.d(TAG, "Failed to update any product rows for [" + userProduct + "]");
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "Failed to update user products", ex);
            }
        } finally {
            if (db != null) {
                closeDatabase(db);
            }
        }
    }

    /**
     * Clears the purchased flag on every products row in one update; failures are logged and not
     * rethrown.
     */
    public void resetPurchasedProducts() {
        SQLiteDatabase db = null;

        try {
            db = getWritableDatabaseOrWait();

            ContentValues con = new ContentValues();
            con.put("current_user_is_purchased", false);

            db.update("products", con, null, null);
        } catch (Exception ex) {
            Log.e(TAG, "Failed to reset purchased products", ex);
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Empties users_products_texts; db.delete with null arguments removes every row.
     */
    public void resetUsersProductsTable() {

        String deleteQuery = "DELETE FROM users_products_texts";

        SQLiteDatabase db = getWritableDatabaseOrWait();
        db.rawQuery(deleteQuery, null);
        db.delete("users_products_texts", null, null);
        closeDatabase(db);
    }

    /**
     * Logs each product's id and purchased flag; no database access.
     */
    public void display(List<Product> products) {
        for (final Product product : products) {
            Log.d(TAG, product.getId() + " : " + product.isPurchased());
        }
    }

    /**
     * Keyed by products row id; the purchased flag is not read from the row, so it is left unset
     * on each Product.
     */
    public Map<Integer, Product> getAllProductsMap() {

        Map<Integer, Product> allProductsMap = new HashMap<>();

        String selectProductsSql = "SELECT * FROM products";

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectProductsSql, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Product product = new Product();
                    product.setPrimaryKeyID(cursor.getInt(0));
                    product.setId(cursor.getString(1));
                    product.setName(cursor.getString(2));
                    product.setShortDesc(cursor.getString(3));
                    product.setLongDesc(cursor.getString(4));
                    product.setAuthor(cursor.getString(5));
                    product.setThumbnail(cursor.getString(6));
                    product.setType(cursor.getString(7));
                    product.setIntroTitle(cursor.getString(8));
                    product.setSize(cursor.getLong(9));
                    product.setIntroText(cursor.getString(10));

                    allProductsMap.put(product.getPrimaryKeyID(), product);

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return allProductsMap;
    }

    /**
     * First products row with the given string id, or null; like getAllProductsMap it leaves the
     * purchased flag unset.
     */
    public Product getProduct(String productID) {

        Product product = null;

        String selectSubsSql = "SELECT * FROM products WHERE id = ?";

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectSubsSql, new String[]{String.valueOf(productID)});

            if (cursor != null && cursor.moveToFirst()) {

                product = new Product();
                product.setPrimaryKeyID(cursor.getInt(0));
                product.setId(cursor.getString(1));
                product.setName(cursor.getString(2));
                product.setShortDesc(cursor.getString(3));
                product.setLongDesc(cursor.getString(4));
                product.setAuthor(cursor.getString(5));
                product.setThumbnail(cursor.getString(6));
                product.setType(cursor.getString(7));
                product.setIntroTitle(cursor.getString(8));
                product.setSize(cursor.getLong(9));
                product.setIntroText(cursor.getString(10));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return product;
    }

    /**
     * Skips rows whose type column is empty. A product counts as purchased when its string id is
     * non-empty and userProducts maps that id to a non-null value, e.g. {"pack.owls": "x"} marks
     * only the row with id "pack.owls"; the stored purchased column is ignored.
     */
    public List<Product> getUsersFilteredContentPackageProducts(Map<String, String> userProducts) {

        List<Product> products = new ArrayList<>();
        String selectProductsSql = "SELECT  * FROM products";

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectProductsSql, null);

            if (cursor != null && cursor.moveToFirst()) {

                do {
                    String type = cursor.getString(7);
                    Log.d(TAG, type);
                    if (!TextUtils.isEmpty(type)) {

                        Product product = new Product();

                        Log.d(TAG, "PRIME ID is" + cursor.getInt(0));
                        product.setPrimaryKeyID(cursor.getInt(0));
                        product.setId(cursor.getString(1));
                        product.setName(cursor.getString(2));
                        product.setShortDesc(cursor.getString(3));
                        product.setLongDesc(cursor.getString(4));
                        product.setAuthor(cursor.getString(5));
                        product.setThumbnail(cursor.getString(6));
                        product.setType(cursor.getString(7));
                        product.setIntroTitle(cursor.getString(8));
                        product.setSize(cursor.getLong(9));
                        product.setIntroText(cursor.getString(10));

                        if (!TextUtils.isEmpty(cursor.getString(1)) &&
                                userProducts.get(cursor.getString(1)) != null) {
                            Log.d(TAG, "USER PRODUCT CONDITION TRUE");
                            product.setPurchased(true);
                        }
                        else {
                            Log.d(TAG, "USER PRODUCT CONDITION FALSE");
                            product.setPurchased(false);
                        }
                        products.add(product);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }

        for (Product product: products) {
            Log.d(TAG, "- Product [" + product + "] purchase value : " + product.isPurchased());
        }
        return products;
    }

    /**
     * Maps column 1 to column 2, the id and name insertGroups binds; a repeated id keeps the last
     * name read.
     */
    public Map<Integer, String> getAllGroups() {

        Map<Integer, String> groups = new HashMap<Integer, String>();
        String selectGrpsSql = "SELECT  * FROM groups";

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectGrpsSql, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    groups.put(cursor.getInt(1), cursor.getString(2));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return groups;
    }

    /**
     * Every birds row as a Bird, ordered by order_id.
     */
    @Deprecated
    public List<Bird> getAllBirds() {

        List<Bird> birds = new ArrayList<Bird>();

        String selectBirdsSql = "SELECT  * FROM birds ORDER BY order_id ASC";

        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectBirdsSql, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    birds.add(new Bird(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }

        Log.d(TAG, "Database of Birds - Size:" + birds.size());

        return birds;
    }

    /**
     * Only the row id, sub_id and taxon id are set on each Taxa; there is one entry per product
     * that lists the taxon.
     */
    public List<Taxa> getAllTaxaByTaxonID(int taxonId) {

        String selectTaxaQuery = "SELECT * FROM taxa WHERE taxa_taxonid = " + taxonId;

        List<Taxa> taxaList = new ArrayList<>();
        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectTaxaQuery, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    Taxa taxa = new Taxa();
                    taxa.setPrimeID(cursor.getInt(0));
                    taxa.setSubId(cursor.getInt(1));
                    taxa.setTaxonid(cursor.getInt(2));
                    taxaList.add(taxa);

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return taxaList;
    }

    /**
     * birdID is matched against plumages.bird_id, which insertBirdWithPlumages fills with the
     * birds row id, not the taxon id. Returns column 5 (list_photo) of one plumage row, or null
     * when the bird has none.
     */
    public String getBirdPlumageListURL(long birdID) {
        String selectPlumagesSql = "SELECT * FROM plumages WHERE bird_id = " + birdID + " LIMIT 1";

        Cursor cursor = null;
        SQLiteDatabase db = null;
        String listPhotoUrl = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectPlumagesSql, null);
            // The early return still passes through finally, so the cursor is closed and the
            // permit returned.
            if (cursor == null || !cursor.moveToFirst()) {
                return listPhotoUrl;
            }
            listPhotoUrl = cursor.getString(5);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return listPhotoUrl;
    }

    /**
     * Resolves life list taxon ids to birds through the full birds map. That map is loaded before
     * this method takes the permit, because getAllBirdsMap takes it too and the one-permit
     * semaphore would block if it were already held.
     */
    public ArrayList<Bird> getLifeListBirds() {

        ArrayList<Bird> lifeListBirds = new ArrayList<>();
        String selectBirdsSql = "SELECT  * FROM lifelist ORDER BY lifelist_taxon_id ASC ";

        Cursor cursor = null;
        SQLiteDatabase db = null;

        Map<Integer, Bird> allBirdsMap = getAllBirdsMap();
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectBirdsSql, null);

            Bird bird;
            if (cursor != null && cursor.moveToFirst()) {
                do {

                    int taxonId = cursor.getInt(1);
                    String packageType = cursor.getString(2);

                    // A taxon in several lifelist rows maps to the same Bird object, so it is
                    // added once per row and carries the package type of the last one; taxa with
                    // no birds row are dropped.
                    bird = allBirdsMap.get(taxonId);

                    if (bird != null) {
                        bird.setPackageType(packageType);
                        lifeListBirds.add(bird);
                    }

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return lifeListBirds;
    }

    /**
     * Deletes only rows with the partner label that insertLifeListTaxons writes for partner ids,
     * keeping the other label's rows.
     */
    public void updateLifeListTable() {
        String deleteQuery = "package_type ='eBird Record'";

        SQLiteDatabase db = getWritableDatabaseOrWait();
        db.delete("lifelist", deleteQuery, null);
        closeDatabase(db);
    }

    /**
     * bird_id is the birds row id, as in getBirdPlumageListURL, not the taxon id.
     */
    private List<Plumage> getAllPlumagesForBird(long birdID) {
        String selectPlumagesSql = "SELECT  * FROM plumages WHERE bird_id = " + birdID;

        Cursor cursor = null;
        List<Plumage> plumages = new ArrayList<Plumage>();
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectPlumagesSql, null);

            Plumage plumage;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    plumage = new Plumage(cursor);
                    plumages.add(plumage);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return plumages;
    }

    /**
     * Same ids as getAllBirdTaxonIdsSorted, but the set drops order and duplicates.
     */
    public Set<Integer> getAllBirdTaxonIds() {
        return new HashSet<Integer>(getAllBirdTaxonIdsSorted());
    }

    /**
     * Only the taxon_id column is read, in order_id order; regional builds use this list in place
     * of product-based lists.
     */
    public List<Integer> getAllBirdTaxonIdsSorted() {
        List<Integer> taxonIds = new ArrayList<>();
        String selectBirdsSql = "SELECT taxon_id FROM birds ORDER BY order_id ASC";

        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectBirdsSql, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    taxonIds.add(cursor.getInt(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }

        Log.d(TAG, "Database of Birds - Size:" + taxonIds.size());

        return taxonIds;
    }

    /**
     * Collects taxon ids of products whose purchased flag is set. getAllProducts runs first with
     * its own permit hold; the database is then opened once for all purchased products, and the
     * non-regional overload of getBirdTaxonIdByProductPrimaryKeyID uses that db without taking the
     * permit again.
     */
    public Set<Integer> getTaxonIdsForUserProductBirds() {

        Set<Integer> birdSet = new HashSet<>();
        if (!AppVariantHelper.isRegionalApp()) {

            List<Product> products = getAllProducts();

            SQLiteDatabase db = null;
            try {
                db = getWritableDatabaseOrWait();

                for (Product product : products) {
                    if (product.isPurchased()) {
                        birdSet.addAll(getBirdTaxonIdByProductPrimaryKeyID(product.getPrimaryKeyID(), db));
                    }
                }
            } finally {
                if (db != null) {
                    closeDatabase(db);
                }
            }
        } else {
            // Regional builds return every bird, regardless of purchases.
            birdSet = getAllBirdTaxonIds();
        }
        return birdSet;
    }

    /**
     * One transaction for all descriptions, binding 1 id, 2 short text, 3 long text; both texts
     * must be non-null for bindString, and the list itself must be non-null.
     */
    public void insertPlumageDescs(List<Plumagedesc> plmgDescs) {

        String plmgDescSql = SQLiteDatabaseUtil.getInsertPlumageDescsQuery();

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabaseOrWait();
            db.beginTransaction();

            SQLiteStatement plmgDescsStmt = db.compileStatement(plmgDescSql);

            for (int i = 0; i < plmgDescs.size(); i++) {

                plmgDescsStmt.bindLong(1, plmgDescs.get(i).getId());
                plmgDescsStmt.bindString(2, plmgDescs.get(i).getShort());
                plmgDescsStmt.bindString(3, plmgDescs.get(i).getLong());

                plmgDescsStmt.executeInsert();
                plmgDescsStmt.clearBindings();
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
            closeDatabase(db);
        }
    }

    /**
     * Same pattern as insertPlumageDescs, binding id and name per group in one transaction; the
     * list and every name must be non-null.
     */
    public void insertGroups(List<Group> groups) {

        String grpSql = SQLiteDatabaseUtil.getInsertGroupQuery();

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabaseOrWait();
            db.beginTransaction();

            SQLiteStatement grpStmt = db.compileStatement(grpSql);

            for (int i = 0; i < groups.size(); i++) {

                grpStmt.bindLong(1, groups.get(i).getId());
                grpStmt.bindString(2, groups.get(i).getName());

                grpStmt.executeInsert();

                grpStmt.clearBindings();

            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } finally {
            if (db != null) {
                closeDatabase(db);
            }

        }
    }

    /**
     * Drop, create and insert each take and return the permit on their own, so the three steps are
     * separate operations and other database work can run between them; the same holds for the
     * three methods below.
     */
    public void dropTablesAndInsertPermissions(List<String> permissions) throws JSONException {
        dropPermissionsTables();
        createPermissionsTables();
        insertPermissions(permissions);
    }

    /**
     * A failed bird batch is rolled back, leaving the recreated tables empty, and the stored birds
     * version is updated only after every insert returns.
     */
    public void dropTablesAndInsertBirdsData(Birds birds) throws JSONException {
        dropBirdsTables();
        createBirdsTables();
        insertBirdsData(birds);
    }

    /**
     * insertBirdsText ignores null or empty input, leaving the recreated birds_text table empty.
     */
    public void dropTablesAndInsertBirdsText(BirdsText birdsText) throws JSONException {
        dropBirdsTextTable();
        createBirdsTextTable();
        insertBirdsText(birdsText);
    }

    /**
     * Parsing happens after the drop and create, so malformed JSON leaves the product tables
     * recreated but empty.
     */
    public void dropTablesAndInsertProductsData(byte[] response) throws IOException {
        dropProductsTables();
        createAssetsTables();
        insertProductsData(response);
    }

    /**
     * All birds and their plumages go into one transaction. Any exception is logged with Log.wtf,
     * rolls the whole batch back and is rethrown, so the caller stops before the next inserts.
     */
    public void insertBirdWithPlumages(List<Bird> birds) {

        String birdInsertSql = SQLiteDatabaseUtil.getInsertBirdsQuery();
        String plumageInsertSql = SQLiteDatabaseUtil.getInsertPlumageQuery();

        SQLiteDatabase db = null;
        try {
            db = getWritableDatabaseOrWait();
            db.beginTransaction();

            SQLiteStatement birdStmt = db.compileStatement(birdInsertSql);
            SQLiteStatement plumageStmt = db.compileStatement(plumageInsertSql);

            for (Bird bird : birds) {
                // Codes are joined with commas, e.g. ["ab", "cd"] gives "ab,cd". With no codes
                // parameter 1 is not bound this iteration, and since bindings are cleared after
                // each insert the column gets NULL; getCodes() itself must not be null.
                if (bird.getCodes().size() > 0) {
                    StringBuilder codes = new StringBuilder();
                    for (int c = 0; c < bird.getCodes().size(); c++) {
                        codes.append(bird.getCodes().get(c));
                        if (c < (bird.getCodes().size() - 1)) {
                            codes.append(",");
                        }
                    }
                    birdStmt.bindString(1, codes.toString());
                }

                // Scientific name, common name and description go through bindString, so none may
                // be null.
                birdStmt.bindString(2, bird.getSciname());
                birdStmt.bindLong(3, bird.getGroupid());
                birdStmt.bindLong(4, bird.getOrder());
                birdStmt.bindLong(5, bird.getTaxonId());
                birdStmt.bindString(6, bird.getComname());
                // A null abacode is stored as -1.
                birdStmt.bindLong(7, (bird.getAbacode() != null) ? bird.getAbacode() : -1);
                birdStmt.bindString(8, bird.getDesc());
                // Parameter 9 is a search string built from the common name, scientific name and
                // codes by Utility.createSearchString.
                birdStmt.bindString(9, Utility.createSearchString(bird.getComname(), bird.getSciname(), bird.getCodes()));

                // The returned row id links the plumage rows below to this bird through their
                // first parameter.
                long id = birdStmt.executeInsert();
                birdStmt.clearBindings();

                List<Plumage> plumages = bird.getPlumages();

                if (plumages != null && plumages.size() > 0) {
                    for (int j = 0; j < plumages.size(); j++) {
                        Plumage plumage = plumages.get(j);

                        int paramIndex = 1;
                        // Plumage parameters: 1 bird row id, 2 taxon id, 3 description id, 4 and 5
                        // detail and list photo, 6 to 13 the eight colour values, 14 to 21 feeder,
                        // urban, night, water, open, forest, still-water and open-water, 22 and 23
                        // the month range, 24 to 28 the five size values.
                        plumageStmt.bindLong(paramIndex++, id);
                        plumageStmt.bindLong(paramIndex++, bird.getTaxonId());
                        plumageStmt.bindLong(paramIndex++, plumage.getDescid());
                        plumageStmt.bindString(paramIndex++, plumage.getDetailphoto());
                        plumageStmt.bindString(paramIndex++, plumage.getListphoto());
                        plumageStmt.bindLong(paramIndex++, plumage.getBlack());
                        plumageStmt.bindLong(paramIndex++, plumage.getBlue());
                        plumageStmt.bindLong(paramIndex++, plumage.getGray());
                        plumageStmt.bindLong(paramIndex++, plumage.getGreen());
                        plumageStmt.bindLong(paramIndex++, plumage.getBrown());
                        plumageStmt.bindLong(paramIndex++, plumage.getRed());
                        plumageStmt.bindLong(paramIndex++, plumage.getWhite());
                        plumageStmt.bindLong(paramIndex++, plumage.getYellow());
                        plumageStmt.bindLong(paramIndex++, plumage.getFeeder());
                        plumageStmt.bindLong(paramIndex++, plumage.getUrban());
                        plumageStmt.bindLong(paramIndex++, plumage.getNight());
                        plumageStmt.bindLong(paramIndex++, plumage.getWater());
                        plumageStmt.bindLong(paramIndex++, plumage.getOpen());
                        plumageStmt.bindLong(paramIndex++, plumage.getForest());
                        plumageStmt.bindLong(paramIndex++, plumage.getStillWater());
                        plumageStmt.bindLong(paramIndex++, plumage.getOpenWater());
                        plumageStmt.bindLong(paramIndex++, plumage.getMonthStart());
                        plumageStmt.bindLong(paramIndex++, plumage.getMonthEnd());
                        plumageStmt.bindLong(paramIndex++, plumage.getSize1());
                        plumageStmt.bindLong(paramIndex++, plumage.getSize2());
                        plumageStmt.bindLong(paramIndex++, plumage.getSize3());
                        plumageStmt.bindLong(paramIndex++, plumage.getSize4());
                        plumageStmt.bindLong(paramIndex++, plumage.getSize5());

                        plumageStmt.executeInsert();
                        plumageStmt.clearBindings();
                    }
                }
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Exception ex) {
            Log.wtf(TAG, ex);
            // Rolls the batch back, as an open transaction keeps the database locked, and passes
            // the failure on, so insertBirdsData does not store this list's version.
            if (db != null && db.inTransaction()) {
                db.endTransaction();
            }
            throw ex;
        } finally {
            if (db != null) {
                closeDatabase(db);
            }
        }
    }

    /**
     * Replaces the whole life list: deleteLifeListTableEntries runs first under its own permit
     * hold, then every id is inserted in one transaction and the stored status set true.
     */
    public void insertLifeListTaxons(LifeListTaxons lifeListTaxons) {

        deleteLifeListTableEntries();

        String lifeListQuery = SQLiteDatabaseUtil.getInsertLifeListQuery();
        SQLiteDatabase db = getWritableDatabaseOrWait();
        db.beginTransaction();
        SQLiteStatement lifelistStmt = db.compileStatement(lifeListQuery);

        // A null argument still commits an empty transaction and sets the status true, leaving an
        // empty life list.
        if (lifeListTaxons != null) {

            List<Integer> bith = lifeListTaxons.getBith();
            List<Integer> ebirds = lifeListTaxons.getPartner();

            // Both lists must be non-null, since their sizes are read without checks.
            Log.d(TAG, "bith size = " + bith.size());
            Log.d(TAG, "ebirds size = " + ebirds.size());

            for (int i = 0; i < bith.size(); i++) {
                // Parameter 1 is the taxon id and 2 the source label; getLifeListBirds reads them
                // back as columns 1 and 2, and updateLifeListTable deletes by the second label.
                lifelistStmt.bindLong(1, bith.get(i));
                lifelistStmt.bindString(2, "BirdsEye Record");
                lifelistStmt.execute();
            }

            for (int i = 0; i < ebirds.size(); i++) {
                lifelistStmt.bindLong(1, ebirds.get(i));
                lifelistStmt.bindString(2, "eBird Record");
                lifelistStmt.execute();
            }

            lifelistStmt.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        BirdsEyeSharedPrefsHelper.setLifeListTableStatus(BirdsEyeApplication.getApplication(), true);
        closeDatabase(db);
    }

    /**
     * Returns true when no content row has both this taxon id and this content type, false when at
     * least one does; e.g. with only a type "x" row for the taxon, asking for "y" returns true.
     */
    public boolean isSoundContentMissingForTaxa(int taxonId, String soundContent) {
        String selectContentSql = "SELECT * FROM content WHERE taxon_id = " + taxonId
                + " AND content_type = ?";

        Cursor cursor = null;
        SQLiteDatabase db = null;
        boolean contentFlag = true;

        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectContentSql, new String[]{String.valueOf(soundContent)});

            if (cursor != null && cursor.moveToFirst()) {
                contentFlag = false;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return contentFlag;
    }

    /**
     * Groups every content row by taxon id (column 1), keeping query order within each list;
     * column 2 is the products row id.
     */
    public Map<Integer, List<Content>> getContentsMap() {

        Map<Integer, List<Content>> contentsMap = new HashMap<Integer, List<Content>>();

        String selectContentSql = "SELECT * FROM content";

        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectContentSql, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int taxonId = cursor.getInt(1);

                    Content content = new Content();
                    content.setTaxonId(taxonId);
                    content.setSubId(cursor.getInt(2));
                    content.setSize(cursor.getInt(3));
                    content.setQty(cursor.getInt(4));
                    content.setType(cursor.getString(5));

                    if (contentsMap.get(taxonId) != null) {
                        contentsMap.get(taxonId).add(content);
                    } else {
                        List<Content> contents = new ArrayList<>();

                        contents.add(content);

                        contentsMap.put(taxonId, contents);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return contentsMap;
    }

    /**
     * Same grouping as getContentsMap, limited to one product's rows by sub_id; a taxon with no
     * content for this product is absent from the map.
     */
    public Map<Integer, List<Content>> getContentsMapForTaxa(int productPrimaryKeyID) {

        Map<Integer, List<Content>> contentsMap = new HashMap<Integer, List<Content>>();

        String selectContentSql = "SELECT * FROM content WHERE sub_id = " + productPrimaryKeyID;

        Cursor cursor = null;
        SQLiteDatabase db = null;

        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectContentSql, null);

            if (cursor != null && cursor.moveToFirst()) {

                do {

                    int taxonId = cursor.getInt(1);

                    Content content = new Content();
                    content.setTaxonId(cursor.getInt(1));
                    content.setSubId(cursor.getInt(2));
                    content.setSize(cursor.getInt(3));
                    content.setQty(cursor.getInt(4));
                    content.setType(cursor.getString(5));

                    if (contentsMap.get(taxonId) != null) {
                        contentsMap.get(taxonId).add(content);
                    } else {
                        List<Content> contents = new ArrayList<>();

                        contents.add(content);

                        contentsMap.put(taxonId, contents);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }

        return contentsMap;
    }

    /**
     * Maps each taxon id to itself, acting as a set of life list ids; a taxon present under both
     * labels appears once.
     */
    public Map<Integer,Integer> getLifeListTaxonIds() {
        Map<Integer, Integer> lifeListTaxons = new HashMap<Integer, Integer>();
        String selectBirdsSql = "SELECT  * FROM lifelist ORDER BY lifelist_taxon_id ASC ";

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectBirdsSql, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    int taxonId = cursor.getInt(1);
                    lifeListTaxons.put(taxonId, taxonId);

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return lifeListTaxons;
    }

    // --------------Regions Database --------------------

    public ArrayList<Region_> getCountriesList() {

        // Column 3 is the sub-region flag written by insertRegionsinDatabase: 1 means the country
        // has states, any other value means none.
        ArrayList<Region_> regionArrayList = new ArrayList<Region_>();
        String selectRegionsSql = "SELECT  * FROM country ORDER BY country_name ASC ";

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectRegionsSql, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Region_ region = new Region_();
                    region.setCode(cursor.getString(1));
                    region.setName(cursor.getString(2));

                    int subRegionStatus = cursor.getInt(3);
                    if (subRegionStatus == 1) {
                        region.setHasSubRegions(true);
                    } else {
                        region.setHasSubRegions(false);
                    }
                    regionArrayList.add(region);

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return regionArrayList;
    }

    /**
     * Code and name of each major region, sorted by name.
     */
    public ArrayList<Region_> getMajorRegionList() {

        ArrayList<Region_> regionArrayList = new ArrayList<Region_>();
        String selectRegionsSql = "SELECT  * FROM major_region ORDER BY major_region_name ASC ";

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectRegionsSql, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Region_ region = new Region_();
                    region.setCode(cursor.getString(1));
                    region.setName(cursor.getString(2));
                    regionArrayList.add(region);

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return regionArrayList;
    }

    public ArrayList<Region_> getSubRegionList(String countryCode) {

        ArrayList<Region_> regionArrayList = new ArrayList<Region_>();

        Cursor cursor = null;
        SQLiteDatabase db = null;

        Log.d(TAG, countryCode);
        try {
            db = getReadableDatabaseOrWait();
            // The projection fixes the column order read below: 0 parent code, 1 state code, 2
            // state name, 3 county flag.
            cursor = db.query("state",
                    new String[]{"parent_county_code", "state_code", "state_name", "sub_county_staus"},
                    "parent_county_code=?", new String[]{countryCode}, null, null, null, null);

            if (cursor != null) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs and the list stays empty.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    Region_ region = new Region_();
                    Log.d(TAG, "CURSOR RET VALUE NAME" + cursor.getString(2));
                    region.setCode(cursor.getString(1));
                    region.setName(cursor.getString(2));
                    int subRegionStatus = cursor.getInt(3);
                    if (subRegionStatus == 1) {
                        region.setHasSubRegions(true);
                    } else {
                        region.setHasSubRegions(false);
                    }
                    regionArrayList.add(region);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return regionArrayList;
    }

    /**
     * countryCode is compared with parent_state_code, so it must hold a state code as written by
     * insertRegionsinDatabase for county rows.
     */
    public ArrayList<Region_> getStateSubCountyList(String countryCode) {

        ArrayList<Region_> regionArrayList = new ArrayList<Region_>();

        Cursor cursor = null;
        SQLiteDatabase db = null;

        Log.d(TAG, countryCode);
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.query("county",
                    new String[]{"parent_state_code", "county_code", "county_name"},
                    "parent_state_code=?", new String[]{countryCode}, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    Region_ region = new Region_();
                    region.setCode(cursor.getString(1));
                    region.setName(cursor.getString(2));
                    regionArrayList.add(region);
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return regionArrayList;
    }

    /**
     * Hands the insert to a BaseAsyncTask and returns; doInBackground skips a null argument and
     * otherwise calls insertLifeListTaxons, which then waits for the permit.
     */
    public void insertAsyncLifeListToDB(LifeListTaxons lifeListTaxons) {

        BaseAsyncTask<LifeListTaxons, Void, Void> insertLifeListTaxons = new BaseAsyncTask<LifeListTaxons, Void, Void>() {

            @Override
            protected Void doInBackground(LifeListTaxons... params) {
                LifeListTaxons lifeListTaxons = params[0];
                if (lifeListTaxons != null) {
                    SQLiteDatabaseHandler.this.insertLifeListTaxons(lifeListTaxons);
                }
                return null;
            }
        };
        insertLifeListTaxons.execute(lifeListTaxons);
    }

    /**
     * Same pattern for regions: doInBackground calls insertRegionsinDatabase when its argument is
     * non-null.
     */
    public void doInsertRegionsIntoDatabase(RegionBase regionBase) {

        BaseAsyncTask<RegionBase, Void, Void> insertRegionsinDB = new BaseAsyncTask<RegionBase, Void, Void>() {

            @Override
            protected Void doInBackground(RegionBase... params) {
                RegionBase regions = params[0];
                if (regions != null) {
                    SQLiteDatabaseHandler.this.insertRegionsinDatabase(regions);
                }
                return null;
            }
        };
        insertRegionsinDB.execute(regionBase);
    }

    public ArrayList<RecentRegion> getRecentRegionFromDB() {

        ArrayList<RecentRegion> regionArrayList = new ArrayList<RecentRegion>();
        // Highest _id first; every row is returned.
        String selectRegionsSql = "SELECT  * FROM recent_region ORDER BY _id DESC ";

        Cursor cursor = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabaseOrWait();
            cursor = db.rawQuery(selectRegionsSql, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    RecentRegion recentRegion = new RecentRegion();
                    recentRegion.setRegionCode(cursor.getString(1));
                    recentRegion.setRegionName(cursor.getString(2));
                    recentRegion.setTimeFrame(cursor.getString(3));
                    regionArrayList.add(recentRegion);

                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeDatabase(db);
        }
        return regionArrayList;
    }

    /**
     * Each call adds one row of code, name and timeframe; nothing here removes older rows for the
     * same region. A null region commits an empty transaction.
     */
    public void insertRecentRegionToDB(Region_ region, String timeframe) {

        SQLiteDatabase db = getWritableDatabaseOrWait();
        if (db != null) {
            Log.d(TAG, "db is not null");
        }
        db.beginTransaction();
        String recentRegionInsertTable = SQLiteDatabaseUtil.getInsertRecentRegionQuery();
        SQLiteStatement recentRegionStmnt = db.compileStatement(recentRegionInsertTable);

        if (region != null) {
            recentRegionStmnt.bindString(1, region.getCode());
            recentRegionStmnt.bindString(2, region.getName());
            recentRegionStmnt.bindString(3, timeframe);
            recentRegionStmnt.execute();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        closeDatabase(db);
    }

    private void insertRegionsinDatabase(RegionBase regionBase) {

        // The regions version is stored first, before any row is written and even when no country
        // list is found below.
        Integer version = regionBase.getVersion();
        BirdsEyeSharedPrefsHelper.setRegionsAPIVersion(BirdsEyeApplication.getApplication(), String.valueOf(version));

        List<Region_> allRegionsArrayList = regionBase.getRegions();
        List<Region_> regionArrayList = null;

        Log.d(TAG, String.valueOf(allRegionsArrayList.size()));

        // Countries are read only when the first top-level entry is named "Countries" in any case;
        // the second entry is always taken as the major regions, so the list needs at least two
        // entries.
        if (allRegionsArrayList.get(0).getName().equalsIgnoreCase("Countries")) {
            regionArrayList = allRegionsArrayList.get(0).getRegions();
        }

        List<Region_> majorRegionArrayList = allRegionsArrayList.get(1).getRegions();
        // Nothing is written, not even major regions, unless a non-empty country list was found;
        // the stored table status is set true only on this path.
        if (regionArrayList != null && regionArrayList.size() > 0) {

            String countryTableQuery = SQLiteDatabaseUtil.getInsertCountryQuery();
            String stateTableQuery = SQLiteDatabaseUtil.getInsertStateQuery();
            String subCountyInsertQuery = SQLiteDatabaseUtil.getInsertSubCountyQuery();

            SQLiteDatabase db = getWritableDatabaseOrWait();

            if (db != null) {
                Log.d(TAG, "db is not null");
            }
            db.beginTransaction();
            SQLiteStatement CountryStatement = db.compileStatement(countryTableQuery);
            SQLiteStatement stateStatement = db.compileStatement(stateTableQuery);

            SQLiteStatement subCountyStatement = null;

            // A country with sub-regions gets flag 1 and its states, else flag 0; a state with
            // sub-regions gets flag 1 and its counties, each keyed by its parent code. E.g.
            // country "XA" with state "XA-1" holding county "XA-1-A" writes (XA, name, 1), (XA,
            // XA-1, name, 1) and (XA-1, XA-1-A, name).
            for (int i = 0; i < regionArrayList.size(); i++) {
                Log.d(TAG, "Regions size" + regionArrayList.size());
                Region_ entry = regionArrayList.get(i);
                Log.d(TAG, entry.getCode());
                Log.d(TAG, entry.getName());

                CountryStatement.bindString(1, entry.getCode());
                CountryStatement.bindString(2, entry.getName());

                if (entry.getRegions() != null && entry.getRegions().size() > 0) {
                    Log.d(TAG, "HAS region");
                    // Parameter 3 is rebound for every country, so a flag never carries over to
                    // the next one.
                    CountryStatement.bindLong(3, 1);
                    CountryStatement.executeInsert();

                    for (Region_ subRegion : entry.getRegions()) {

                        stateStatement.bindString(1, entry.getCode());
                        stateStatement.bindString(2, subRegion.getCode());
                        stateStatement.bindString(3, subRegion.getName());

                        if (subRegion.getRegions() != null && subRegion.getRegions().size() > 0) {

                            subCountyStatement = db.compileStatement(subCountyInsertQuery);
                            stateStatement.bindLong(4, 1);
                            stateStatement.executeInsert();

                            for (Region_ subCountyRegion : subRegion.getRegions()) {

                                subCountyStatement.bindString(1, subRegion.getCode());
                                subCountyStatement.bindString(2, subCountyRegion.getCode());
                                subCountyStatement.bindString(3, subCountyRegion.getName());
                                subCountyStatement.executeInsert();
                            }
                        } else {
                            stateStatement.bindLong(4, 0);
                            stateStatement.executeInsert();
                        }
                    }
                } else {
                    Log.d(TAG, "NO region");
                    CountryStatement.bindLong(3, 0);
                    CountryStatement.executeInsert();
                }
            }
            if (majorRegionArrayList != null && majorRegionArrayList.size() > 0) {
                String majorRegionQuery = SQLiteDatabaseUtil.getInsertMajorRegionQuery();
                SQLiteStatement majorRegionStmt = db.compileStatement(majorRegionQuery);
                for (int i = 0; i < majorRegionArrayList.size(); i++) {
                    Log.d(TAG, "Regions size" + regionArrayList.size());
                    Region_ entry = majorRegionArrayList.get(i);
                    Log.d(TAG, entry.getCode());
                    Log.d(TAG, entry.getName());

                    majorRegionStmt.bindString(1, entry.getCode());
                    majorRegionStmt.bindString(2, entry.getName());
                    majorRegionStmt.executeInsert();
                }
            }
            // Countries, states, counties and major regions commit together in this one
            // transaction.
            db.setTransactionSuccessful();
            db.endTransaction();
            closeDatabase(db);
            BirdsEyeSharedPrefsHelper.setRegionDatabaseTableStatus(BirdsEyeApplication.getApplication(), true);
        }
    }

    /**
     * Blocks until the single permit is free. If the wait is interrupted the exception is printed
     * and the thread waits again without interruption, so whenever this method returns the caller
     * holds the permit and must pass the result to closeDatabase.
     */
    private SQLiteDatabase getReadableDatabaseOrWait() {
        try {
            sem.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            sem.acquireUninterruptibly();
        }

        return getReadableDatabase();
    }

    /**
     * Same permit handling as getReadableDatabaseOrWait; the open may run onCreate or onUpgrade
     * while the permit is held.
     */
    private SQLiteDatabase getWritableDatabaseOrWait() {
        try {
            sem.acquire();
        } catch (InterruptedException e) {
            e.printStackTrace();
            sem.acquireUninterruptibly();
        }

        return getWritableDatabase();
    }

    /**
     * Releases the permit even when db is null, so it must run exactly once per OrWait call; an
     * extra call would add a second permit and let two operations run at once.
     */
    private void closeDatabase(SQLiteDatabase db) {
        if (db != null) {
            db.close();
        }
        sem.release();
    }
}
