/*
 * Collects the names under which settings and cached state are stored in shared preferences,
 * together with several default and fallback values. As an interface, every field is implicitly
 * public, static and final. Because the interface itself has no access modifier, it is visible
 * only inside this package. Some entries are stored values rather than key names, such as the
 * default locale, region, lifelist timeframe and opened fragment.
 */
package com.veltania.birdseye.helper;

/**
 * This class contains all the shared preference key names
 * This is to make sure names are passed consistently.
 */
interface BirdsEyeSharedPrefConstants {

    String AUTH_TOKEN = "user_auth_token";
    String BITH_USERID = "user_id";
    String USER_EMAIL = "user_email_address";
    String EBIRD_USERNAME = "ebird_username";
    String EBIRD_PWD = "ebird_password";
    String APP_LOCALE = "app_locale_settings";
    /**
     * A value, not a key: a language-region locale tag.
     */
    String DEFAULT_LOCALE = "en-US";
    /**
     * A timeframe value rather than a key name.
     */
    String DEFAULT_LIFELIST_TIMEFRAME = "life";
    String COUNTY_NAME = "county";
    String STATE = "state";
    String REGION_NAME = "region_name";
    String REGION_KEY = "region";
    // The default region is the world
    String DEFAULT_REGION = "world";
    /**
     * Display form of DEFAULT_REGION; the two strings differ only in the capital letter, so keep
     * them apart when comparing.
     */
    String DEFAULT_REGION_NAME = "World";

    String COUNTRY = "country";
    // Save additional birds for nearby
    String ADDITIONAL_NEARBY_BIRDS = "additional_birds";
    // Total count of life list birds
    String LIFELIST_BIRDS_COUNT = "lifelist_total_birds";
    String IS_LIFELIST_IS_EMPTY = "life_table_status_key";
    String BIRDS_USERS_PRODUCTS_TEXT_DATETIME = "key_users_products_text_datetime";

    // Last launched state - used to know the last used screen.
    String LAST_OPENED_FRAGMENT = "last_opened_fragment";
    /**
     * A value, not a key name.
     */
    String DEFAULT_OPEN_FRAGMENT = "detail_fragment";

    String WORLD_BIRDS_DATETIME = "world_birds_datetime";

    String REGION_DATABASE_STATUS = "region_db_status";


    String BIRDS_VERSION = "birds_version";
    String REGIONS_VERSION = "region_version";
    String BIRDS_STATUS = "birds_status";
    String PRODUCTS_VERSION = "products_version";
    String PRODUCTS_STATUS = "products_status";


    String SCREEN_WIDTH = "screen_width";
    String SCREEN_HEIGHT = "screen_height";

    String DEFAULT_BIRDS_TEXT_KEY = "birds_default_text_key";

    String DEFAULT_SP_KEY = "default_sp_key";

    String IS_FIRST_TIME_LAUNCH_KEY = "first_time_app_launch";

    String CURRENT_LAT_KEY = "current_location_latitude";
    String CURRENT_LNG_KEY = "current_location_longitude";

    String LIFELIST_UPDATE_STATE = "lifelist_update_state";

    String LIFELIST_TIMEFRAME = "lifelist_timeframe";


    String TOTAL_NEARBY_NEEDS_BIRDS_KEY = "total_nearby_needs_birds";
    String TOTAL_NEARBY_RECENT_BIRDS_KEY = "total_nearby_recent_birds";
    String TOTAL_NEARBY_NEARBY_BIRDS_KEY = "total_nearby_nearby_birds";
    String TOTAL_NOTABLE_ALL_BIRDS_KEY = "total_notable_all_birds";
    String TOTAL_NOTABLE_NEEDS_BIRDS_KEY = "total_notable_needs_birds";
    String TOTAL_RARE_ALL_BIRDS_KEY = "total_rare_all_birds";
    String TOTAL_RARE_NEEDS_BIRDS_KEY = "total_rare_needs_birds";

    String LOCATION_ENABLED_STATUS = "location_enabled_status";

    /**
     * Two-letter tags, one for each of the five search kinds named here: nearby, notable, rare,
     * hotspot and smart search.
     */
    String NEARBY_PREFIX = "nb";
    String NOTABLE_PREFIX = "nt";
    String RARE_PREFIX = "rr";
    String HOTSPOT_PREFIX = "hs";
    String SMARTSEARCH_PREFIX = "ss";


    String TIMEFRAME_KEY = "timeframe";
    String HAS_PLUMAGE_KEY = "has_plumage_data";
    String RECENT_REGION_LIST = "recent_region_list";

    /**
     * Default search distance and time window for each search kind: every kind starts at four
     * weeks, and every distance is 25 except hotspot, which starts at 0.
     */
    int HOTSPOT_DEFAULT_DIS_VALUE = 0;
    int HOTSPOT_DEFAULT_TIME_WEEKS_VAL = 4;
    int NEARBY_DEFAULT_DIS_VALUE = 25;
    int NEARBY_DEFAULT_TIME_WEEKS_VAL = 4;
    int NOTABLE_DEFAULT_DIS_VALUE = 25;
    int NOTABLE_DEFAULT_TIME_WEEKS_VAL = 4;
    int RARE_DEFAULT_DIS_VALUE = 25;
    int RARE_DEFAULT_TIME_WEEKS_VAL = 4;
    int SMARTSEARCH_DEFAULT_DIS_VALUE = 25;
    int SMARTSEARCH_DEFAULT_TIME_WEEKS_VAL = 4;
    /**
     * -1 serves as a failure marker for int and float reads; the failed distance and week values
     * equal the usual defaults of 25 and 4.
     */
    int FAILED_DEFAULT_INT = -1;
    float FAILED_DEFAULT_FLT = -1.0f;
    int FAILED_DEFAULT_DIS_VALUE = 25;
    int FAILED_DEFAULT_TIME_WEEKS_VAL = 4;

    String POSTFIX_CONFIRMED_ONLY_KEY = "confirmed_only";
    String POSTFIX_DISTANCE_TYPE_KEY = "dis_type_key";
    String POSTFIX_SEARCH_DISTANCE_KEY = "search_distance";
    String POSTFIX_SEARCH_TIME_WEEKS_KEY = "search_time_weeks";

    String PRODUCT_NEWLTR_FLAG = "subscription_newsletter_flag";


}
