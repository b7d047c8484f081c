/*
 * Wraps org.json for parsing: turning a string into a JSONObject, pulling a named array, merging
 * two integer arrays into one sorted id list, and collecting subscription product ids. Parse and
 * lookup failures in the first two helpers are logged and reported as null, so callers must check
 * for null.
 */
package com.veltania.birdseye.helper;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil implements BirdsEyeConstants {

    private static final String TAG = "JSONUtil";

    public static JSONObject jsonStringToJsonObject(String jsonString) {
        JSONObject jsonObject = null;
        // Null or empty input skips parsing and returns null; malformed JSON is logged and also
        // returns null.
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                jsonObject = new JSONObject(jsonString);
            } catch (JSONException exception) {
                Log.d(TAG, "Exception while converting string to json");
            }
        }
        return jsonObject;
    }

    public static JSONArray getJSONArray(String key, JSONObject jsonObj) {
        JSONArray jsonArray = null;
        // An empty key, or a key that is absent or does not hold an array, gives null; a null
        // jsonObj with a non-empty key throws NullPointerException.
        if (!TextUtils.isEmpty(key)) {
            try {
                jsonArray = jsonObj.getJSONArray(key);
            } catch (JSONException exception) {
                Log.d(TAG, "Exception while converting string to json");
            }
        }
        return jsonArray;
    }


    private static String getSearchString(String comName, String sciName, String[] codes) {

        // The set drops repeated words, and its toString yields a bracketed, comma-separated list
        // in hash order, not insertion order. For "Black-capped Chickadee" the words are
        // "black-capped chickadee", "black" and "capped chickadee".
        Set<String> searchWords = new HashSet<String>();

        searchWords.add(comName.toLowerCase());
        String[] comNamesSplitted = comName.split("-");
        for (int i = 0; i < comNamesSplitted.length; i++) {
            searchWords.add(comNamesSplitted[i].toLowerCase());
        }
        searchWords.add(sciName.toLowerCase());
        String[] sciNameSplitted = sciName.split("-");
        for (int i = 0; i < sciNameSplitted.length; i++) {
            searchWords.add(sciNameSplitted[i].toLowerCase());
        }
        for (int i = 0; i < codes.length; i++) {
            searchWords.add(codes[i].toLowerCase());
        }
        return searchWords.toString();
    }

    public static ArrayList<Integer> getTaxonIdsFromJsonResponse(JSONObject jsonobjectresponse) {
        // A missing key gives a null array, which is then skipped.
        JSONArray bithJsonArray = getJSONArray("bith", jsonobjectresponse);
        JSONArray eBirdJsonArray = getJSONArray("ebird", jsonobjectresponse);

        ArrayList<Integer> birdsTaxonIdList = new ArrayList<>();
        if (bithJsonArray != null && bithJsonArray.length() > 0) {
            for (int i = 0; i < bithJsonArray.length(); i++) {
                try {
                    // getInt also accepts numeric strings; any entry that cannot become an int is
                    // dropped silently.
                    int taxonId = bithJsonArray.getInt(i);
                    birdsTaxonIdList.add(taxonId);
                } catch (JSONException exception) {

                }
            }
        }
        if (eBirdJsonArray != null && eBirdJsonArray.length() > 0) {
            for (int i = 0; i < eBirdJsonArray.length(); i++) {
                try {
                    int taxonId = eBirdJsonArray.getInt(i);
                    birdsTaxonIdList.add(taxonId);
                } catch (JSONException exception) {

                }
            }
        }

        // Ids from both arrays are merged and sorted ascending with duplicates kept: bith [5, 2]
        // and ebird [3, 2] give [2, 2, 3, 5].
        Collections.sort(birdsTaxonIdList, new Comparator<Integer>() {
            @Override
            public int compare(Integer object1, Integer object2) {
                return object1.compareTo(object2);
            }
        });
        return birdsTaxonIdList;
    }

    public static Map<String, String> getUsersSubsFromJSONArray(JSONArray usersSubsArr) throws JSONException {
        Map<String, String> usersSubs = new HashMap<>();
        if (usersSubsArr != null && usersSubsArr.length() > 0) {
            for (int i = 0; i < usersSubsArr.length(); i++) {
                // An entry without product_id throws JSONException out of the method; key and
                // value are the same id, so repeated ids collapse to one entry.
                String subsId = usersSubsArr.getJSONObject(i).getString("product_id");
                usersSubs.put(subsId, subsId);
            }
        }
        return usersSubs;
    }


}
