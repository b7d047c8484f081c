/*
 * Builds, queues and parses every HTTP call the app makes to its backend, using Volley for
 * transport and Jackson or org.json for JSON. Each public method forms a URL from BIRDEYE_BASE_URL
 * plus a path constant, overrides getHeaders and usually parseNetworkResponse in an anonymous
 * request, applies injectRequestSettings, and hands the request to
 * BirdsEyeApplication.addToRequest with a tag. Every request sends the User-Agent from
 * buildBirdEyeHeader; user-scoped calls also read the user id and auth token that the login and
 * sign-up parsers write into BirdsEyeSharedPrefsHelper, so those two calls must complete before
 * authenticated ones can identify the user. Many parsers write results into SQLite, shared
 * preferences or file caches on Volley's worker thread before any listener runs. Startup downloads
 * take a BirdsEyeCountDownLatch and count it down when they finish, so a caller can wait for the
 * whole batch.
 */
package com.veltania.birdseye.helper;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonRequest;
import com.veltania.birdseye.R;
import com.veltania.birdseye.iab.Purchase;
import com.veltania.birdseye.model.AdditionalBirds;
import com.veltania.birdseye.model.Assets;
import com.veltania.birdseye.model.Birds;
import com.veltania.birdseye.model.BirdsText;
import com.veltania.birdseye.model.LifeListTaxons;
import com.veltania.birdseye.model.ListedBird;
import com.veltania.birdseye.model.LocationModel;
import com.veltania.birdseye.model.NearbyAdditionalBirds;
import com.veltania.birdseye.model.NearbyBird;
import com.veltania.birdseye.model.Photo;
import com.veltania.birdseye.model.RegionBase;
import com.veltania.birdseye.model.Sighting;
import com.veltania.birdseye.model.Sound;
import com.veltania.birdseye.model.User;
import com.veltania.birdseye.model.UserProduct;
import com.veltania.birdseye.util.BirdsEyeCountDownLatch;
import com.veltania.birdseye.util.BirdsEyeJsonObjectRequest;
import com.veltania.birdseye.util.BirdsEyeStringRequest;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is static, and the methods share only the preferences, the
 * database and the application's request queue.
 */
public class BirdsEyeNetworkClient implements BirdsEyeConstants {

    private static final String TAG = "BirdsEyeNetworkClient";
    /**
     * Versioned list templates send the locally stored API version as v, so the server can answer
     * 204 when the client already holds the latest data; the parsers below treat 204 as "nothing
     * changed".
     */
    private static final String BIRDS_LIST = "birds/list?v=%s";
    /**
     * Versionless form, used only by saveBirdsListToDisk, so the server has no version to compare
     * against.
     */
    private static final String BIRDS_LIST_NO_VER = "birds/list";
    private static final String REGION_LIST = "regions/list?v=%s";
    private static final String PRODUCT_URL = "products/list?v=%s";
    /**
     * %d takes the look-back window in weeks; rare birds need no location.
     */
    private static final String BIRDS_RARE = "birds/rare?weeks=%d";
    /**
     * Coordinates fill %s as strings that the callers make with Float.toString, while dist and
     * weeks fill %d as ints.
     */
    private static final String BIRDS_NOTABLE = "birds/notable?lat=%s&lng=%s&dist=%d&weeks=%d";
    private static final String BIRDS_NEARBY = "birds/nearby?lat=%s&lng=%s&dist=%d&weeks=%d";
    /**
     * Read once at class load from the system property, with a built-in default; every path
     * constant is appended directly, so the value must end with a slash.
     */
    public static final String BIRDEYE_BASE_URL = System.getProperty("birdseye.base_url", "https://api.fieldguide.example/");
    /**
     * Header names for the user id and auth token saved at login; they are attached to user-scoped
     * requests.
     */
    public static final String BITH_AUTH_TOKEN_HEADER = "BITH-AuthToken";
    public static final String BITH_USERID_HEADER = "BITH-UserID";
    /**
     * Header names for the second set of stored credentials, sent with the life list, sound and
     * photo requests when present.
     */
    public static final String EBIRD_USERNAME_HEADER = "BITH-eBird-Username";
    public static final String EBIRD_PASSWORD_HEADER = "BITH-eBird-Password";
    public static final String USER_AGENT_HEADER = "User-Agent";
    /**
     * dist and weeks use %s but receive ints, which String.format prints as plain decimals;
     * latitude and longitude arrive as Double.toString strings.
     */
    private static final String BIRD_SIGHTINGS_URI = "birds/sightings?taxonid=%d&lat=%s&lng=%s&dist=%s&weeks=%s";
    private static final String BIRD_TEXT_URI = "birds/text";
    /**
     * Sent only by the photo requests, together with the stored screen size, formatted as width x
     * height.
     */
    public static final String BIRTH_DEVICE_TYPE = "BITH-Device-Type";
    public static final String BIRTH_DEVICE_DISPLAY_SIZE = "BITH-Device-Display-Size";
    private static final String USER_ASSETS = "users/assets";
    private static final String LOCATIONS_NEARBY = "locations/nearby?lat=%s&lng=%s&dist=%d&weeks=%d";
    /**
     * The trailing semicolon separates the platform from the language inside the User-Agent
     * parentheses, e.g. "(Android; en)".
     */
    public static final String PLATFORM = "Android;";
    public static final String SPACE = " ";
    /**
     * Keys shared by the life-list query string and the life-list edit body, so fetch and edit
     * target the same region and timeframe.
     */
    public static final String REGION_KEY = "region";
    public static final String TIMEFRAME_KEY = "timeframe";
    private static final String USER_ADD = "users/add";
    private static final String USER_EDIT = "users/edit";
    private static final String USER_LOGIN = "users/login";
    private static final String USER_PRODUCTS = "users/products";
    /**
     * Ends with "?" because getLifeListUrl appends the encoded query from getQueryParams directly
     * after it.
     */
    private static final String USER_LIFELIST = "users/lifelist?";
    private static final String USER_RESET_PASSWORD = "users/password/reset";
    private static final String EDIT_USER_LIFELIST = "users/lifelist/edit";
    private static final String ADD_USER_PRODUCT = "users/products/add";
    private static final String EBIRD_LOGIN_URI = "users/login/ebird";
    private static final String LATEST_MESSAGE = "apps/message";
    private static final String ABOUT_APP = "apps/about";
    private static final String LOG_EVENT = "log/event";
    /**
     * JSON body keys for the credentials posted by eBirdLoginAPI.
     */
    private static final String EBIRD_USERNAME_PARAM = "username";
    private static final String EBIRD_PASSWORD_PARAM = "password";

    /**
     * Public so other classes can build the same per-taxon URLs; %d takes the numeric taxon id.
     */
    public static final String BIRD_SOUNDS_URI = "birds/sounds?taxonid=%d";
    public static final String BIRD_PHOTOS_URI = "birds/photos?taxonid=%d";



    private static long startRequest;




    /*
     *   saveBirdsListToDisk
     *
     *   Use Volley to retrieve and save the latest list of birds
     *
     *   Initial request uses no VERSION request header field
     */
    public static void saveBirdsListToDisk(Response.Listener successListener, Response.ErrorListener errorListener, final String language) {

        Log.d(TAG, "saveBirdsListToDisk");
        // The language is concatenated without URL encoding, so it must already be query-safe,
        // such as "en".
        String url = BIRDEYE_BASE_URL + BIRDS_LIST_NO_VER+"?language="+language;

        // The typed result is a String status, not the birds: the parsed Birds object is used up
        // inside parsing, and only the text "200" reaches successListener.
        JsonRequest<String> request = new JsonRequest<String>(Request.Method.GET, url, null, successListener, errorListener) {

            // Only the User-Agent is sent; this request carries no user identity.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<String, String>();
                headers.put(USER_AGENT_HEADER, buildBirdEyeHeader());
                return headers;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // Only a 200 stores anything; every other status, including 204, falls through
                    // to the null return at the end.
                    if(response != null && response.statusCode == 200){  // TODO : Handle the 204 version

                        // Jackson reads the raw body bytes into Birds; a body that does not match
                        // the model throws and is caught below.
                        Birds birds = mapper.readValue(response.data, Birds.class);

                        // A 200 with a missing or empty bird list never reaches the
                        // drop-and-insert, so an empty payload cannot wipe the stored taxonomy.
                        if(birds != null && birds.getBirds() != null && birds.getBirds().size() > 0){

                            // Volley runs parseNetworkResponse on its network thread, so the
                            // blocking database rewrite happens off the main thread and before the
                            // listener is called.
                            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication().getApplicationContext());

                            db.dropTablesAndInsertBirdsData(birds);

                            // A null cache entry tells Volley to store nothing, so the next call
                            // always goes to the network.
                            return Response.success("200", null);
                        }
                    }
                } catch (Exception ex) {
                    // Parse and database errors are only logged here; the method then reaches the
                    // null return like any other failure.
                    Log.e(TAG, "exception while parsing or inserting data to database" + ex);
                }

                // No success result is produced on this path, so successListener is never called
                // for it.
                return null;
            }
        };

        // Uses the 30-second default timeout, unlike saveBirdsToSqlite, which allows 600000 ms for
        // the same endpoint family.
        injectRequestSettings(request);
        // Shares the "BIRDS_LIST" tag with saveBirdsToSqlite, so anything keyed on that tag treats
        // both requests alike.
        BirdsEyeApplication.getApplication().addToRequest(request, "BIRDS_LIST");
    }


    /**
     * Incremental taxonomy refresh for startup: the stored version goes into the URL, and the
     * latch is counted down from whichever listener Volley calls. Example: version "12" and
     * language "en" give BIRDEYE_BASE_URL + "birds/list?v=12&language=en".
     */
    public static void saveBirdsToSqlite(final BirdsEyeCountDownLatch latch, String language) {
        String version = BirdsEyeSharedPrefsHelper.getBirdsAPIVersion(BirdsEyeApplication.getApplication().getApplicationContext());
        // If no version is stored and the helper returns null, String.format writes the text
        // "null" into v.
        String url = BIRDEYE_BASE_URL + String.format(BIRDS_LIST, version)+"&language="+language;

        // This listener counts down first and logs second, so a thread waiting on the latch is
        // released even if logging fails.
        Response.Listener<Birds> successListener = new Response.Listener<Birds>() {
            @Override
            public void onResponse(Birds response) {
                latch.countDown();
                BirdsEyeApplication.getApplication().logEventText("Loaded Taxons.");
            }
        };

        // The error path also counts down, so a waiter is released on failure as well; the error
        // is passed to the application's event log.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                latch.countDown();
                BirdsEyeApplication.getApplication().logEventException("Failed to download Taxons.", err);
            }
        };

        // The typed result is Birds, but the parser always succeeds with a null value; listeners
        // get a completion signal, not data.
        JsonRequest<Birds> request = new JsonRequest<Birds>(Request.Method.GET, url, null, successListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());

                return map;
            }

            @Override
            protected Response<Birds> parseNetworkResponse(NetworkResponse response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // A 200 replaces the stored birds, but only when the list is non-empty,
                    // matching the guard in saveBirdsListToDisk.
                    if(response != null && response.statusCode == 200){
                        Log.d(TAG, "Bird List......");
                        Birds birds = mapper.readValue(response.data, Birds.class);

                        if(birds != null && birds.getBirds() != null && birds.getBirds().size() > 0){
                            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication().getApplicationContext());

                            db.dropTablesAndInsertBirdsData(birds);
                        }
                    } else if(response != null && response.statusCode == 204){
                        // latest version, no need to save birds
                        BirdsEyeApplication.getApplication().logEventText("No Taxons Update from Version ["+version+"]");
                    } else {
                        // An unexpected status, or a null response, is only logged, including the
                        // version sent; the method still reports success below.
                        BirdsEyeApplication.getApplication().logEventText("Unknown Taxons Response for Version ["+version+"] error ["+response+"]");
                    }

                    // The update time is stamped on every path that does not throw, including 204
                    // and unknown statuses, so it records the last completed check rather than the
                    // last data change.
                    BirdsEyeSharedPrefsHelper.setWorldBirdsUpdatedDateTime(new Date());
                    // A success with null value and null cache entry: nothing is cached, and
                    // successListener receives null.
                    return Response.success(null, null);
                } catch (Exception ex) {
                    Log.e(TAG, "exception while parsing or inserting data to database: " +ex);
                    // Besides logging locally, the failure is sent to the server through
                    // logEventToServer, which queues a separate request.
                    logEventToServer("Exception while parsing or inserting data to database: " +ex);
                }

                // Reached only after an exception, so successListener is not called with a result
                // for it.
                return null;
            }
        };

        // 600000 ms is 10 minutes per attempt, twenty times the 30000 ms default used by the other
        // requests.
        injectRequestSettings(request, 600000);
        BirdsEyeApplication.getApplication().addToRequest(request, "BIRDS_LIST");
    }


    /**
     * Builds the nearby-birds URL from the last saved location and the distance and weeks saved
     * for filterType. Example: lat 40.7, lng -74.0, 25 km, 2 weeks give
     * "birds/nearby?lat=40.7&lng=-74.0&dist=25&weeks=2".
     */
    public static String getNearbyUrl(FilterTypes filterType){
        float latitude = BirdsEyeSharedPrefsHelper.getCurrentLocationLatitude(BirdsEyeApplication.getApplication());
        float longitude = BirdsEyeSharedPrefsHelper.getCurrentLocationLongitude(BirdsEyeApplication.getApplication());
        int weeks = BirdsEyeSharedPrefsHelper.getSearchTimeFrameInWeeks(BirdsEyeApplication.getApplication(), filterType);
        int savedDistance = Utility.getSavedDistanceInKM(filterType);
        // Float.toString always writes a dot decimal, whatever the device locale, which keeps the
        // query parseable; String.format with %f would follow the locale.
        String url = BIRDEYE_BASE_URL + String.format(BIRDS_NEARBY, Float.toString(latitude), Float.toString(longitude), savedDistance, weeks);
        Log.d(TAG, "Nearby URL ====> "+url);
        return url;
    }

    /**
     * Same inputs and same formatting as getNearbyUrl, aimed at the notable endpoint;
     * getNotableBird builds its request from this.
     */
    public static String getNotableUrl(FilterTypes filterType){
        float latitude = BirdsEyeSharedPrefsHelper.getCurrentLocationLatitude(BirdsEyeApplication.getApplication());
        float longitude = BirdsEyeSharedPrefsHelper.getCurrentLocationLongitude(BirdsEyeApplication.getApplication());
        int weeks = BirdsEyeSharedPrefsHelper.getSearchTimeFrameInWeeks(BirdsEyeApplication.getApplication(), filterType);
        int savedDistance = Utility.getSavedDistanceInKM(filterType);
        String url = BIRDEYE_BASE_URL + String.format(BIRDS_NOTABLE, Float.toString(latitude), Float.toString(longitude), savedDistance, weeks);
        Log.d(TAG, "Notable URL ====> "+url);
        return url;
    }


    /**
     * Only the filter's week window is used; rare birds are not limited by location or distance.
     */
    public static String getRareUrl(FilterTypes filterType){
        int weeks = BirdsEyeSharedPrefsHelper.getSearchTimeFrameInWeeks(BirdsEyeApplication.getApplication(), filterType);
        String url = BIRDEYE_BASE_URL + String.format(BIRDS_RARE, weeks);
        Log.d(TAG, "Rare URL ====> "+url);
        return url;
    }

    /*
     *   getLoginAuthToken
     *
     */
    public static void getLoginAuthToken(Response.Listener successListener, Response.ErrorListener errorListener, String username, String user_pwd, final String language) {
        // Login needs no stored identity; the credentials travel in the JSON body only.
        String url = BIRDEYE_BASE_URL + USER_LOGIN;

        final String email = username;
        final String password = user_pwd;

        // JSONObject built from the map serializes to {"email":...,"password":...}; the key order
        // in the output is not fixed.
        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("email", email);
        jsonParams.put("password", password);

        // Volley's JsonRequest sends the string body as application/json in UTF-8, so no explicit
        // Content-Type header is set here.
        JsonRequest<User> userLoginRequest = new JsonRequest<User>(Request.Method.POST, url, new JSONObject(jsonParams).toString(), successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(USER_AGENT_HEADER, buildBirdEyeHeader());
                return params;
            }

            @Override
            protected Response<User> parseNetworkResponse(NetworkResponse response) {
                User mUserToken = null;
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // Only a 200 that parses into a User produces success; any other status or a
                    // parse failure ends in the null return.
                    if(response != null && response.statusCode == 200){
                        mUserToken = mapper.readValue(response.data, User.class);

                        if(mUserToken != null){
                            Log.d(TAG, "User.Products : " + mUserToken.getProducts());

                            // The session is saved before any listener runs, so every request
                            // whose headers are built after this point carries the new user id and
                            // token. getUserid() must not be null, since toString is called on it.
                            BirdsEyeSharedPrefsHelper.setBITHUserId(BirdsEyeApplication.getApplication(), mUserToken.getUserid().toString());
                            BirdsEyeSharedPrefsHelper.setAuthToken(BirdsEyeApplication.getApplication(), mUserToken.getAuthtoken());
                            BirdsEyeSharedPrefsHelper.setBITHUserName(BirdsEyeApplication.getApplication(), mUserToken.getEmail());
                            // Marks the life list for refresh, since the logged-in user may differ
                            // from the previous one.
                            BirdsEyeSharedPrefsHelper.setLifeListupdateFlag(BirdsEyeApplication.getApplication(), true);
                            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication());
                            if (mUserToken != null && mUserToken.getProducts() != null) {
                                // Purchased products are stored first; then one text download per
                                // product is queued with the same language, and its results are
                                // saved in the background with no listener.
                                db.updateUserProducts(mUserToken.getProducts());
                                for (UserProduct userProduct: mUserToken.getProducts()) {
                                    Log.d(TAG, "Getting Product Text for : " + userProduct);
                                    getUsersBirdsTextsWithProductId(userProduct.getProductId(), language);
                                }

                            }
                            // Permissions replace the stored set only when the list is non-empty;
                            // a missing or empty list keeps whatever was stored before.
                            try{
                                List<String> permissions = mUserToken.getPermissions();
                                if (mUserToken.getPermissions() != null && mUserToken.getPermissions().size() > 0) {
                                    db.dropTablesAndInsertPermissions(permissions);
                                }

                            } catch (JSONException jExec) {
                                // A failure to save permissions is logged but does not stop the
                                // login from succeeding.
                                Log.e(TAG, "Failed to save permissions", jExec);
                            }
                            // Cache metadata comes from the server's own headers, unlike the bird
                            // lists that use parseIgnoreCacheHeaders.
                            return Response.success(mUserToken, HttpHeaderParser.parseCacheHeaders(response));
                        }
                    }
                } catch (IOException e) {
                    // Jackson's parse errors extend IOException, so a malformed body is handled
                    // here and the method returns null.
                    e.printStackTrace();
                }
                return null;
            }
        };

        injectRequestSettings(userLoginRequest);

        BirdsEyeApplication.getApplication().addToRequest(userLoginRequest, "USER_LOGIN");
    }

    /*
    *   getNewUserAuthToken
    *
    */
    public static void getNewUserAuthToken(Response.Listener successListener, Response.ErrorListener errorListener, String user_email, String user_pwd, final String language) {
        // Sign-up posts to users/add; its parser below is the same as the login parser, so changes
        // to session handling must be made in both.
        String url = BIRDEYE_BASE_URL + USER_ADD;

        final String email = user_email;
        final String password = user_pwd;

        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("email", email);
        jsonParams.put("password", password);
        // The newsletter opt-in is read from preferences and sent as the text "true" or "false".
        jsonParams.put("newsletter", String.valueOf(BirdsEyeSharedPrefsHelper.getNewsLtrProductFlag(BirdsEyeApplication.getApplication())));
        JsonRequest<User> addUserRequest = new JsonRequest<User>(Request.Method.POST, url, new JSONObject(jsonParams).toString(), successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(USER_AGENT_HEADER, buildBirdEyeHeader());
                return params;
            }

            @Override
            protected Response<User> parseNetworkResponse(NetworkResponse response) {
                User mUserToken = null;
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // Sign-up success sets up the full session just as login does: ids, token,
                    // user name, life-list flag, products with their texts, and permissions.
                    if(response != null && response.statusCode == 200) {
                        mUserToken = mapper.readValue(response.data, User.class);
                        if(mUserToken != null) {
                            Log.d(TAG, "User.Products : " + mUserToken.getProducts());
                            BirdsEyeSharedPrefsHelper.setBITHUserId(BirdsEyeApplication.getApplication(), mUserToken.getUserid().toString());
                            BirdsEyeSharedPrefsHelper.setAuthToken(BirdsEyeApplication.getApplication(), mUserToken.getAuthtoken());
                            BirdsEyeSharedPrefsHelper.setBITHUserName(BirdsEyeApplication.getApplication(), mUserToken.getEmail());
                            BirdsEyeSharedPrefsHelper.setLifeListupdateFlag(BirdsEyeApplication.getApplication(), true);
                            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication());
                            if (mUserToken != null && mUserToken.getProducts() != null) {
                                db.updateUserProducts(mUserToken.getProducts());
                                for (UserProduct userProduct : mUserToken.getProducts()) {
                                    Log.d(TAG, "Getting Product Text for : " + userProduct);
                                    getUsersBirdsTextsWithProductId(userProduct.getProductId(), language);
                                }

                            }
                            try{
                                List<String> permissions = mUserToken.getPermissions();
                                if (mUserToken.getPermissions() != null && mUserToken.getPermissions().size() > 0) {
                                    db.dropTablesAndInsertPermissions(permissions);
                                }

                            } catch (JSONException jExec) {
                                Log.e(TAG, "Failed to save permissions", jExec);
                            }
                            // The new User, including the auth token, is delivered to
                            // successListener once it has been persisted.
                            return Response.success(mUserToken, HttpHeaderParser.parseCacheHeaders(response));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        injectRequestSettings(addUserRequest);

        // Tagged separately from login so each can be identified in the queue.
        BirdsEyeApplication.getApplication().addToRequest(addUserRequest, "NEW_USER");
    }
    /*
     *   getUserLifeListTaxons
     *
     *   Use Volley to retrieve user lifelist
     *
     */
    public static void getUserLifeListTaxons(Response.Listener successListener, Response.ErrorListener errorListener) {
        // getLifeListUrl runs once here, so region and timeframe are fixed when the request is
        // queued, while the headers are read again when Volley sends it.
        JsonRequest<LifeListTaxons> request = new JsonRequest<LifeListTaxons>(Request.Method.GET, getLifeListUrl(), null, successListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // All four stored credentials are sent; unlike the sound and photo requests, none
                // is left out when empty.
                String userId = BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication());
                String authToken = BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication());
                String eBirdUsername = BirdsEyeSharedPrefsHelper.getEbirdUserName(BirdsEyeApplication.getApplication());
                String eBirdPassword = BirdsEyeSharedPrefsHelper.getEBirdPassword(BirdsEyeApplication.getApplication());

                HashMap<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());
                map.put(BITH_USERID_HEADER, userId);
                map.put(BITH_AUTH_TOKEN_HEADER, authToken);
                map.put(EBIRD_USERNAME_HEADER, eBirdUsername);
                map.put(EBIRD_PASSWORD_HEADER, eBirdPassword);
                return map;
            }

            @Override
            protected Response<LifeListTaxons> parseNetworkResponse(NetworkResponse response) {
                // statusCode is read directly, so this parser expects a non-null response.
                Log.d(TAG,"LIFELIST RESPONSE CODE=====>" +response.statusCode);
                Response<LifeListTaxons> mresponse = null;
                ObjectMapper mapper = new ObjectMapper();



                // A 200 is parsed into LifeListTaxons; if parsing throws, control falls through to
                // the 204 check and ends with null.
                if(response.statusCode == 200){
                try{
                    // The decoded string is used only for the debug log; parsing works from the
                    // raw bytes.
                    String responseString = new String(response.data, "UTF-8");

                    final LifeListTaxons mUserBirdsList = mapper.readValue(response.data, LifeListTaxons.class);
                    Log.d(TAG,"Response string = "+responseString);
                    return Response.success(mUserBirdsList, HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e){
                e.printStackTrace();
                    }
                }

                // A 204 means the user has no life list for this region and timeframe; it becomes
                // an empty LifeListTaxons so the listener sees success with no birds instead of an
                // error.
                if(response.statusCode == 204){
                    Log.d(TAG,"Response code 204");
                    LifeListTaxons mUserBirdsList = new LifeListTaxons();
                    mresponse = Response.success(mUserBirdsList, HttpHeaderParser.parseCacheHeaders(response));
                }

                // Null for any status other than 200 or 204, or after a failed 200 parse.
                return mresponse;
            }
        };

        injectRequestSettings(request);

        BirdsEyeApplication.getApplication().addToRequest(request, "LifeList");
    }


    /**
     * Posts the taxon ids to add and remove for the current region and timeframe. Example: add
     * {1,2}, remove {3} give {"add":[1,2],"remove":[3],"region":...,"timeframe":...}; either set
     * may be empty.
     */
    public static void editUsersLifeListBirds(Response.Listener successListener, Response.ErrorListener errorListener,Set<Integer> addBirdsIDs,Set<Integer> removeBirdsIDs) {
        String url = BIRDEYE_BASE_URL + EDIT_USER_LIFELIST;

        Map<String, Set<Integer>> taxonIdMapParam = new HashMap<>();
        taxonIdMapParam.put("add",addBirdsIDs);
        taxonIdMapParam.put("remove",removeBirdsIDs);

        // Read from the same preferences as getLifeListUrl, so the edit applies to the list that
        // was last fetched.
        String region_name = BirdsEyeSharedPrefsHelper.getRegion(BirdsEyeApplication.getApplication());
        String timeframe = BirdsEyeSharedPrefsHelper.getLifeListTimeFrame(BirdsEyeApplication.getApplication());

        // On Android, JSONObject built from a map wraps each Set as a JSON array.
        JSONObject jsonObjectParam = new JSONObject(taxonIdMapParam);
        // If a put fails, the body is still sent without region or timeframe, because the
        // exception is only printed.
        try{
            jsonObjectParam.put(REGION_KEY, region_name);
            jsonObjectParam.put(TIMEFRAME_KEY, timeframe);
        } catch (JSONException jExec) {
            jExec.printStackTrace();
        }

        // Region and timeframe travel in the body, not the URL, and the user is identified only by
        // the two headers.
        BirdsEyeJsonObjectRequest request = new BirdsEyeJsonObjectRequest(Request.Method.POST, url, jsonObjectParam, successListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String userId = BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication());
                String authToken = BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication());

                HashMap<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());
                map.put(BITH_USERID_HEADER, userId);
                map.put(BITH_AUTH_TOKEN_HEADER, authToken);

                return map;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                try {
                    // An empty body is replaced with an empty JSON object so it can be parsed
                    if(response.data.length == 0){
                        // "{}" replaces the empty body. The rebuilt response keeps the original
                        // status, headers and notModified flag, so only the data changes.
                        byte[] responseData = "{}".getBytes("UTF8");
                        response =  new NetworkResponse(response.statusCode,responseData,response.headers,response.notModified);
                        // A non-204 empty body is parsed at once; a 204 falls through to the same
                        // superclass call below, so both give an empty JSONObject and the edit is
                        // reported as success.
                        if(response.statusCode != 204){
                            return super.parseNetworkResponse(response);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Responses that have a body reach the superclass parser unchanged.
                return super.parseNetworkResponse(response);
            }
        };

        injectRequestSettings(request);

        BirdsEyeApplication.getApplication().addToRequest(request, "Edit_LifeList");
    }

     /*
     *   getAllProductsAndSavetoDB
     *   Use Volley to retrieve and save the latest list of products
     *
     */
    public static void getAllProductsAndSavetoDB(final BirdsEyeCountDownLatch latch) {
        // Startup product sync: the stored products version is sent so the server can answer 204
        // when nothing changed.
        String version = BirdsEyeSharedPrefsHelper.getProductsAPIVersion(BirdsEyeApplication.getApplication().getApplicationContext());
        String url = BIRDEYE_BASE_URL + String.format(PRODUCT_URL, version);

        // Both listeners are null, so all outcome handling lives in parseNetworkResponse and
        // parseNetworkError; the status in preferences is how callers learn the result.
        BirdsEyeJsonObjectRequest request = new BirdsEyeJsonObjectRequest(Request.Method.GET, url, null, null, null) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());

                return map;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                // The handler is opened before the status is checked, so it is created even for a
                // 204.
                SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication().getApplicationContext());

                Log.d(TAG, "PRODUCT_URL: " +response.statusCode);
                // On a 204 nothing is written and the status stays PENDING, as set before
                // queueing.
                try {
                    if(response.statusCode == 204){
                         // No need to load updates
                    } else if (response.statusCode == 200){
                        // Delete existing data and Insert the latest from /products/list API
                        db.dropTablesAndInsertProductsData(response.data);
                        // SUCCESS is recorded only after the raw 200 body has been stored.
                        BirdsEyeSharedPrefsHelper.setProductsAPICallStatus(BirdsEyeApplication.getApplication().getApplicationContext(), StatusEnum.SUCCESS);

                    }
                    // The latch is counted down for 200, 204 and any other status that gets this
                    // far.
                    latch.countDown();
                } catch (Exception e) {
                    Log.d(TAG, "Error while storing PRODUCT data");
                    Log.d(TAG, e.getMessage());
                    // A storage failure marks ERROR and still counts down the latch, so a waiting
                    // thread is not held.
                    BirdsEyeSharedPrefsHelper.setProductsAPICallStatus(BirdsEyeApplication.getApplication().getApplicationContext(), StatusEnum.ERROR);
                    latch.countDown();
                }

                // There are no listeners, so no result needs to be delivered.
                return null;
            }

            // Volley calls this before delivering a network or HTTP error; marking ERROR here
            // overwrites the PENDING set before queueing.
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                BirdsEyeSharedPrefsHelper.setProductsAPICallStatus(BirdsEyeApplication.getApplication().getApplicationContext(), StatusEnum.ERROR);
                return super.parseNetworkError(volleyError);
            }

        };

        injectRequestSettings(request);

        // Set Products API call status to PENDING
        BirdsEyeSharedPrefsHelper.setProductsAPICallStatus(BirdsEyeApplication.getApplication().getApplicationContext(), StatusEnum.PENDING);

        // The PENDING status is set before this call, so a parser that finishes quickly cannot
        // have its SUCCESS or ERROR overwritten by a later PENDING.
        BirdsEyeApplication.getApplication().addToRequest(request, "ProductsList");
    }

    /*
   *   getRegionList
   *
   *   Use Volley to retrieve the latest list of Regions
   *
   */
    public static void getRegionList(Response.Listener successListener, Response.ErrorListener errorListener) {
        // The regions version comes from preferences; this method stores nothing, so updating that
        // version is up to the listener.
        String version = BirdsEyeSharedPrefsHelper.getRegionsAPIVersion(BirdsEyeApplication.getApplication());
        String url = BIRDEYE_BASE_URL + String.format(REGION_LIST, version);


        JsonRequest<RegionBase> request = new JsonRequest<RegionBase>(Request.Method.GET, url, null, successListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());

                return map;
            }

            @Override
            protected Response<RegionBase> parseNetworkResponse(NetworkResponse response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // A 200 delivers the parsed RegionBase with the server's cache metadata.
                    if(response != null && response.statusCode == 200){

                        RegionBase regions = mapper.readValue(response.data, RegionBase.class);
                        // A 204 instead delivers success with a null value and no cache entry, so
                        // the listener must read null as "regions unchanged".
                        return Response.success(regions, HttpHeaderParser.parseCacheHeaders(response));


                        } else if(response != null && response.statusCode == 204){
                        // latest version, no need to save regions
                        return Response.success(null, null);
                        }

                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Reached for other statuses or a parse error, and also for a null response.
                return null;
            }

        };

        injectRequestSettings(request);


        BirdsEyeApplication.getApplication().addToRequest(request, "region");
    }

    /**
     * Builds the life-list URL from stored region and timeframe, URL-encoded by getQueryParams.
     * Example: region "North America" and timeframe "year" give
     * "users/lifelist?region=North+America&timeframe=year".
     */
    private static String getLifeListUrl() {
        String region_name = BirdsEyeSharedPrefsHelper.getRegion(BirdsEyeApplication.getApplication());
        String timeframe = BirdsEyeSharedPrefsHelper.getLifeListTimeFrame(BirdsEyeApplication.getApplication());

        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair(REGION_KEY, region_name));
        nameValuePairs.add(new BasicNameValuePair(TIMEFRAME_KEY, timeframe));
        String url = BIRDEYE_BASE_URL + USER_LIFELIST + getQueryParams(nameValuePairs);
        return url;
    }

    /*
   *
   *   Use Volley to retrieve the latest list of products available
   *
   */
    public static void getProductsList(Response.Listener successListener, Response.ErrorListener errorListener) {
        // Same URL as getAllProductsAndSavetoDB, but nothing is stored:
        // BirdsEyeJsonObjectRequest's own parsing produces the result for the listener.
        String version = BirdsEyeSharedPrefsHelper.getProductsAPIVersion(BirdsEyeApplication.getApplication().getApplicationContext());
        String url = BIRDEYE_BASE_URL + String.format(PRODUCT_URL, version);


        BirdsEyeJsonObjectRequest request = new BirdsEyeJsonObjectRequest(Request.Method.GET, url, null, successListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());

                return map;
            }

        };

        injectRequestSettings(request);


        BirdsEyeApplication.getApplication().addToRequest(request, "ProductsList");
    }

    /*
    *
    *   Use Volley to retrieve the user specific list of products
    *   for valid user
    *
    */
    public static void getUsersProductsList(Response.Listener successListener, Response.ErrorListener errorListener) {
        // Fetches the signed-in user's products as a raw JSONArray, identified by the stored token
        // and id headers.
        String url = BIRDEYE_BASE_URL + USER_PRODUCTS;


        // This JsonArrayRequest constructor sends a GET with no body.
        JsonArrayRequest request = new JsonArrayRequest(url, successListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());

                map.put(BITH_AUTH_TOKEN_HEADER, BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication()));
                map.put(BITH_USERID_HEADER, BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication()));
                Log.d(TAG, "Starting UsersProducts getHeaders()");
                return map;

            }

            @Override
            protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {

                Response<JSONArray> mresponse = null;
                // A 200 uses the default JSONArray parsing.
                if(response.statusCode == 200){

                mresponse = super.parseNetworkResponse(response);
                }
                // A 204 becomes an empty JSONArray, so "no products" reaches successListener
                // instead of the error path.
                if(response.statusCode == 204){
                    Log.d(TAG,"response code"+response.statusCode);
                    JSONArray mresponseArray = new JSONArray();
                    mresponse = Response.success(mresponseArray, HttpHeaderParser.parseCacheHeaders(response));
                }

                // Any other status leaves the result null.
                return mresponse;

            }
        };

        injectRequestSettings(request);


        BirdsEyeApplication.getApplication().addToRequest(request, "UserProductsList");
    }

    /**
     * Refreshes the user's products into SQLite and queues a text download for each one; the latch
     * is counted down from whichever listener runs.
     */
    public static void updateUsersProductsList(final BirdsEyeCountDownLatch latch, final String language) {

        Response.Listener<List<UserProduct>> successListener = new Response.Listener<List<UserProduct>>() {
            @Override
            public void onResponse(List<UserProduct> list) {
                // Counts down before logging, so a waiter is released even if logging fails.
                latch.countDown();
                BirdsEyeApplication.getApplication().logEventText("Updated Users Product Lists");
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                latch.countDown();
                BirdsEyeApplication.getApplication().logEventException("Failed to update users products list", error);
            }
        };

        String url = BIRDEYE_BASE_URL + USER_PRODUCTS;
        // The listener type is List<UserProduct>, but the parser always delivers null; the
        // listener only signals completion.
        JsonRequest<List<UserProduct>> request = new JsonRequest<List<UserProduct>>(Request.Method.GET, url, null, successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Log.d(TAG, "Starting UsersProducts getHeaders()");
                Map<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());

                map.put(BITH_AUTH_TOKEN_HEADER, BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication()));
                map.put(BITH_USERID_HEADER, BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication()));
                Log.d(TAG, "Starting UsersProducts getHeaders()");

                return map;
            }

            @Override
            protected Response<List<UserProduct>> parseNetworkResponse(NetworkResponse response) {

                List<UserProduct> productsList = null;
                ObjectMapper mapper = new ObjectMapper();
                try {
                    if(response != null && response.statusCode == 200){
                        // Arrays.asList wraps the parsed array in a fixed-size list that is never
                        // null, so the check below always passes.
                        productsList = Arrays.asList(mapper.readValue(response.data, UserProduct[].class));
                        if (productsList != null) {
                            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication());
                            // Products are stored before text requests are queued, so a text
                            // response can never be saved before its product exists locally.
                            db.updateUserProducts(productsList);

                            for (UserProduct userProduct : productsList) {
                                // Each product gets its own text request built with the same
                                // language; these run in the background and do not touch the
                                // latch.
                                getUsersBirdsTextsWithProductId(userProduct.getProductId(), language);
                            }

                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Success is returned for every status and after parse errors as well, so only
                // transport failures reach errorListener; either way the latch is counted down.
                return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
            }
        };

        injectRequestSettings(request);

        BirdsEyeApplication.getApplication().addToRequest(request, "UserProductsList");
    }

    /**
     * Fetches the user's products and permissions together from users/assets and stores both; the
     * latch is counted down once, from either listener.
     */
    public static void updateUsersAssetsList(final BirdsEyeCountDownLatch latch, final String language) {
        // Raw listener type; the parser always delivers a null value, so the argument is never
        // used.
        Response.Listener successListener = new Response.Listener<BirdsEyeJsonObjectRequest>() {
            @Override
            public void onResponse(BirdsEyeJsonObjectRequest list) {
                latch.countDown();
                BirdsEyeApplication.getApplication().logEventText("Updated user assets.");
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                latch.countDown();
                BirdsEyeApplication.getApplication().logEventException("Unable to update user assets", error);
            }
        };

        String url = BIRDEYE_BASE_URL + USER_ASSETS;
        // GET with no body; the user is identified only by the token and id headers.
        BirdsEyeJsonObjectRequest request = new BirdsEyeJsonObjectRequest(Request.Method.GET, url, null, successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Log.d(TAG, "Starting UsersAssets getHeaders()");
                Map<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());

                map.put(BITH_AUTH_TOKEN_HEADER, BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication()));
                map.put(BITH_USERID_HEADER, BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication()));
                Log.d(TAG, "Starting UsersProducts getHeaders()");

                return map;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // Only a 200 is parsed; any other status skips storage and still reports
                    // success below.
                    if(response != null && response.statusCode == 200){
                        // The TypeReference reads the body as Assets, just as the class literal
                        // would.
                        TypeReference<Assets> typeReference = new TypeReference<Assets>() {};
                        Assets assets = mapper.readValue(response.data , typeReference);

                        Log.d(TAG, "Response: " + assets);
                        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication());
                        List<UserProduct> userProducts = assets.getProducts();
                        // Products are replaced only when the list is non-empty, and each one then
                        // gets a background text request in the given language.
                        if(userProducts != null && userProducts.size() > 0){
                            db.updateUserProducts(userProducts);

                            for (UserProduct userProduct : userProducts) {
                                getUsersBirdsTextsWithProductId(userProduct.getProductId(), language);
                            }
                        }

                        List<String> permissions = assets.getPermissions();
                        // Permissions are rewritten only when present, so an empty list keeps the
                        // stored permissions.
                        if(permissions != null && permissions.size() > 0){
                            db.dropTablesAndInsertPermissions(permissions);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Parse failures are logged and sent to the application's event log, but the
                    // request still ends in success.
                    BirdsEyeApplication.getApplication().logEventException("Unable to update user assets", e);
                }catch(JSONException ee){
                    ee.printStackTrace();
                    BirdsEyeApplication.getApplication().logEventException("Unable to update user assets", ee);
                }

                // Always a success with a null value and no cache entry, whatever happened above.
                return Response.success(null, null);
            }
        };

        injectRequestSettings(request);

        BirdsEyeApplication.getApplication().addToRequest(request, "UserAssetsList");
    }


    /*
    *   getBirdPhotos
    *
    *   retrieve the photos for a bird
    */
    public static void getBirdPhotos(Response.Listener successListener, Response.ErrorListener errorListener, int taxonId) {
        // Example: taxon 1234 gives BIRDEYE_BASE_URL + "birds/photos?taxonid=1234".
        String photoUrl = BIRDEYE_BASE_URL + String.format(BIRD_PHOTOS_URI, taxonId);
        JsonRequest<List<Photo>> request = new JsonRequest<List<Photo>>(Request.Method.GET, photoUrl, null, successListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());

                // Width and height come from preferences as numbers made into strings. Example:
                // 1080 and 1920 give "1080x1920".
                String width = BirdsEyeSharedPrefsHelper.getScreenWidth(BirdsEyeApplication.getApplication()) + "";
                String height = BirdsEyeSharedPrefsHelper.getScreenHeight(BirdsEyeApplication.getApplication()) + "";

                map.put(BIRTH_DEVICE_DISPLAY_SIZE, width + "x" + height);
                map.put(BIRTH_DEVICE_TYPE, "android");

                // Identity headers are attached only when both stored values are non-null; empty
                // strings still pass this check.
                if(BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication())!=null && BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication())!=null){
                    map.put(BITH_AUTH_TOKEN_HEADER, BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication()));
                    map.put(BITH_USERID_HEADER, BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication()));
                }

                return map;
            }

            @Override
            protected Response<List<Photo>> parseNetworkResponse(NetworkResponse response) {
                List<Photo> list = null;
                ObjectMapper mapper = new ObjectMapper();
                try {

                    // The decoded string is used only for the debug log after parsing.
                    String responseString = new String(response.data, "UTF-8");
                    // The status is not checked; an empty 204 body makes the Jackson read throw,
                    // which ends with null.
                    list = Arrays.asList(mapper.readValue(response.data, Photo[].class));
                    // Standard cache headers apply, so Volley may answer a repeat request for the
                    // same taxon from its cache.
                    Response<List<Photo>> result = Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
                    Log.d(TAG,"Response string = "+responseString);
                    return result;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        injectRequestSettings(request);

        BirdsEyeApplication.getApplication().addToRequest(request, "BirdPhotos");
    }

    /**
     * Startup download of the general bird texts, those for product_id "everyone"; the latch is
     * counted down from either listener.
     */
    public static void getBirdsTexts(final BirdsEyeCountDownLatch latch, String language) {
        // The language is appended without encoding, as in the other text URLs.
        String textUrl = BIRDEYE_BASE_URL + BIRD_TEXT_URI+"?product_id=everyone"+"&language="+language;

        Response.Listener<BirdsText> successListener = new Response.Listener<BirdsText>() {
            @Override
            public void onResponse(BirdsText response) {
                // Counts down before logging, so a waiter is not held if logging fails.
                latch.countDown();
                BirdsEyeApplication.getApplication().logEventText("Loaded bird texts.");
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
                latch.countDown();
                BirdsEyeApplication.getApplication().logEventException("Failed to get bird texts:", err);
            }
        };

        JsonRequest<BirdsText> request = new JsonRequest<BirdsText>(Request.Method.GET, textUrl, null, successListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());

                return map;
            }

            @Override
            protected Response<BirdsText> parseNetworkResponse(NetworkResponse response) {
                Log.d(TAG, "In Birds Text parseNetworkResponse");
                ObjectMapper mapper = new ObjectMapper();
                BirdsText birdText = null;
                try {
                    // Parsed whatever the status; a body Jackson cannot read ends in the catch and
                    // returns null.
                    birdText = mapper.readValue(response.data, BirdsText.class);

                    SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication());

                    // Inserts without dropping tables first, unlike the listener-based overload,
                    // which replaces all texts.
                    db.insertBirdsText(birdText);

                    // The default text from the response is also kept in preferences, separate
                    // from the database rows.
                    BirdsEyeSharedPrefsHelper.setBirdsDefaultText(BirdsEyeApplication.getApplication(), birdText.getDefault());

                    return Response.success(birdText, HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e) {
                    e.printStackTrace();
                    BirdsEyeApplication.getApplication().logEventException("Failed to parse text", e);
                }
                return null;
            }
        };

        injectRequestSettings(request);

        BirdsEyeApplication.getApplication().addToRequest(request, "BirdsText");
    }

    /**
     * Downloads product-specific texts changed since the stored update time; both listeners are
     * empty, so all effects happen in the parser. Example: product "pro" and stored time T give
     * "birds/text?product_id=pro&datetime=T&language=en".
     */
    public static void getUsersBirdsTextsWithProductId(String subsId, final String language) {
        // The time is read when the URL is built; when several products are queued together, all
        // of them use this same value, even if an earlier response advances it.
        String currentDate = BirdsEyeSharedPrefsHelper.getUsersProductsUpdatedDateTime();
        // Neither subsId nor the time is URL-encoded, so both must already be query-safe.
        String textUrl = BIRDEYE_BASE_URL + BIRD_TEXT_URI + "?product_id=" + subsId + "&datetime=" + currentDate + "&language="+language;

        Response.Listener successListener = new Response.Listener() {
            @Override
            public void onResponse(Object response) {
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError err) {
            }
        };

        JsonRequest<BirdsText> request = new JsonRequest<BirdsText>(Request.Method.GET, textUrl, null, successListener, errorListener) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());

                return map;
            }

            @Override
            protected Response<BirdsText> parseNetworkResponse(NetworkResponse response) {

                ObjectMapper mapper = new ObjectMapper();
                BirdsText birdText;
                try {
                    // Only a 200 is stored; any other status returns null, and the empty error
                    // listener ignores it.
                    if(response != null && response.statusCode == 200){
                        birdText = mapper.readValue(response.data, BirdsText.class);
                        // The success result is built first; storage follows and may still throw,
                        // in which case null is returned instead.
                        Response<BirdsText> res =  Response.success(birdText, HttpHeaderParser.parseCacheHeaders(response));


                        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication());
                        // Texts are saved under the product id the request was built with, not
                        // under an id taken from the response.
                        db.insertUsersProductsTexts(birdText , subsId);
                        // The stored update time moves to now only after this product's texts are
                        // saved, so the next call asks only for newer changes.
                        BirdsEyeSharedPrefsHelper.setUsersProductsUpdatedDateTime(Utility.getCurrentDateTime());
                        return res;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

        };

        injectRequestSettings(request);

        BirdsEyeApplication.getApplication().addToRequest(request, "BirdsText");
    }

    /**
     * Listener-based variant of the general texts download that replaces all stored texts instead
     * of inserting into them.
     */
    public static void getBirdsTexts(Response.Listener successListener, Response.ErrorListener errorListener, final String language) {
        String textUrl = BIRDEYE_BASE_URL + BIRD_TEXT_URI + "?product_id=everyone"+"&language="+language;

        JsonRequest<BirdsText> request = new JsonRequest<BirdsText>(Request.Method.GET, textUrl, null, successListener, errorListener) {


            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());

                return map;
            }

            @Override
            protected Response<BirdsText> parseNetworkResponse(NetworkResponse response) {

                ObjectMapper mapper = new ObjectMapper();
                BirdsText birdText;
                try {
                    birdText = mapper.readValue(response.data, BirdsText.class);
                    SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(BirdsEyeApplication.getApplication());

                    // Drops and recreates the texts tables, so this response becomes the complete
                    // set of general texts.
                    db.dropTablesAndInsertBirdsText(birdText);

                    BirdsEyeSharedPrefsHelper.setBirdsDefaultText(BirdsEyeApplication.getApplication(), birdText.getDefault());

                    return Response.success(birdText, HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }
        };

        injectRequestSettings(request);

        BirdsEyeApplication.getApplication().addToRequest(request, "BirdsText");
    }

    /**
     * Returns the parsed sound list to the listener without storing it; the cacheFlag overload
     * stores sounds instead.
     */
    public static void getBirdSounds(Response.Listener successListener, Response.ErrorListener errorListener, int taxonId) {
        String photoUrl = BIRDEYE_BASE_URL + String.format(BIRD_SOUNDS_URI, taxonId);
        JsonRequest<List<Sound>> request = new JsonRequest<List<Sound>>(Request.Method.GET, photoUrl, null, successListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());

                String bITHUserId = BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication());
                String bITHAuthToken = BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication());
                String eBirdUsername = BirdsEyeSharedPrefsHelper.getEbirdUserName(BirdsEyeApplication.getApplication());
                String eBirdPassword = BirdsEyeSharedPrefsHelper.getEBirdPassword(BirdsEyeApplication.getApplication());
                // User headers are added only when a user id is stored, and the second credential
                // pair only when its user name is stored, so anonymous requests carry just the
                // User-Agent.
                if(!TextUtils.isEmpty(bITHUserId)){
                    map.put(BITH_USERID_HEADER, bITHUserId);
                    map.put(BITH_AUTH_TOKEN_HEADER, bITHAuthToken);
                }
                if(!TextUtils.isEmpty(eBirdUsername)){
                    map.put(EBIRD_USERNAME_HEADER,eBirdUsername);
                    map.put(EBIRD_PASSWORD_HEADER, eBirdPassword);
                }

                return map;
            }

            @Override
            protected Response<List<Sound>> parseNetworkResponse(NetworkResponse response){
                Response<List<Sound>> result = null;
                List<Sound> list = null;
                ObjectMapper mapper = new ObjectMapper();

                // A 200 is parsed into a list; a parse failure leaves result null, and the 204
                // check below does not match.
                if(response != null && response.statusCode == 200){

                    try {
                        String responseString = new String(response.data, "UTF-8");

                        list = Arrays.asList(mapper.readValue(response.data, Sound[].class));

                        Log.d(TAG,"Response string = "+responseString);

                        result = Response.success(list, HttpHeaderParser.parseCacheHeaders(response));

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }


                // A 204 becomes an empty list, so "no sounds" is a success.
                if(response != null && response.statusCode == 204){

                    list = new ArrayList<Sound>();
                    result = Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
                }

                // Null for any other status.
                return result;
            }
        };

        injectRequestSettings(request);

        BirdsEyeApplication.getApplication().addToRequest(request, "BirdSounds");
    }

    /**
     * Download-for-storage variant: sounds are written through Utility.saveSoundToStorage and the
     * listener receives only the text "success" or "204".
     */
    public static void getBirdSounds(final Response.Listener successListener, final Response.ErrorListener errorListener, final int taxonId, boolean cacheFlag) {
        String photoUrl = BIRDEYE_BASE_URL + String.format(BIRD_SOUNDS_URI, taxonId);
        // Same URL as the list-returning overload, so with caching on, Volley may answer from a
        // cache entry that overload stored.
        JsonRequest<String> request = new JsonRequest<String>(Request.Method.GET, photoUrl, null, successListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());

                String bITHUserId = BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication());
                String bITHAuthToken = BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication());
                if(!TextUtils.isEmpty(bITHUserId)){
                    map.put(BITH_USERID_HEADER, bITHUserId);
                    map.put(BITH_AUTH_TOKEN_HEADER, bITHAuthToken);
                }

                return map;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response){
                Response<String> result = null;
                List<Sound> list = null;
                ObjectMapper mapper = new ObjectMapper();

                try {
                    String responseString = new String(response.data, "UTF-8");
                    // Only 200 triggers saving; every other status is reported as the text "204",
                    // so the listener cannot tell other statuses apart.
                    if(response.statusCode == 200){
                        list = Arrays.asList(mapper.readValue(response.data, Sound[].class));
                        Utility.saveSoundToStorage(taxonId, list);
                        // Lower-case "success", while the photo variant returns "Success", so
                        // listeners comparing these strings must match each one exactly.
                        result = Response.success("success", null);
                    } else {
                        result = Response.success("204", null);
                    }

                } catch (IOException e) {
                    // A parse or storage failure leaves result null and nothing is delivered as
                    // success.
                    e.printStackTrace();
                }

                return result;
            }
            @Override
            public Priority getPriority() {
                // LOW priority lets photo downloads, which ask for IMMEDIATE, be dispatched ahead
                // of sound downloads waiting in the same queue.
                return Priority.LOW;
            }
        };
        // With cacheFlag false Volley neither reads nor writes its cache for this request; the
        // null cache entry in the result means nothing is written either way.
        request.setShouldCache(cacheFlag);
        injectRequestSettings(request);

        BirdsEyeApplication.getApplication().addToRequest(request, "BirdSounds");
    }
    /**
     * Photo counterpart of the storing sound variant: it sends display size and device type, saves
     * photos through Utility.savePhotoToStorage and delivers "Success" or "204".
     */
    public static void getBirdPhotos(final Response.Listener successListener, final Response.ErrorListener errorListener, final int taxonId, boolean cacheFlag) {
        String photoUrl = BIRDEYE_BASE_URL + String.format(BIRD_PHOTOS_URI, taxonId);
        JsonRequest<String> request = new JsonRequest<String>(Request.Method.GET, photoUrl, null, successListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());

                String width = BirdsEyeSharedPrefsHelper.getScreenWidth(BirdsEyeApplication.getApplication()) + "";
                String height = BirdsEyeSharedPrefsHelper.getScreenHeight(BirdsEyeApplication.getApplication()) + "";

                map.put(BIRTH_DEVICE_DISPLAY_SIZE, width + "x" + height);
                map.put(BIRTH_DEVICE_TYPE, "android");

                String bITHUserId = BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication());
                String bITHAuthToken = BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication());
                String eBirdUsername = BirdsEyeSharedPrefsHelper.getEbirdUserName(BirdsEyeApplication.getApplication());
                String eBirdPassword = BirdsEyeSharedPrefsHelper.getEBirdPassword(BirdsEyeApplication.getApplication());
                if(!TextUtils.isEmpty(bITHUserId)){
                    map.put(BITH_USERID_HEADER, bITHUserId);
                    map.put(BITH_AUTH_TOKEN_HEADER, bITHAuthToken);
                }
                if(!TextUtils.isEmpty(eBirdUsername)){
                    map.put(EBIRD_USERNAME_HEADER,eBirdUsername);
                    map.put(EBIRD_PASSWORD_HEADER, eBirdPassword);
                }

                return map;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response){
                Response<String> result = null;
                List<Photo> list = null;
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // Only a 200 is parsed and saved; every other status is reported as "204".
                    if(response.statusCode == 200){
                        list = Arrays.asList(mapper.readValue(response.data, Photo[].class));
                        // Logs the count; an empty array is still saved and reported as "Success".
                        Log.d(TAG,"Photo SIze"+list.size());
                        Utility.savePhotoToStorage(taxonId, list);
                        result = Response.success("Success", null);
                    } else {

                        result = Response.success("204", null);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public Priority getPriority() {
                // IMMEDIATE is the highest Volley priority, so these requests are dispatched
                // before queued lower-priority ones.
                return Priority.IMMEDIATE;
            }
        };
        // As with sounds, the flag only controls reading an existing cache entry, because the
        // result carries no cache entry.
        request.setShouldCache(cacheFlag);
        injectRequestSettings(request);

        BirdsEyeApplication.getApplication().addToRequest(request, "BirdPhotos");
    }

    /**
     * Fetches the latest app message and delivers it only when it differs from the one cached on
     * disk.
     */
    public static void getMessage(Response.Listener successListener, Response.ErrorListener errorListener) {
        String getMessageUrl = BIRDEYE_BASE_URL + LATEST_MESSAGE;

        BirdsEyeStringRequest request = new BirdsEyeStringRequest(Request.Method.GET, getMessageUrl, successListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, BirdsEyeNetworkClient.buildBirdEyeHeader());

                return map;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                Response<String> res = null;
                // Only a 200 is considered; any other status returns null.
                if(response.statusCode == 200){
                    try {
                        String newCacheData = new String(response.data, "UTF-8");
                        String oldCacheData = FileUtil.readMessageFromCache(BirdsEyeApplication.getApplication());
                        // The comparison ignores case, so a new message that differs from the
                        // cached one only in letter case counts as unchanged.
                        if(!newCacheData.equalsIgnoreCase(oldCacheData)){
                            // The new message is cached before it is delivered, so the next call
                            // compares against it.
                            FileUtil.saveMessageToCache(BirdsEyeApplication.getApplication(), response);
                            // A changed message goes through the superclass string parsing and
                            // reaches the listener as its text.
                            res = super.parseNetworkResponse(response);
                        } else{
                            // An unchanged message arrives as the text "Success", so the listener
                            // must treat that value as "nothing new" rather than as a message.
                            res =  Response.success("Success", null);
                        }
                    } catch (FileNotFoundException fnf) {
                        fnf.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (ClassNotFoundException cl) {
                        // The cache read can throw ClassNotFoundException, so the stored message
                        // is read back by deserialization; any of these errors leaves the result
                        // null.
                        cl.printStackTrace();
                    }
                }

                return res;
            }
        };

        injectRequestSettings(request);

        BirdsEyeApplication.getApplication().addToRequest(request, "LatestMessageRequest");
    }

    /**
     * Posts the same email, password and newsletter body as sign-up, with the stored identity
     * headers so the server knows which account to change.
     */
    public static void editUserDetail(Response.Listener successListener, Response.ErrorListener errorListener, String user_email, String user_pwd) {
        String editUserUrl = BIRDEYE_BASE_URL + USER_EDIT;

        final String email = user_email;
        final String password = user_pwd;

        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("email", email);
        jsonParams.put("password", password);
        jsonParams.put("newsletter", String.valueOf(BirdsEyeSharedPrefsHelper.getNewsLtrProductFlag(BirdsEyeApplication.getApplication())));
        // No parser override: a 204 with an empty body goes straight to
        // BirdsEyeJsonObjectRequest's own handling.
        BirdsEyeJsonObjectRequest jsonObjectRequest = new BirdsEyeJsonObjectRequest(
                Request.Method.POST, editUserUrl, new JSONObject(jsonParams), successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(USER_AGENT_HEADER, BirdsEyeNetworkClient.buildBirdEyeHeader());
                params.put(BITH_USERID_HEADER,BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication()));
                params.put(BITH_AUTH_TOKEN_HEADER,BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication()));
                return params;
            }
        };

        injectRequestSettings(jsonObjectRequest);

        BirdsEyeApplication.getApplication().addToRequest(jsonObjectRequest, "EDIT_USER");
    }

    /**
     * Sends the second set of credentials to users/login/ebird on behalf of the signed-in user,
     * identified by the stored id and token headers.
     */
    public static void eBirdLoginAPI(Response.Listener successListener, Response.ErrorListener errorListener, String username, String password) {
        String eBirdLoginUrl = BIRDEYE_BASE_URL + EBIRD_LOGIN_URI;

        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put(EBIRD_USERNAME_PARAM, username);
        jsonParams.put(EBIRD_PASSWORD_PARAM, password);


        BirdsEyeJsonObjectRequest jsonObjectRequest = new BirdsEyeJsonObjectRequest(
                Request.Method.POST, eBirdLoginUrl, new JSONObject(jsonParams), successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                String userId = BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication());
                String authToken = BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication());

                HashMap<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());
                map.put(BITH_USERID_HEADER, userId);
                map.put(BITH_AUTH_TOKEN_HEADER, authToken);
                // The Content-Type is also listed among the headers, alongside the request's own
                // body content type.
                map.put("Content-Type","application/json");
                return map;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> jSonRes = null;
                // A 204 has no body, so it is turned into {"success":"true","status_code":"204"},
                // with string values, which the listener receives as success.
                if(response!=null && response.statusCode == 204){
                    Map<String, String> jsonRes = new HashMap<>();
                    jsonRes.put("success","true");
                    jsonRes.put("status_code","204");
                    jSonRes = Response.success(new JSONObject(jsonRes),null);
                } else{
                    // Responses that have a body go through the superclass parser unchanged.
                    jSonRes = super.parseNetworkResponse(response);
                }
                return jSonRes;
            }
        };

        injectRequestSettings(jsonObjectRequest);

        BirdsEyeApplication.getApplication().addToRequest(jsonObjectRequest, "EBIRD_LOGIN");
    }

    /**
     * Requests a password reset for an email; no identity headers are sent, since the user may not
     * be signed in.
     */
    public static void resetUserPasswordAPI(Response.Listener successListener, Response.ErrorListener errorListener, String user_email) {
        String eBirdLoginUrl = BIRDEYE_BASE_URL + USER_RESET_PASSWORD;

        final String email = user_email;

        Map<String, String> jsonParams = new HashMap<>();
        jsonParams.put("email", email);

        BirdsEyeJsonObjectRequest jsonObjectRequest = new BirdsEyeJsonObjectRequest(
                Request.Method.POST, eBirdLoginUrl, new JSONObject(jsonParams), successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(USER_AGENT_HEADER, BirdsEyeNetworkClient.buildBirdEyeHeader());
                return params;
            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Response<JSONObject> jSonRes = null;

                // A 204 becomes {"status_code":204}, with an integer value, so the listener reads
                // the outcome from that field and not from the body.
                if(response.statusCode == 204 || response.statusCode == 400){
                    JSONObject object = new JSONObject();
                    try {
                        object.put("status_code", response.statusCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Uses the server's cache headers, even though the result is built here rather
                    // than read from the body.
                    jSonRes = Response.success(object, HttpHeaderParser.parseCacheHeaders(response));

                } else {

                    // Other statuses go through the superclass parser.
                    jSonRes = super.parseNetworkResponse(response);
                }
                return jSonRes;
            }
        };

        injectRequestSettings(jsonObjectRequest);

        BirdsEyeApplication.getApplication().addToRequest(jsonObjectRequest, "RESET_PASSWORD");
    }

    /**
     * Looks up places near an arbitrary point with a fixed week window from
     * LocationMapHelper.DEFAULT_LOCATION_WEEKS and a distance clamped to 1..100.
     */
    public static void getNearbyLocation(Response.Listener successListener, Response.ErrorListener errorListener, LatLng latLng, FilterTypes type, int dist) {
        // Narrowed to float to match the other location queries, which keeps about seven
        // significant digits.
        final float latitude = (float)latLng.latitude;
        final float longitude = (float)latLng.longitude;
        // Bound between 1 and 100.
        final int distance = Math.max(Math.min(dist, 100),1);
        // Example: dist 250 becomes 100, and 0 or -5 become 1, before it is written into dist.
        String nearByPlacesUrl = BIRDEYE_BASE_URL + String.format(LOCATIONS_NEARBY, Float.toString(latitude), Float.toString(longitude), distance, LocationMapHelper.DEFAULT_LOCATION_WEEKS);
        Log.d(TAG, "Nearby Location URL = "+nearByPlacesUrl);
        JsonRequest<List<LocationModel>> nearByLocationRequest = new JsonRequest<List<LocationModel>>(
                Request.Method.GET, nearByPlacesUrl, null, successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders()  {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(USER_AGENT_HEADER, BirdsEyeNetworkClient.buildBirdEyeHeader());
                return params;
            }

            @Override
            protected Response<List<LocationModel>> parseNetworkResponse(NetworkResponse response) {
                ObjectMapper mapper = new ObjectMapper();
                Response<List<LocationModel>> mResponse = null;

                try {

                    String responseString = new String(response.data, "UTF-8");
                    // The status is not checked; an empty body makes the read throw and the method
                    // returns null.
                    List<LocationModel> nearByLocations = Arrays.asList(mapper.readValue(response.data, LocationModel[].class));
                    mResponse = Response.success(nearByLocations, HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return mResponse;
            }
        };

        injectRequestSettings(nearByLocationRequest);

        BirdsEyeApplication.getApplication().addToRequest(nearByLocationRequest, "NEARBY_LOCATIONS");
    }

    /**
     * Builds the User-Agent value: the user_agent_base resource, the app's versionName, then "
     * (Android; <language>)", plus " <postfix>" when the postfix resource is non-empty. Example:
     * version "3.2" and language "en" give <base>3.2 (Android; en).
     */
    public static String buildBirdEyeHeader() {
        // Language and version are read again on every call, and every getHeaders calls this, so a
        // language change applies to the next request without a restart.
        String appLanguage = BirdsEyeSharedPrefsHelper.getAppLanguage(BirdsEyeApplication.getApplication().getBaseContext());
        Context context  = BirdsEyeApplication.getApplication().getBaseContext();
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is normally always found, so "0.0" only marks the case where
            // the lookup fails.
            version = "0.0";
        }
        String header = context.getString(R.string.user_agent_base) + version + SPACE + "(" + PLATFORM + SPACE + appLanguage + ")";
        String postfix = BirdsEyeApplication.getApplication().getBaseContext().getString(R.string.user_agent_postfix);
        // An empty postfix resource adds nothing, so no stray trailing space is added.
        if (postfix.length() > 0) {
            header += SPACE + postfix;
        }
        Log.d(TAG, "UserAgent ==> ["+header+"]");
        return header;
    }

    /**
     * Joins pairs as name=value with "&" between them, form-encoding both in UTF-8. Example:
     * [("region","North America"),("timeframe","year")] give
     * "region=North+America&timeframe=year"; an empty list gives "".
     */
    private static String getQueryParams(List<NameValuePair> params) {
        StringBuilder result = new StringBuilder();
        boolean first = true;

        for (NameValuePair pair : params) {
            // The flag puts separators only between pairs, never before the first one.
            if (first)
                first = false;
            else
                result.append("&");

            // Java always supports UTF-8, so the encoding exception should not occur in practice.
            try {
                result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return result.toString();
    }

    /**
     * Sightings of one taxon around a point. The distance comes from the NEARBY filter's setting
     * and the week window from the HOTSPOT filter's, so the two follow different preferences.
     */
    public static void getBirdSightings(Response.Listener successListener, Response.ErrorListener errorListener, int taxId, LatLng latLng) {
        int distance = BirdsEyeSharedPrefsHelper.getSearchDistance(BirdsEyeApplication.getApplication().getApplicationContext(), FilterTypes.NEARBY);
        int timeFrame = BirdsEyeSharedPrefsHelper.getSearchTimeFrameInWeeks(BirdsEyeApplication.getApplication().getApplicationContext(), FilterTypes.HOTSPOT);
        // Double.toString keeps full double precision here, unlike the float-based nearby URLs,
        // and like them always uses a dot decimal.
        String sightingsUrl = BIRDEYE_BASE_URL +
                String.format(BIRD_SIGHTINGS_URI, taxId, Double.toString(latLng.latitude), Double.toString(latLng.longitude), distance, timeFrame);
        Log.d(TAG, "SightingsUrl = "+sightingsUrl);
        JsonRequest<List<Sighting>> request = new JsonRequest<List<Sighting>>(Request.Method.GET, sightingsUrl, null, successListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());

                // Identity headers are added only when both the token and the id are non-empty.
                if(!TextUtils.isEmpty(BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication())) && !TextUtils.isEmpty(BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication()))){
                    map.put(BITH_USERID_HEADER, BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication()));
                    map.put(BITH_AUTH_TOKEN_HEADER, BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication()));
                }
                return map;
            }

            @Override
            protected Response<List<Sighting>> parseNetworkResponse(NetworkResponse response){
                Response<List<Sighting>> result = null;
                List<Sighting> list = null;
                ObjectMapper mapper = new ObjectMapper();
                try {
                    // Parsed without a status check; a body that is not an array of Sighting ends
                    // in null.
                    list = Arrays.asList(mapper.readValue(response.data, Sighting[].class));
                    result = Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }
        };

        injectRequestSettings(request);

        BirdsEyeApplication.getApplication().addToRequest(request, "BirdSounds");
    }

    /**
     * Nearby birds for the saved location; the URL is fixed when the request is queued, and
     * search_mode does not affect the request.
     */
    public static void getNearbyBird(Response.Listener successListener, Response.ErrorListener errorListener, FilterTypes filtertype, String search_mode) {
        JsonRequest<List<NearbyBird>> nearByBirdsRequest = new JsonRequest<List<NearbyBird>>(Request.Method.GET, getNearbyUrl(filtertype), null, successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();

                    map.put(USER_AGENT_HEADER, buildBirdEyeHeader());
                    // Both identity headers are always sent, even when nothing is stored yet.
                    map.put(BITH_USERID_HEADER, BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication()));
                    map.put(BITH_AUTH_TOKEN_HEADER, BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication()));
                    return map;
                }

                @Override
                protected Response<List<NearbyBird>> parseNetworkResponse(NetworkResponse response) {
                    Response<List<NearbyBird>> result = null;
                    ObjectMapper mapper = new ObjectMapper();

                    try {
                        // The body wraps two lists. Only the nearby list is delivered; the
                        // additional list only updates a count in preferences.
                        NearbyAdditionalBirds nearbyAdditionalBirds = mapper.readValue(response.data, NearbyAdditionalBirds.class);
                        List<NearbyBird> list = nearbyAdditionalBirds.getNearbyBirds();
                        List<AdditionalBirds> ab = nearbyAdditionalBirds.getAdditionalBirds();
                        Log.d(TAG,"Nearby additional birds: " + (ab != null ? ab.size() : 0));
                        // The count is written only when it is positive, so a response with no
                        // additional birds leaves the previously stored count unchanged.
                        if(ab != null && ab.size() > 0){
                            BirdsEyeSharedPrefsHelper.setAdditionalNearbyBirdsCount(BirdsEyeApplication.getApplication(), ab.size());
                        }
                        // parseIgnoreCacheHeaders gives this result fixed local lifetimes,
                        // whatever cache headers the server sends.
                        result = Response.success(list, parseIgnoreCacheHeaders(response));
                        // The raw response is also saved to a file cache on the worker thread
                        // before the listener is called, so it stays on disk beyond Volley's cache
                        // lifetime.
                        FileUtil.saveNearbyToCache(BirdsEyeApplication.getApplication(), response);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return result;
                }
            };

        injectRequestSettings(nearByBirdsRequest);

        BirdsEyeApplication.getApplication().addToRequest(nearByBirdsRequest, "NEARBYBIRDS");
    }

    /**
     * Notable birds near the saved location, delivered as ListedBird entries and cached both in
     * Volley and on disk.
     */
    public static void getNotableBird(Response.Listener successListener, Response.ErrorListener errorListener, FilterTypes filtertype, String search_mode) {
        final String url = getNotableUrl(filtertype);
        JsonRequest<List<ListedBird>> notableBirdsRequest = new JsonRequest<List<ListedBird>>(
                Request.Method.GET, url, null, successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();

                    map.put(USER_AGENT_HEADER, buildBirdEyeHeader());
                    map.put(BITH_USERID_HEADER, BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication()));
                    map.put(BITH_AUTH_TOKEN_HEADER, BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication()));
                    return map;
                }

                @Override
                protected Response<List<ListedBird>> parseNetworkResponse(NetworkResponse response) {
                    ObjectMapper mapper = new ObjectMapper();
                    Response<List<ListedBird>> result = null;

                    try {
                        List<ListedBird> list = null;
                        String responseString = new String(response.data, "UTF-8");
                        Log.d(TAG, "Notable Response: [" + responseString+"]");
                        // An empty body or a 204 becomes an error wrapping this response, so
                        // errorListener receives a networkResponse with status 204 and
                        // presentVolleyError shows the "empty" dialog.
                        if(response.data.length > 0 && 204 != response.statusCode){
                            list = Arrays.asList(mapper.readValue(response.data, ListedBird[].class));
                            result = Response.success(list, parseIgnoreCacheHeaders(response));
                            // Only a successfully parsed list is written to the notable file
                            // cache.
                            FileUtil.saveNotableToCache(BirdsEyeApplication.getApplication(), response);
                        } else{
                            result = Response.error(new VolleyError(response));
                        }

                    } catch (IOException e) {
                        // A parse failure returns null; the URL is logged to help find which query
                        // failed.
                        Log.d(TAG, "Bad response from server for notable:" +url);
                        e.printStackTrace();
                    }
                    return result;
                }
            };

        injectRequestSettings(notableBirdsRequest);

        BirdsEyeApplication.getApplication().addToRequest(notableBirdsRequest, "NOTABLEBIRDS");
    }

    /**
     * Rare birds across the week window; it has the same structure as getNotableBird but its own
     * file cache.
     */
    public static void getRareBird(Response.Listener successListener, Response.ErrorListener errorListener, FilterTypes filtertype, String search_mode) {
        final String url = getRareUrl(filtertype);
        JsonRequest<List<ListedBird>> rareBirdsRequest = new JsonRequest<List<ListedBird>>(
                Request.Method.GET, url, null, successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();

                    map.put(USER_AGENT_HEADER, buildBirdEyeHeader());
                    map.put(BITH_USERID_HEADER, BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication()));
                    map.put(BITH_AUTH_TOKEN_HEADER, BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication()));
                    return map;
                }

                @Override
                protected Response<List<ListedBird>> parseNetworkResponse(NetworkResponse response) {
                    ObjectMapper mapper = new ObjectMapper();
                    Response<List<ListedBird>> result = null;

                    try {
                        List<ListedBird> list = null;
                        String responseString = new String(response.data, "UTF-8");
                        Log.d(TAG, "Rare Response: "+responseString);
                        // Empty or 204 responses become errors, following the same rule as the
                        // notable parser.
                        if(response.data.length > 0 && 204 != response.statusCode){
                            list = Arrays.asList(mapper.readValue(response.data, ListedBird[].class));
                            result = Response.success(list, parseIgnoreCacheHeaders(response));
                            // Only parsed lists are written to the rare-birds file cache.
                            FileUtil.saveRareToCache(BirdsEyeApplication.getApplication(), response);
                        } else{
                            result = Response.error(new VolleyError(response));
                        }
                    } catch (IOException e) {
                        Log.d(TAG, "Bad response from server for notable:" +url);
                        e.printStackTrace();
                    }
                    return result;
                }
            };

        injectRequestSettings(rareBirdsRequest);

        BirdsEyeApplication.getApplication().addToRequest(rareBirdsRequest, "RAREBIRDS");
    }

    /**
     * Builds a Volley cache entry that keeps the server's Date and ETag but ignores its caching
     * rules, using fixed lifetimes instead. Example: at now = 1,000,000 ms, softTtl = 1,600,000
     * and ttl = 87,400,000.
     */
    public static Cache.Entry parseIgnoreCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        // Stays 0 when the response has no Date header.
        long serverDate = 0;
        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        // The ETag is kept so that a refresh can send it back and get a not-modified reply.
        serverEtag = headers.get("ETag");

        final long cacheHitButRefreshed = 10 * 60 * 1000; // in 10 minutes cache will be hit, but also refreshed on background
        final long cacheExpired = 24 * 60 * 60 * 1000; // in 24 hours this cache entry expires completely
        final long softExpire = now + cacheHitButRefreshed;
        final long ttl = now + cacheExpired;

        Cache.Entry entry = new Cache.Entry();
        // The entry holds the raw body bytes, so a cache hit runs the same parser again on the
        // same bytes.
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = ttl;
        entry.serverDate = serverDate;
        entry.responseHeaders = headers;

        return entry;
    }

    /**
     * Nearby birds around explicit coordinates instead of the saved location; it handles 204 as an
     * empty list and uses the server's own cache headers, with no file cache.
     */
    public static void getNearbyBird(Response.Listener successListener, Response.ErrorListener errorListener, LatLng cordinates, FilterTypes filterType) {
        float latitide = (float)cordinates.latitude;
        float longitude = (float)cordinates.longitude;
        int weeks = BirdsEyeSharedPrefsHelper.getSearchTimeFrameInWeeks(BirdsEyeApplication.getApplication(), filterType);
        // The distance and weeks still come from the saved settings for filterType; only the point
        // comes from the argument.
        int savedDistance =Utility.getSavedDistanceInKM(filterType);

        String url = BIRDEYE_BASE_URL + String.format(BIRDS_NEARBY, Float.toString(latitide), Float.toString(longitude), savedDistance, weeks);
        Log.d(TAG, "getNearby : "+url +" : FilterType = "+filterType.name());
        JsonRequest<List<NearbyBird>> request = new JsonRequest<List<NearbyBird>>(
                Request.Method.GET, url, null, successListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();

                map.put(USER_AGENT_HEADER, buildBirdEyeHeader());
                map.put(BITH_USERID_HEADER, BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication()));
                map.put(BITH_AUTH_TOKEN_HEADER, BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication()));

                return map;
            }

            @Override
            protected Response<List<NearbyBird>> parseNetworkResponse(NetworkResponse response){

                Response<List<NearbyBird>> result = null;
                List<NearbyBird> list = null;
                ObjectMapper mapper = new ObjectMapper();
                // A 200 is parsed; a parse failure leaves result null, since the 204 branch does
                // not apply.
                if(response.statusCode == 200){

                try {

                    NearbyAdditionalBirds nearbyAdditionalBirds = mapper.readValue(response.data, NearbyAdditionalBirds.class);
                    list = nearbyAdditionalBirds.getNearbyBirds();
                    List<AdditionalBirds> ab = nearbyAdditionalBirds.getAdditionalBirds();
                    Log.d(TAG,"Near by additionalbirds "+(ab != null ? ab.size() : 0));
                    // As in the other nearby parser, the count is stored only when positive, so
                    // zero leaves the old value.
                    if(ab != null && ab.size() > 0){
                        BirdsEyeSharedPrefsHelper.setAdditionalNearbyBirdsCount(BirdsEyeApplication.getApplication(), ab.size());
                    }
                    result = Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                }
                // A 204 means no birds nearby and is delivered as an empty list, not an error.
                if(response.statusCode == 204){

                    list = new ArrayList<NearbyBird>();
                    result = Response.success(list, HttpHeaderParser.parseCacheHeaders(response));
                }

                // Null for any other status.
                return result;
            }
        };

        injectRequestSettings(request);

        BirdsEyeApplication.getApplication().addToRequest(request, "BirdSounds");
    }

    /**
     * Registers an in-app purchase with the server: the purchase fields go into the body and the
     * stored identity headers identify the user.
     */
    public static void addUserProduct(Response.Listener successListener, Response.ErrorListener errorListener, Purchase purchase,float price) {
        String url = BirdsEyeNetworkClient.BIRDEYE_BASE_URL + BirdsEyeNetworkClient.ADD_USER_PRODUCT;
        JSONObject object = new JSONObject();
        try {
            object.put("play_order_id", purchase.getOrderId());
            object.put("play_package_name", purchase.getPackageName());
            object.put("play_product_id", purchase.getSku());
            object.put("play_purchase_time", purchase.getPurchaseTime());
            object.put("play_purchase_state", purchase.getPurchaseState());
            // The developer payload is a fixed text and is not taken from the purchase.
            object.put("play_developer_payload", "Add  user Product request");
            object.put("play_purchase_token", purchase.getToken());
            // The float is widened to double before it is stored, so 0.99f is sent as
            // 0.9900000095367432, while the double overload sends 0.99.
            object.put("price",price);

        } catch (Exception e) {
            // If building the body fails, the error is logged locally and on the server, and the
            // request is still sent with the fields put so far.
            Log.e(TAG, "Error while creating json request for subscriptions :" + e);
            logEventToServer("Failed Preparing User Product Headers [" + e + "]");
        }

        BirdsEyeJsonObjectRequest subsReq = new BirdsEyeJsonObjectRequest(Request.Method.POST, url, object, successListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String userId = BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication());
                String authToken = BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication());
                Log.d(TAG, "BITH-UserID = "+userId);
                params.put(USER_AGENT_HEADER, buildBirdEyeHeader());
                params.put(BITH_USERID_HEADER, userId);
                params.put(BITH_AUTH_TOKEN_HEADER, authToken);

                return params;

            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Log.d(TAG, "Response code from parseNetworkResponse ==> "+response.statusCode);
                // A 204 returns null, so no success result is delivered for it.
                if (response != null && response.statusCode == 204) {
                    return null;
                }
                return super.parseNetworkResponse(response);
            }
        };
        BirdsEyeNetworkClient.injectRequestSettings(subsReq);

        BirdsEyeApplication.getApplication().addToRequest(subsReq, "ProductRequest");

    }
    /**
     * Double-price overload, otherwise identical to the float version, including the body fields,
     * headers and 204 handling.
     */
    public static void addUserProduct(Response.Listener successListener, Response.ErrorListener errorListener, Purchase purchase,double price) {
        String url = BirdsEyeNetworkClient.BIRDEYE_BASE_URL + BirdsEyeNetworkClient.ADD_USER_PRODUCT;
        JSONObject object = new JSONObject();
        try {
            object.put("play_order_id", purchase.getOrderId());
            object.put("play_package_name", purchase.getPackageName());
            object.put("play_product_id", purchase.getSku());
            object.put("play_purchase_time", purchase.getPurchaseTime());
            object.put("play_purchase_state", purchase.getPurchaseState());
            object.put("play_developer_payload", "Add  user Product request");
            object.put("play_purchase_token", purchase.getToken());
            // Stored as the double passed in, with no widening from float.
            object.put("price", price);

        } catch (Exception e) {
            Log.e(TAG, "Error while creating json request for subscriptions :" + e);
            logEventToServer("Failed Preparing User Product Headers [" + e + "]");
        }

        BirdsEyeJsonObjectRequest subsReq = new BirdsEyeJsonObjectRequest(Request.Method.POST, url, object, successListener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                String userId = BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication());
                String authToken = BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication());
                Log.d(TAG, "BITH-UserID = "+userId);
                params.put(USER_AGENT_HEADER, buildBirdEyeHeader());
                params.put(BITH_USERID_HEADER, userId);
                params.put(BITH_AUTH_TOKEN_HEADER, authToken);

                return params;

            }

            @Override
            protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                Log.d(TAG, "Response code from parseNetworkResponse ==> "+response.statusCode);
                // Same 204 handling as the float overload: null, with no success delivered.
                if (response != null && response.statusCode == 204) {
                    return null;
                }
                return super.parseNetworkResponse(response);
            }
        };
        BirdsEyeNetworkClient.injectRequestSettings(subsReq);

        BirdsEyeApplication.getApplication().addToRequest(subsReq, "ProductRequest");
    }
    /**
     * Fetches the about-app text; BirdsEyeStringRequest's own parsing produces the string for the
     * listener.
     */
    public static void getInfoAboutApp(Response.Listener successListener, Response.ErrorListener errorListener) {
        String aboutAppUrl = BIRDEYE_BASE_URL + ABOUT_APP;

        BirdsEyeStringRequest aboutRequest = new BirdsEyeStringRequest(Request.Method.GET, aboutAppUrl, successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();

                    map.put(USER_AGENT_HEADER, buildBirdEyeHeader());

                    return map;
                }
        };

        injectRequestSettings(aboutRequest);
        BirdsEyeApplication.getApplication().addToRequest(aboutRequest, "AboutRequest");
    }

    /**
     * Sends a diagnostic message to log/event. A blank message is rejected with
     * IllegalArgumentException before anything is logged or queued.
     */
    public static void logEventToServer(String message) throws IllegalArgumentException{
        String url = BirdsEyeNetworkClient.BIRDEYE_BASE_URL + BirdsEyeNetworkClient.LOG_EVENT;
        if (Utility.isBlank(message)) {
            throw new IllegalArgumentException("Need a message for logEventToServer.");
        }

        // Also records the message in the application's local event log before the network request
        // is built.
        BirdsEyeApplication.getApplication().logEventText("Log Event: ["+message+"]");

        JSONObject object = new JSONObject();
        try {
            object.put("message", message);



            // Both listeners only log, so callers get no feedback on whether the server received
            // the event.
            Response.Listener<JSONObject> successResponse = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.d(TAG, "Log event response = "+response);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.d(TAG, "Log event error = "+error);
                    if(error != null){
                        Log.d(TAG, "Log event error message = "+error.getMessage());
                        Log.d(TAG, "Log event error cause = "+error.getCause());
                    }
                }
            };


            // The identity headers are sent even when no user is signed in, in which case the
            // stored values may be null.
            BirdsEyeJsonObjectRequest logEventReq = new BirdsEyeJsonObjectRequest(Request.Method.POST, url, object, successResponse, errorListener) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    String userId = BirdsEyeSharedPrefsHelper.getBITHUserId(BirdsEyeApplication.getApplication());
                    String authToken = BirdsEyeSharedPrefsHelper.getAuthToken(BirdsEyeApplication.getApplication());
                    Log.d(TAG, "BITH-UserID = "+userId);
                    params.put(USER_AGENT_HEADER, buildBirdEyeHeader());
                    params.put(BITH_USERID_HEADER, userId);
                    params.put(BITH_AUTH_TOKEN_HEADER, authToken);

                    return params;

                }

                @Override
                protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
                    Log.d(TAG, "Response code from API: "+response.statusCode);
                    // A 204 returns null, so no success result reaches the logging listener.
                    if (response != null && response.statusCode == 204) {
                        return null;
                    }
                    return super.parseNetworkResponse(response);
                }
            };
            BirdsEyeNetworkClient.injectRequestSettings(logEventReq);

            BirdsEyeApplication.getApplication().addToRequest(logEventReq, "LogEvent");

        } catch (Exception e) {
            Log.e(TAG, "Error while creating json request for logEventToServer :" + e);
        }

    }

    /**
     * The default timeout is 30000 ms, used by every request here except the 10-minute taxonomy
     * download.
     */
    public static void injectRequestSettings(Request request) {
        injectRequestSettings(request,30000);

    }
    public static void injectRequestSettings(Request request,int milliSecs) {
        // Uses Volley's default retry count and backoff multiplier; after each retry the timeout
        // grows by timeout times the multiplier, and this applies to POSTs too.
        request.setRetryPolicy(new DefaultRetryPolicy(milliSecs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }
    /**
     * Shows exactly one error dialog for a Volley error. With a response present, 401 shows the
     * auth dialog, 204 the empty dialog and any other status the network dialog; without one, a
     * timeout shows the timeout dialog and anything else the server dialog; a null error shows the
     * unknown dialog.
     */
    public static void presentVolleyError(String TAG, Activity activity, VolleyError error) {
        Boolean errorPresented = false;
        Log.d(TAG, "Present Volley Error ["+error+"]");
        // A null error skips every branch and reaches the final "unknown" dialog.
        if(error != null){
            if(error.networkResponse != null){
                int errCode = error.networkResponse.statusCode;
                Log.d(TAG, "Error code"+errCode);
                if(401 == errCode){
                    ErrorUtil.showErrorDialog(activity, R.string.error_auth_title, R.string.error_auth_message, true);
                    errorPresented = true;
                } else if(204 == errCode){
                    ErrorUtil.showErrorDialog(activity, R.string.error_empty_title, R.string.error_empty_message, true);
                    errorPresented = true;
                } else {
                    ErrorUtil.showErrorDialog(activity, R.string.error_network_title, R.string.error_network_message, true);
                    errorPresented = true;
                }
            }
            // Checked only when there is no HTTP response, because any response already chose a
            // dialog above.
            if(!errorPresented && (error instanceof TimeoutError)){
                ErrorUtil.showErrorDialog(activity, R.string.error_timeout_title, R.string.error_timeout_message, true);
                errorPresented = true;
            }
            if(!errorPresented){ // TODO: Split AuthFailure, NoConnection, ParseError, & ServerError
                ErrorUtil.showErrorDialog(activity, R.string.error_server_title, R.string.error_server_message, true);
                errorPresented = true;
            }
        }
        // Only a null error still has nothing shown at this point.
        if(!errorPresented){
            ErrorUtil.showErrorDialog(activity, R.string.error_unknown_title, R.string.error_unknown_message, true);
            errorPresented = true;
        }
    }
}
