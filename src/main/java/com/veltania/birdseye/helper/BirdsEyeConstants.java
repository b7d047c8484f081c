/*
 * Shared constants: keys for JSON fields, extras and stored values, content type names, guide
 * store subscription field names, request codes and enums for list, filter and status kinds. As
 * interface fields they are implicitly public static final. A class that implements the interface,
 * such as the update account fragment, can use them without qualification. Several names share one
 * value, so a lookup by value cannot tell them apart.
 */
package com.veltania.birdseye.helper;

public interface BirdsEyeConstants {

    int HEADER_TAG = 10;

    String USERS_SUB_ID_KEY = "users_subid_key";
    String USERS_TEXT_KEY = "users_text_key";

    /**
     * The field name read from the account update response; getString throws JSONException when
     * the field is absent.
     */
    String AUTHTOKEN = "authtoken";

    int price_request_code = 1000;
    String CONTENT_PACKAGE_TYPE = "content_package";
    String BIRD_GUIDESTORE_ITEM = "store_item";
    String CONTENT_TYPE_TEXT = "text";
    String CONTENT_TYPE_PHOTOS = "photo";
    String CONTENT_TYPE_SOUND = "sound";
    String STORE_PRODUCT_VARIANTS = "store_product_variants";
    String PUBKEY_PART_1 = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqMlJAM77uHdNW5avH59mklanzzRBuRM";
    String PUBKEY_PART_2 = "+OhhLBorO+SxxzOOavNDItfUr+DEAqfP+QuxHAStmHX/iHPiIzSrHp9dkSm8g4/";
    String PUBKEY_PART_3= "vfyzXOwvI/R8DMkl4Nr8QtDXW5W5E14IptJFNN761Z8DXztMiSvItiUHnglMBTnLHxTdwT069GCBIkjkQHrc9SS5HzYVEyixdOgz0jZbERTAslc82j+oaO5YHB5";
    String PUBKEY_PART_4 = "+hE2PYupn6wRUv9JPbS5IL1nPnkBfC3sCKZkSv9Dza1npVeVyjpGHipbdJZrdEXJoxgJaMBdrRPn9JPilPicluKSt9mBWsEkoEuHQpqjZR4pe5koJgGODTWgopRFQIDAQAB";
    String DOWNLOAD_TYPE = "download_type";

    /**
     * These plural forms differ from the CONTENT_TYPE values, for example "sounds" against
     * "sound", but TYPE_TEXT and CONTENT_TYPE_TEXT are both "text".
     */
    String TYPE_PHOTOS = "photos";
    String TYPE_SOUND = "sounds";
    String TYPE_TEXT = "text";

    String PRODUCT_ID = "product_id";
    String ALL_STORE_ITEMS = "all_store_items";
    String FEATURED_BIRDS = "featured_birds";

    String SOUND = "sound";
    String PHOTO = "photo";
    String THUMBNAIL_PATH = "download_thumbnail";
    String SOUND_PATH = "download_sound";
    String PHOTO_PATH = "download_photo";
    String CLEAR_ALL = "clear_all";

    String NEARBY_BIRDS = "nearby_birds";

    String SIGHTINGS = "sightings";
    String BIRD = "bird";
    String SIGHTINGS_RETRY = "sightings_retry";
    String SIGHTINGS_BIRD = "sightings_bird";
    String GET_PHOTOS_FROM_API = "get_photos_from_api";

    /**
     * The lower-camel names here are constants too, with the same implicit modifiers as the
     * upper-case ones.
     */
    String eBird = "ebird";
    String bird_in_hand = "bith";
    String birdDesc = "desc";
    String plumageDesc = "plumagedesc";
    String plumageDescShort = "short";
    String plumageDescLong = "long";
    String plumages = "plumages";
    String birdAbaCode = "abacode";
    String birdCodes = "codes";
    String USER_PRODUCT = "user_subscription";
    String NO_USER_PRODUCT = "no_user_subscription";
    String LISTED_BIRD = "listed_bird";

    String birdsListFileName = "birds_list_json.json";
    String birds = "birds";
    String birdGroupID = "groupid";
    String birdVersion = "version";
    String birdComName = "comname";
    String birdSciName = "sciname";
    String birdTaxonID = "taxonid";
    String groups = "groups";
    String groupName = "name";
    String groupID = "id";
    String countries = "Countries";
    String region = "regions";
    /**
     * nbDateTime and nbBirdDateTime both hold "datetime", just as nbBirdTaxonID and birdTaxonID
     * both hold "taxonid"; each pair differs only in name.
     */
    String nbDateTime = "datetime";
    String nbBirdDateTime = "datetime";
    String nbBirdabundance = "abundance";
    String nbBirdYearabundance = "yearabundance";
    String nbBirdTaxonID = "taxonid";
    /**
     * Shares the value "id" with groupID and GS_SUB_ID.
     */
    String plummageDescID = "id";
    String birdOrder = "order";
    String pDescID = "descid";
    String pDetailPhoto = "detailphoto";
    String pListPhoto = "listphoto";
    String FILTER_TYPE_KEY = "filter_type";

    String EBIRD_FORGOT_PASSWORD_URL = "https://secure.birds.cornell.edu/cassso/account/forgotPassword?service=https://ebird.org/ebird/j_spring_cas_security_check?portal=ebird";
    String EBIRD_CREATE_URL = "https://secure.birds.cornell.edu/cassso/account/create";
    String EBIRD_PRIVATE_POLICY_URL = "http://birding-app.example/index.php/privacy-policy";

    String GS_PRODUCTS = "subscriptions";

    String LATITUDE = "latitude";
    String LONGITUDE = "longitude";
    String HOTSPOT_LOCATION_DIST_KM = "hotspot_distance_km";
    String HOTSPOT_LOCATION_TITLE = "hotspot_location_title";
    String USERID = "userid";

    // Guide Store subscription keys.
    String GS_SUB_ID = "id";
    String GS_SUB_TYPE = "type";
    String GS_SUB_SIZE = "size";
    String GS_SUB_NAME = "name";
    String GS_SUB_TAXONID = "taxonid";
    String GS_SUB_THUMBNAIL = "thumbnail";
    String GS_SUB_AUTHOR = "author";
    String GS_SUB_EXPIRES = "expires";
    String GS_SUB_SHORT_DESC = "short_desc";
    String GS_SUB_LONG_DESC = "long_desc";
    String GS_SUB_TAXA = "taxa";
    String GS_SUB_INTRO_TITLE = "intro_title";
    String GS_SUB_INTRO_TEXT = "intro_text";
    String GS_SUB_PRICE = "price";
    String GS_SUB_CONTENT = "content";
    /**
     * GS_SUB_CONTENT_SIZE and GS_SUB_CONTENT_TYPE repeat the values of GS_SUB_SIZE and
     * GS_SUB_TYPE, so one key name serves both constants in each pair.
     */
    String GS_SUB_CONTENT_SIZE = "size";
    String GS_SUB_CONTENT_TYPE = "type";
    String GS_SUB_CONTENT_QTY = "qty";
    String GS_SUB_TOTALS = "totals";

    /**
     * NEARBY, NOTABLE and RARE also appear in FilterTypes, but the two enums are distinct types,
     * so a value of one can't be passed where the other is expected. Converting between them needs
     * name() and valueOf().
     */
    enum BirdListType {
        NEARBY,
        NOTABLE,
        RARE
    }

    /**
     * Adds HOTSPOT and SMARTSEARCH to the three list kinds.
     */
    enum FilterTypes {
        NEARBY,
        HOTSPOT,
        NOTABLE,
        RARE,
        SMARTSEARCH
    }

    /**
     * Enums nested in an interface are implicitly static, so this one is used as
     * BirdsEyeConstants.StatusEnum without needing an instance.
     */
    enum StatusEnum {
        ERROR,
        SUCCESS,
        PENDING
    }
}
