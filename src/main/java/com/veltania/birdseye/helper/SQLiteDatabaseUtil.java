/*
 * Builds the SQL text for a local SQLite database as plain strings: CREATE TABLE statements, one
 * CREATE INDEX helper, and parameterized INSERT statements with "?" placeholders for the caller to
 * bind. Table and column names come from the public constants, and each table's create and insert
 * methods read the same constants, so changing a constant's value renames that column in both. The
 * class keeps no state and runs nothing itself; the caller must run a table's CREATE statement
 * before its INSERT, and because none of them uses IF NOT EXISTS, running a CREATE a second time
 * on the same database fails.
 */
package com.veltania.birdseye.helper;

/**
 * Holds only static constants and static builder methods; every method returns a new String and
 * has no side effects.
 */
public class SQLiteDatabaseUtil {

    /**
     * Appended after an extra UNDERSCORE by createIndexQuery, so generated index names end in a
     * double underscore followed by "idx".
     */
    public static final String INDEX_POSTFIX = "_idx";
    /**
     * Separator that the builders place between SQL keywords and identifiers; several builders
     * also use literal " " for the same purpose.
     */
    public static final String SPACE = " ";
    public static final String UNDERSCORE = "_";
    public static final String TABLE_CONTENT = "content";
    public static final String TABLE_TAXA = "taxa";
    public static final String TABLE_TOTALS = "totals";
    public static final String TABLE_PERMISSIONS = "permissions";
    /**
     * Several tables use "_id" as an INTEGER PRIMARY KEY, so in SQLite it aliases the rowid; the
     * insert builders leave it out and SQLite assigns a new value for each row.
     */
    public static final String COL_PERMISSION_ID = "_id";
    public static final String COL_PERMISSION_NAME = "name";
    public static final String TABLE_PLUMAGEDESCS = "plumage_descs";
    public static final String COL_PDS_ID = "_id";
    public static final String COL_PDS_SHORT = "short";
    public static final String COL_PDS_LONG = "long";
    public static final String COL_PDS_PDSID = "pds_id";
    public static final String COL_CONTENT_ID = "_id";
    /**
     * Both "content" and "taxa" store the product reference in a column named "sub_id", the same
     * name used by "totals", so joins on product match by column name across these tables.
     */
    public static final String COL_CONTENT_TAXON_ID = "taxon_id";
    public static final String COL_CONTENT_PRODUCT_ID = "sub_id";
    public static final String COL_TAXA_PRODUCT_ID = "sub_id";
    public static final String COL_TAXA_ID = "_id";
    public static final String COL_TAXA_TAXONID = "taxa_taxonid";

    /**
     * These three columns are filled, after taxon_id and sub_id, in the order size, quantity, type
     * by getInsertContentQuery.
     */
    public static final String COL_CONTENT_SIZE = "content_size";
    public static final String COL_CONTENT_QTY = "content_qty";
    public static final String COL_CONTENT_TYPE = "content_type";

    public static final String TABLE_PRODUCTS = "products";
    public static final String COL_PRODUCT_ID = "_id";
    public static final String COL_PRODUCT_PRODUCTID = "id";
    public static final String COL_PRODUCT_NAME = "name";
    public static final String COL_PRODUCT_SHORT_DESC = "short_desc";
    public static final String COL_PRODUCT_LONG_DESCRIPTION = "long_desc";
    public static final String COL_PRODUCT_AUTHOR_NAME = "author_name";
    public static final String COL_PRODUCT_LISTIMAGE_URL = "list_img_url";
    public static final String COL_PRODUCT_TYPE = "sub_type";
    public static final String COL_PRODUCT_INTRO_TITLE = "intro_title";
    public static final String COL_PRODUCT_SIZE = "sub_size";
    /**
     * Declared TEXT, so SQLite stores any date here as text and compares it as text, not as a
     * date.
     */
    public static final String COL_CURR_USER_EXPIRE_DATE = "current_user_expire_date";
    /**
     * Declared INTEGER; SQLite has no boolean type, so any purchase flag is stored as a number.
     */
    public static final String COL_CURR_USER_IS_PURCHASED = "current_user_is_purchased";



    /**
     * "totals" columns; getInsertTotalsQuery binds sub_id, type, quantity, then size, while the
     * table declares size with the plain name "size".
     */
    public static final String COL_TOTAL_ID = "_id";
    public static final String COL_TOTAL_PRODUCT_ID = "sub_id";
    public static final String COL_TOTAL_TYPE = "total_type";
    public static final String COL_TOTAL_QUANTITY = "total_qty";
    public static final String COL_TOTAL_SIZE = "size";
    public static final String COL_PRODUCT_INTRO_TEXT = "intro_text";

    public static final String TABLE_BIRDS = "birds";
    public static final String COL_BIRDS_ID = "_id";
    public static final String COL_BIRDS_CODES = "codes";
    public static final String COL_BIRDS_DESC = "desc";
    public static final String COL_BIRDS_SCINAME = "sci_name";
    public static final String COL_BIRDS_GRPID = "group_id";
    public static final String COL_BIRDS_ORDERID = "order_id";
    public static final String COL_BIRDS_TAXONID = "taxon_id";
    public static final String COL_BIRDS_COMNAME = "com_name";
    public static final String COL_BIRDS_ABACODE = "aba_code";
    public static final String COL_BIRDS_SEARCH_STRING = "search_string";
    /**
     * Created as an INTEGER column but left out of getInsertBirdsQuery, so rows added through that
     * insert hold NULL here until it is updated separately.
     */
    public static final String COL_BIRDS_DOWNLOAD_STATUS = "download_status";
    public static final String TABLE_BIRDS_TEXT = "birds_text";
    public static final String COL_BIRDSTEXT_ID = "_id";
    public static final String COL_BIRDSTEXT_TEXT = "text";
    public static final String COL_BIRDSTEXT_TAXON_ID = "taxon_id";

    public static final String TABLE_LIFELIST = "lifelist";
    /**
     * The lifelist's primary key uses the "_id" name shared with the other tables.
     */
    public static final String COL_LIFELIST_BIRDS_ID = "_id";
    public static final String COL_LIFELIST_TAXONID = "lifelist_taxon_id";
    public static final String COL_LIFELIST_PACKAGE_TYPE = "package_type";

    public static final String TABLE_USERS_PRODUCTS_TEXT = "users_products_texts";
    public static final String COL_USERS_PRODUCTS_ID = "users_products_id";
    public static final String COL_USERS_PRODUCTS_TAXONID = "users_products_taxonid";
    public static final String COL_USERS_PRODUCTS_PRODUCT_ID = "users_products_productid";
    public static final String COL_USERS_PRODUCTS_SUBTEXT = "users_products_subtext";
    public static final String TABLE_PLUMAGES = "plumages";
    public static final String COL_PLUMAGES_ID = "_id";
    public static final String COL_PLUMAGES_BIRDID = "bird_id";
    public static final String COL_PLUMAGES_TAXONID = "taxon_id";
    public static final String COL_PLUMAGES_DESCID = "desc_id";
    public static final String COL_PLUMAGES_DETAILPHOTO = "detail_photo";
    public static final String COL_PLUMAGES_LIST_PHOTO = "list_photo";
    public static final String COL_PLUMAGES_BLACK = "black";
    public static final String COL_PLUMAGES_BLUE = "blue";
    public static final String COL_PLUMAGES_GRAY = "gray";
    public static final String COL_PLUMAGES_GREEN = "green";
    public static final String COL_PLUMAGES_BROWN = "brown";
    public static final String COL_PLUMAGES_RED = "red";
    public static final String COL_PLUMAGES_WHITE = "white";
    public static final String COL_PLUMAGES_YELLOW = "yellow";
    public static final String COL_PLUMAGES_FEEDER = "feeder";
    public static final String COL_PLUMAGES_URBAN = "urban";
    public static final String COL_PLUMAGES_NIGHT = "night";
    public static final String COL_PLUMAGES_WATER = "water";
    public static final String COL_PLUMAGES_OPEN = "open";
    public static final String COL_PLUMAGES_FOREST = "forest";
    public static final String COL_PLUMAGES_STILL_WATER = "stillWater";
    public static final String COL_PLUMAGES_OPEN_WATER = "openWater";
    /**
     * monthStart and monthEnd are plain INTEGER columns; no range or order between them is
     * enforced by the schema.
     */
    public static final String COL_PLUMAGES_MONTH_START = "monthStart";
    public static final String COL_PLUMAGES_MONTH_END = "monthEnd";
    /**
     * The five size flags, like the colour and habitat columns above, are each stored as a
     * separate INTEGER column in "plumages".
     */
    public static final String COL_PLUMAGES_SIZE1 = "size1";
    public static final String COL_PLUMAGES_SIZE2 = "size2";
    public static final String COL_PLUMAGES_SIZE3 = "size3";
    public static final String COL_PLUMAGES_SIZE4 = "size4";
    public static final String COL_PLUMAGES_SIZE5 = "size5";

    public static final String TABLE_GROUPS = "groups";
    public static final String COL_GROUP_ID = "_id";
    public static final String COL_GROUP_GRPID = "grp_id";
    public static final String COL_GROUP_NAME = "name";

    public static final String TABLE_COUNTRY = "country";
    public static final String COL_COUNTRY_ID = "_id";
    public static final String COL_COUNTRY_CODE = "country_code";
    public static final String COL_COUNTRY_NAME = "country_name";
    /**
     * Stored as INTEGER in the "country" table and bound third by getInsertCountryQuery.
     */
    public static final String COL_SUBREGION_STATUS = "sub_region_status";

    public static final String TABLE_MAJOR_REGION = "major_region";
    public static final String COL_MAJOR_REGION_ID = "_id";
    public static final String COL_MAJOR_REGION_CODE = "major_region_code";
    public static final String COL_MAJOR_REGION_NAME = "major_region_name";

    public static final String TABLE_STATE = "state";
    public static final String COL_STATE_ID = "_id";
    /**
     * Its value "parent_state_code" names the parent column of the "county" table, not of the
     * "state" table.
     */
    public static final String COL_STATE_REGION_CODE = "parent_state_code";
    public static final String COL_STATE_CODE = "state_code";
    public static final String COL_STATE_NAME = "state_name";
    /**
     * The stored column name is exactly "sub_county_staus"; any query on the state table must use
     * this constant or this exact spelling.
     */
    public static final String COL_SUBCOUNTY_STATUS = "sub_county_staus";

    public static final String TABLE_SUB_COUNTY = "county";
    public static final String COL_SUB_COUNTY_ID = "_id";
    /**
     * Its value "parent_county_code" names the parent column of the "state" table; the "county"
     * table uses COL_STATE_REGION_CODE for its parent column.
     */
    public static final String COL_PARENT_CODE = "parent_county_code";
    public static final String COL_SUB_COUNTY_CODE = "county_code";
    public static final String COL_SUB_COUNTY_NAME = "county_name";

    public static final String TABLE_SUBSCRIPTIONS = "subscriptions";

    public static final String TABLE_PRODUCT_VARIANT = "product_variant";
    public static final String COL_PRODUCT_VARIANT_ID = "_id";
    public static final String COL_PRODUCT_VARIANT_SUB_ID = "product_id";
    /**
     * Created with type DOUBLE, which SQLite gives REAL affinity, so prices are stored as
     * floating-point values.
     */
    public static final String COL_PRODUCT_VARIANT_PRICE = "product_price";
    public static final String COL_PRODUCT_VARIANT_EXPIRES = "expires";
    public static final String COL_PRODUCT_VARIANT_IAP_ID = "iap_id";

    public static final String TABLE_RECENT_REGION = "recent_region";
    public static final String COL_RECENT_REGION_ID = "_id";
    public static final String COL_RECENT_REGION_CODE = "recent_region_code";
    public static final String COL_RECENT_REGION_NAME = "recent_region_name";
    /**
     * Created as TEXT, so any timeframe is kept as the caller's string.
     */
    public static final String COL_RECENT_REGION_TIMEFRAME = "recent_region_timeframe";


    public static final String TABLE_USERS_SUBS_TEXT = "users_subs_texts";




    /**
     * Produces "INSERT INTO permissions (name) VALUES (?)"; the caller binds one value, and SQLite
     * assigns "_id".
     */
    public static String getInsertPermissionsQuery() {

        return "INSERT INTO" + SPACE + TABLE_PERMISSIONS + SPACE + "(" + COL_PERMISSION_NAME  + ")" + " " + "VALUES" + " " + "(?)";
    }

    /**
     * The three placeholders bind code, name, then timeframe; there is no space between ")" and
     * "VALUES", which SQLite still parses.
     */
    public static String getInsertRecentRegionQuery() {

        return "INSERT INTO" + SPACE + TABLE_RECENT_REGION + SPACE + "(" + COL_RECENT_REGION_CODE + SPACE + "," + COL_RECENT_REGION_NAME + SPACE + "," + COL_RECENT_REGION_TIMEFRAME + ")" + "VALUES" + SPACE + "(?,?,?)";
    }


    /**
     * Binds pds_id, short, then long; the table name is followed directly by "(" with no space.
     */
    public static String getInsertPlumageDescsQuery() {
        return "INSERT INTO" + SPACE + TABLE_PLUMAGEDESCS + "(" + COL_PDS_PDSID + SPACE + "," + COL_PDS_SHORT + SPACE + "," + COL_PDS_LONG + SPACE + ")" + "VALUES" + SPACE + "(?,?,?)";
    }


    /**
     * Two-column table: an INTEGER PRIMARY KEY "_id" and a TEXT "name".
     */
    public static String createPermissionsTableQuery() {

        return "CREATE TABLE" + SPACE + TABLE_PERMISSIONS + "("
                + COL_PERMISSION_ID + SPACE + "INTEGER PRIMARY KEY," + COL_PERMISSION_NAME + SPACE + "TEXT"
                + ")";

    }


    /**
     * Keeps its own "_id" key separate from "pds_id", so rows can share a pds_id; no uniqueness is
     * declared on it.
     */
    public static String createPlumageDescsTableQuery() {

        return "CREATE TABLE" + SPACE + TABLE_PLUMAGEDESCS + "("
                + COL_PDS_ID + SPACE + "INTEGER PRIMARY KEY," + " " + COL_PDS_PDSID + SPACE + "INTEGER,"
                + COL_PDS_SHORT + SPACE + "TEXT," + COL_PDS_LONG + SPACE + "TEXT"
                + ")";
    }


    /**
     * Creates "content" with a key, taxon and product references, INTEGER size and quantity, and a
     * TEXT type; no foreign keys or indexes are declared.
     */
    public static String createContentTableQuery() {

        return "CREATE TABLE" + SPACE + TABLE_CONTENT + "("
                + COL_CONTENT_ID + SPACE + "INTEGER PRIMARY KEY," + COL_CONTENT_TAXON_ID + SPACE + "INTEGER,"
                + COL_CONTENT_PRODUCT_ID + SPACE + "INTEGER," + COL_CONTENT_SIZE + SPACE + "INTEGER,"
                + COL_CONTENT_QTY + SPACE + "INTEGER," + COL_CONTENT_TYPE + SPACE + "TEXT"
                + ")";
    }

    /**
     * Pairs a product (sub_id) with a taxon id, one row for each pair; the schema declares no
     * uniqueness, so repeated inserts of the same pair create duplicate rows.
     */
    public static String createTaxaTableQuery() {

        return "CREATE TABLE" + SPACE + TABLE_TAXA + "("
                + COL_TAXA_ID + SPACE + "INTEGER PRIMARY KEY," + SPACE + COL_TAXA_PRODUCT_ID + SPACE + "INTEGER," + COL_TAXA_TAXONID + SPACE + "INTEGER"
                + ")";
    }

    /**
     * Creates "totals" with product id, TEXT type, INTEGER quantity and INTEGER size after the
     * "_id" key.
     */
    public static String createTotalsTableQuery() {

        return "CREATE TABLE" + SPACE + TABLE_TOTALS + "("
                + COL_TOTAL_ID + SPACE + "INTEGER PRIMARY KEY," + SPACE + COL_TOTAL_PRODUCT_ID + SPACE + "INTEGER,"
                + COL_TOTAL_TYPE + SPACE + "TEXT," + COL_TOTAL_QUANTITY + SPACE + "INTEGER," + COL_TOTAL_SIZE + SPACE + "INTEGER"
                + ")";
    }

    /**
     * Column order here matches the order of getInsertProductsQuery; "id" is a TEXT identifier
     * kept separate from the INTEGER "_id" key.
     */
    public static String createProductsTableQuery() {

        return "CREATE TABLE" + SPACE + TABLE_PRODUCTS + "("
                + COL_PRODUCT_ID + SPACE + "INTEGER PRIMARY KEY," + SPACE + COL_PRODUCT_PRODUCTID + SPACE + "TEXT,"
                + COL_PRODUCT_NAME + SPACE + "TEXT," + COL_PRODUCT_SHORT_DESC + SPACE + "TEXT,"
                + COL_PRODUCT_LONG_DESCRIPTION + SPACE + "TEXT," + COL_PRODUCT_AUTHOR_NAME + SPACE + "TEXT,"
                + COL_PRODUCT_LISTIMAGE_URL + SPACE + "TEXT," + COL_PRODUCT_TYPE + SPACE + "TEXT,"
                + COL_PRODUCT_INTRO_TITLE + SPACE + "TEXT," + COL_PRODUCT_SIZE + SPACE + "INTEGER,"
                + COL_PRODUCT_INTRO_TEXT + SPACE + "TEXT,"
                + COL_CURR_USER_EXPIRE_DATE + SPACE + "TEXT,"
                + COL_CURR_USER_IS_PURCHASED + SPACE + "INTEGER"


                + ")";
    }



    /**
     * Targets "users_products_texts" and binds product id, taxon id, then text; the table declares
     * the product id column as TEXT.
     */
    public static String getInsertUsersSubsQuery() {

        return "INSERT INTO" + SPACE + TABLE_USERS_PRODUCTS_TEXT + SPACE + "(" + COL_USERS_PRODUCTS_PRODUCT_ID + SPACE + "," + COL_USERS_PRODUCTS_TAXONID + SPACE + "," + COL_USERS_PRODUCTS_SUBTEXT + SPACE + ")" + "VALUES" + SPACE + "(?,?,?)";
    }

    /**
     * Binds sub_id first, then taxa_taxonid.
     */
    public static String getInsertTaxaQuery() {

        return "INSERT INTO" + SPACE + TABLE_TAXA + SPACE + "(" + COL_TAXA_PRODUCT_ID + SPACE + "," + COL_TAXA_TAXONID + ")" + "VALUES" + SPACE + "(?,?)";
    }

    /**
     * Five placeholders in the order taxon_id, sub_id, content_size, content_qty, content_type.
     */
    public static String getInsertContentQuery() {

        return "INSERT INTO" + SPACE + TABLE_CONTENT + SPACE + "(" + COL_CONTENT_TAXON_ID + SPACE + "," + COL_CONTENT_PRODUCT_ID + SPACE + "," + COL_CONTENT_SIZE + SPACE + "," + COL_CONTENT_QTY + SPACE + "," + COL_CONTENT_TYPE + ")" + "VALUES" + SPACE + "(?,?,?,?,?)";
    }

    /**
     * Four placeholders in the order sub_id, total_type, total_qty, size.
     */
    public static String getInsertTotalsQuery() {

        return "INSERT INTO" + SPACE + TABLE_TOTALS + SPACE + "(" + COL_TOTAL_PRODUCT_ID + SPACE + "," + COL_TOTAL_TYPE + SPACE + "," + COL_TOTAL_QUANTITY + SPACE + "," + COL_TOTAL_SIZE + ")" + "VALUES" + SPACE + "(?,?,?,?)";
    }

    /**
     * Lists the twelve columns of "products" after "_id", from "id" to current_user_is_purchased,
     * with twelve matching placeholders; a caller's bind indexes 1 to 12 follow this order.
     */
    public static String getInsertProductsQuery() {

        return "INSERT INTO" + SPACE + TABLE_PRODUCTS + SPACE + "(" + COL_PRODUCT_PRODUCTID + SPACE + "," + COL_PRODUCT_NAME + SPACE + "," + COL_PRODUCT_SHORT_DESC + SPACE + "," + COL_PRODUCT_LONG_DESCRIPTION + SPACE + "," + COL_PRODUCT_AUTHOR_NAME + SPACE + "," + COL_PRODUCT_LISTIMAGE_URL + SPACE + "," + COL_PRODUCT_TYPE + SPACE + "," + COL_PRODUCT_INTRO_TITLE + SPACE + "," + COL_PRODUCT_SIZE + SPACE + "," + COL_PRODUCT_INTRO_TEXT + "," + COL_CURR_USER_EXPIRE_DATE + SPACE + "," + COL_CURR_USER_IS_PURCHASED + SPACE + ")" + "VALUES" + SPACE + "(?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Three placeholders: country_code, country_name, sub_region_status.
     */
    public static String getInsertCountryQuery() {

        return "INSERT INTO" + SPACE + TABLE_COUNTRY + SPACE + "(" + COL_COUNTRY_CODE + SPACE + "," + COL_COUNTRY_NAME + SPACE + "," + COL_SUBREGION_STATUS + ")" + "VALUES" + SPACE + "(?,?,?)";
    }

    /**
     * Binds parent code, state code, state name, then the sub-county status; the parent column
     * used is the one named by COL_PARENT_CODE, matching createStateTableQuery.
     */
    public static String getInsertStateQuery() {

        return "INSERT INTO" + SPACE + TABLE_STATE + SPACE + "(" + COL_PARENT_CODE + SPACE + "," + COL_STATE_CODE + SPACE + "," + COL_STATE_NAME + SPACE + "," + COL_SUBCOUNTY_STATUS + ")" + "VALUES" + SPACE + "(?,?,?,?)";
    }


     /**
      * Two placeholders: major region code, then name.
      */
     public static String getInsertMajorRegionQuery() {

         return "INSERT INTO" + SPACE + TABLE_MAJOR_REGION + SPACE + "(" + COL_MAJOR_REGION_CODE + SPACE + "," + COL_MAJOR_REGION_NAME + ")" + "VALUES" + SPACE + "(?,?)";
     }



    /**
     * Binds product_id, product_price, expires, then iap_id; SQLite assigns "_id".
     */
    public static String getInsertProductVariantQuery() {

        return "INSERT INTO" + SPACE + TABLE_PRODUCT_VARIANT + SPACE + "(" + COL_PRODUCT_VARIANT_SUB_ID + SPACE + "," + COL_PRODUCT_VARIANT_PRICE + SPACE + "," + COL_PRODUCT_VARIANT_EXPIRES + SPACE + "," + COL_PRODUCT_VARIANT_IAP_ID + ")" + "VALUES" + SPACE + "(?,?,?,?)";
    }

    /**
     * product_id is INTEGER here while price is DOUBLE and the other two columns are TEXT.
     */
    public static String createProductVariantTableQuery() {

        return "CREATE TABLE" + SPACE + TABLE_PRODUCT_VARIANT + "("
                + COL_PRODUCT_VARIANT_ID + SPACE + "INTEGER PRIMARY KEY," + COL_PRODUCT_VARIANT_SUB_ID + SPACE + "INTEGER,"
                + COL_PRODUCT_VARIANT_PRICE + SPACE + "DOUBLE," + COL_PRODUCT_VARIANT_EXPIRES + SPACE + "TEXT,"
                + COL_PRODUCT_VARIANT_IAP_ID + SPACE + "TEXT"
                + ")";
    }



    /**
     * Builds an index on one column. For example ("birds", "taxon_id") yields "CREATE INDEX
     * birds_taxon_id__idx ON birds(taxon_id);".
     */
    public static String createIndexQuery(final String tableName, final String columnName) {
        // The two arguments are spliced into the SQL without quoting, so each must already be a
        // valid SQLite identifier; a second call with the same arguments names the same index and
        // fails because it exists.
        return "CREATE INDEX " + tableName + UNDERSCORE + columnName + UNDERSCORE + INDEX_POSTFIX + " ON " + tableName + "(" + columnName + ");";
    }

    /**
     * Creates "birds" with codes, names, group/order/taxon ids, aba_code as INTEGER, description,
     * search text and download_status.
     */
    public static String createBirdsTableQuery() {

        return "CREATE TABLE" + SPACE + TABLE_BIRDS + "("
                + COL_BIRDS_ID + SPACE + "INTEGER PRIMARY KEY," + SPACE + COL_BIRDS_CODES + SPACE + "TEXT," + COL_BIRDS_SCINAME + SPACE + "TEXT,"
                + COL_BIRDS_GRPID + SPACE + "INTEGER," + COL_BIRDS_ORDERID + SPACE + "INTEGER," + COL_BIRDS_TAXONID + SPACE + "INTEGER," + COL_BIRDS_COMNAME + SPACE + "TEXT,"
                + COL_BIRDS_ABACODE + SPACE + "INTEGER," + COL_BIRDS_DESC + SPACE + "TEXT," + COL_BIRDS_SEARCH_STRING + SPACE + "TEXT," + COL_BIRDS_DOWNLOAD_STATUS + SPACE + "INTEGER"
                + ")";
    }

    /**
     * Indexes "birds" by taxon_id through createIndexQuery, giving the index
     * "birds_taxon_id__idx"; it must run after createBirdsTableQuery.
     */
    public static String createBirdsTaxonIdIndexQuery() {
        return createIndexQuery(TABLE_BIRDS, COL_BIRDS_TAXONID);
    }


    /**
     * Creates "plumages": after the key come bird, taxon and description ids, two photo TEXT
     * columns, then INTEGER columns for colours, habitats, the month range and five size flags.
     */
    public static String createPlumagesTableQuery() {

        return "CREATE TABLE" + SPACE + TABLE_PLUMAGES + "("
                + COL_PLUMAGES_ID + SPACE + "INTEGER PRIMARY KEY," + SPACE + COL_PLUMAGES_BIRDID + SPACE + "INTEGER,"
                + SPACE + COL_PLUMAGES_TAXONID + SPACE + "INTEGER," + COL_PLUMAGES_DESCID + SPACE + "INTEGER,"
                + COL_PLUMAGES_DETAILPHOTO + SPACE + "TEXT," + COL_PLUMAGES_LIST_PHOTO + SPACE + "TEXT,"
                + COL_PLUMAGES_BLACK + SPACE + "INTEGER," + COL_PLUMAGES_BLUE + SPACE + "INTEGER,"
                + COL_PLUMAGES_GRAY + SPACE + "INTEGER," + COL_PLUMAGES_GREEN + SPACE + "INTEGER,"
                + COL_PLUMAGES_BROWN + SPACE + "INTEGER," + COL_PLUMAGES_RED + SPACE + "INTEGER," + COL_PLUMAGES_WHITE + SPACE + "INTEGER,"
                + COL_PLUMAGES_YELLOW + SPACE + "INTEGER," + COL_PLUMAGES_FEEDER + SPACE + "INTEGER,"
                + COL_PLUMAGES_URBAN + SPACE + "INTEGER," + COL_PLUMAGES_NIGHT + SPACE + "INTEGER,"
                + COL_PLUMAGES_WATER + SPACE + "INTEGER," + COL_PLUMAGES_OPEN + SPACE + "INTEGER,"
                + COL_PLUMAGES_FOREST + SPACE + "INTEGER," + COL_PLUMAGES_STILL_WATER + SPACE + "INTEGER,"
                + COL_PLUMAGES_OPEN_WATER + SPACE + "INTEGER," + COL_PLUMAGES_MONTH_START + SPACE + "INTEGER,"
                + COL_PLUMAGES_MONTH_END + SPACE + "INTEGER," + COL_PLUMAGES_SIZE1 + SPACE + "INTEGER,"
                + COL_PLUMAGES_SIZE2 + SPACE + "INTEGER," + COL_PLUMAGES_SIZE3 + SPACE + "INTEGER,"
                + COL_PLUMAGES_SIZE4 + SPACE + "INTEGER," + COL_PLUMAGES_SIZE5 + SPACE + "INTEGER"
                + ")";
    }

    /**
     * Creates "groups" with the INTEGER group id "grp_id" kept apart from the "_id" key.
     */
    public static String createGroupsTableQuery() {

        return "CREATE TABLE" + SPACE + TABLE_GROUPS + "("
                + COL_GROUP_ID + SPACE + "INTEGER PRIMARY KEY," + SPACE + COL_GROUP_GRPID + SPACE + "INTEGER,"
                + COL_GROUP_NAME + SPACE + "TEXT"
                + ")";
    }

    /**
     * Lists every "plumages" column except "_id", in table order from bird_id to size5, with one
     * placeholder for each; bind values in exactly this order.
     */
    public static String getInsertPlumageQuery() {

        return "INSERT INTO" + SPACE + TABLE_PLUMAGES + "(" + COL_PLUMAGES_BIRDID + SPACE + "," + COL_PLUMAGES_TAXONID + SPACE + "," + COL_PLUMAGES_DESCID + SPACE + "," + COL_PLUMAGES_DETAILPHOTO + SPACE + "," + COL_PLUMAGES_LIST_PHOTO + SPACE + "," + COL_PLUMAGES_BLACK + SPACE + "," + COL_PLUMAGES_BLUE + SPACE + "," + COL_PLUMAGES_GRAY + SPACE + "," + COL_PLUMAGES_GREEN + SPACE + "," + COL_PLUMAGES_BROWN + SPACE + "," + COL_PLUMAGES_RED + SPACE + "," + COL_PLUMAGES_WHITE + SPACE + "," + COL_PLUMAGES_YELLOW + SPACE + "," + COL_PLUMAGES_FEEDER + SPACE + "," + COL_PLUMAGES_URBAN + SPACE + "," + COL_PLUMAGES_NIGHT + SPACE + "," + COL_PLUMAGES_WATER + SPACE + "," + COL_PLUMAGES_OPEN + SPACE + "," + COL_PLUMAGES_FOREST + SPACE + "," + COL_PLUMAGES_STILL_WATER + SPACE + "," + COL_PLUMAGES_OPEN_WATER + SPACE + "," + COL_PLUMAGES_MONTH_START + SPACE + "," + COL_PLUMAGES_MONTH_END + SPACE + "," + COL_PLUMAGES_SIZE1 + SPACE + "," + COL_PLUMAGES_SIZE2 + SPACE + "," + COL_PLUMAGES_SIZE3 + SPACE + "," + COL_PLUMAGES_SIZE4 + SPACE + "," + COL_PLUMAGES_SIZE5 + ")" + "VALUES" + SPACE + "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Binds grp_id, then name.
     */
    public static String getInsertGroupQuery() {

        return "INSERT INTO" + SPACE + TABLE_GROUPS + "(" + COL_GROUP_GRPID + SPACE + "," + COL_GROUP_NAME + SPACE + ")" + "VALUES" + SPACE + "(?,?)";
    }


    /**
     * Binds nine values, from codes to search_string; "_id" and download_status are left out.
     */
    public static String getInsertBirdsQuery() {

        return "INSERT INTO" + SPACE + TABLE_BIRDS + SPACE + "(" + COL_BIRDS_CODES + SPACE + "," + COL_BIRDS_SCINAME + SPACE + "," + COL_BIRDS_GRPID + SPACE + "," + COL_BIRDS_ORDERID + SPACE + "," + COL_BIRDS_TAXONID + SPACE + "," + COL_BIRDS_COMNAME + SPACE + "," + COL_BIRDS_ABACODE + SPACE + "," + COL_BIRDS_DESC + SPACE + "," + COL_BIRDS_SEARCH_STRING + ")" + "VALUES" + SPACE + "(?,?,?,?,?,?,?,?,?)";
    }

    /**
     * Binds the taxon id, then the package type.
     */
    public static String getInsertLifeListQuery() {

        return "INSERT INTO" + SPACE + TABLE_LIFELIST + "(" + COL_LIFELIST_TAXONID + SPACE + "," + COL_LIFELIST_PACKAGE_TYPE + SPACE + ")" + "VALUES" + SPACE + "(?,?)";
    }

    /**
     * package_type is declared with no type, so SQLite gives it no type affinity and stores each
     * value in the form it is bound.
     */
    public static String createLifeListTableQuery() {

        return "CREATE TABLE" + SPACE + TABLE_LIFELIST + "("
                + COL_LIFELIST_BIRDS_ID + SPACE + "INTEGER PRIMARY KEY," + SPACE + COL_LIFELIST_TAXONID + SPACE + "INTEGER,"
                + COL_LIFELIST_PACKAGE_TYPE + SPACE
                + ")";
    }

    /**
     * Creates "country" with TEXT code and name and an INTEGER sub-region status.
     */
    public static String createCountryTableQuery() {

        return "CREATE TABLE" + SPACE + TABLE_COUNTRY + "("
                + COL_COUNTRY_ID + SPACE + "INTEGER PRIMARY KEY," + SPACE + COL_COUNTRY_CODE + SPACE + "TEXT,"
                + COL_COUNTRY_NAME + SPACE + "TEXT," + SPACE + COL_SUBREGION_STATUS + SPACE + "INTEGER" + SPACE
                + ")";
    }

    /**
     * Creates "recent_region"; all three data columns are TEXT.
     */
    public static String createRecentRegionTableQuery() {

        return "CREATE TABLE" + SPACE + TABLE_RECENT_REGION + "("
                + COL_RECENT_REGION_ID + SPACE + "INTEGER PRIMARY KEY," + SPACE + COL_RECENT_REGION_CODE + SPACE + "TEXT,"
                + COL_RECENT_REGION_NAME + SPACE + "TEXT," + COL_RECENT_REGION_TIMEFRAME + SPACE + "TEXT" + SPACE
                + ")";
    }

    /**
     * Creates "state" with its parent code, code and name as TEXT and the sub-county status as
     * INTEGER.
     */
    public static String createStateTableQuery() {

        return "CREATE TABLE" + SPACE + TABLE_STATE + "("
                + COL_STATE_ID + SPACE + "INTEGER PRIMARY KEY," + SPACE + COL_PARENT_CODE + SPACE + "TEXT,"
                + COL_STATE_CODE + SPACE + "TEXT," + COL_STATE_NAME + SPACE + "TEXT," + COL_SUBCOUNTY_STATUS + SPACE + "INTEGER" + SPACE
                + ")";
    }

    /**
     * Creates "major_region" with a TEXT code and name.
     */
    public static String createMajorRegionTableQuery() {

        return "CREATE TABLE" + SPACE + TABLE_MAJOR_REGION + "("
                + COL_MAJOR_REGION_ID + SPACE + "INTEGER PRIMARY KEY," + SPACE + COL_MAJOR_REGION_CODE + SPACE + "TEXT,"
                + COL_MAJOR_REGION_NAME + SPACE + "TEXT" + SPACE
                + ")";
    }

    /**
     * Creates the table named "county"; its parent column comes from COL_STATE_REGION_CODE, the
     * same constant getInsertSubCountyQuery binds first.
     */
    public static String createSubCountyTableQuery() {

        return "CREATE TABLE" + SPACE + TABLE_SUB_COUNTY + "("
                + COL_SUB_COUNTY_ID + SPACE + "INTEGER PRIMARY KEY," + SPACE + COL_STATE_REGION_CODE + SPACE + "TEXT,"
                + COL_SUB_COUNTY_CODE + SPACE + "TEXT," + COL_SUB_COUNTY_NAME + SPACE + "TEXT" + SPACE
                + ")";
    }

    /**
     * Binds the text first, then the taxon id.
     */
    public static String getInsertQueryBirdsText() {

        return "INSERT INTO" + SPACE + TABLE_BIRDS_TEXT + "(" + COL_BIRDSTEXT_TEXT + SPACE + "," + COL_BIRDSTEXT_TAXON_ID + SPACE + ")" + "VALUES" + SPACE + "(?,?)";
    }

    /**
     * Creates "birds_text", which holds a TEXT body and an INTEGER taxon id for each row.
     */
    public static String createBirdsTextTableQuery() {

        return "CREATE TABLE" + SPACE + TABLE_BIRDS_TEXT + "("
                + COL_BIRDSTEXT_ID + SPACE + "INTEGER PRIMARY KEY," + SPACE + COL_BIRDSTEXT_TEXT + SPACE + "TEXT," + COL_BIRDSTEXT_TAXON_ID + SPACE + "INTEGER"
                + ")";
    }

    /**
     * Its key is named "users_products_id" instead of "_id", so SQLite still assigns it on insert
     * but code expecting an "_id" column will not find one in this table.
     */
    public static String createUsersProductsTexts() {

        return "CREATE TABLE" + SPACE + TABLE_USERS_PRODUCTS_TEXT + "("
                + COL_USERS_PRODUCTS_ID + SPACE + "INTEGER PRIMARY KEY," + SPACE + COL_USERS_PRODUCTS_PRODUCT_ID + SPACE + "TEXT," + COL_USERS_PRODUCTS_TAXONID + SPACE + "INTEGER,"
                + COL_USERS_PRODUCTS_SUBTEXT + SPACE + "TEXT"
                + ")";
    }

    /**
     * Binds parent state code, county code, then county name into "county".
     */
    public static String getInsertSubCountyQuery() {

        return "INSERT INTO" + SPACE + TABLE_SUB_COUNTY + SPACE + "(" + COL_STATE_REGION_CODE + SPACE + "," + COL_SUB_COUNTY_CODE + SPACE + "," + COL_SUB_COUNTY_NAME + ")" + "VALUES" + SPACE + "(?,?,?)";
    }


}
