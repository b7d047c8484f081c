package com.veltania.birdseye.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Date;

/**
 * Helper class to maintain shared pref records
 */
public class BirdsEyeSharedPrefsHelper implements BirdsEyeSharedPrefConstants,
		BirdsEyeConstants {
	/**
	 * Seeds the search defaults for each filter type once, then separately makes sure the smart
	 * search defaults exist. Every key in this class lives in the one private preferences file
	 * "default_sp_key". Every write uses commit(), which writes to disk synchronously before
	 * returning.
	 */
	public static void firstTimeLaunchInits(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		boolean isFirstTimeLaunch = sp.getBoolean("first_time_app_launch",
				true);

		// The flag defaults to true when missing, so a fresh store takes this branch.
		// getFirstTimeLaunchKey uses the same default, and the two must stay in step.
		if (isFirstTimeLaunch) {
			// The puts below are held in this editor and reach readers only when commit() runs.
			SharedPreferences.Editor editor = sp.edit();
			// Set up default filters
			editor.putInt(typedKey("search_distance", FilterTypes.NEARBY),
					NEARBY_DEFAULT_DIS_VALUE);
			editor.putInt(typedKey("dis_type_key", FilterTypes.NEARBY),
					DistanceType.MILES.getVal());
			editor.putInt(
					typedKey("search_time_weeks", FilterTypes.NEARBY),
					NEARBY_DEFAULT_TIME_WEEKS_VAL);

			// Hotspot is the only filter seeded with distance 0. getSearchDistance falls back to
			// 25 only when the key is absent, so after this write a hotspot read returns 0, not
			// 25.
			editor.putInt(typedKey("search_distance", FilterTypes.HOTSPOT),
					HOTSPOT_DEFAULT_DIS_VALUE);
			editor.putInt(typedKey("dis_type_key", FilterTypes.HOTSPOT),
					DistanceType.MILES.getVal());
			editor.putInt(
					typedKey("search_time_weeks", FilterTypes.HOTSPOT),
					HOTSPOT_DEFAULT_TIME_WEEKS_VAL);

			editor.putInt(typedKey("search_distance", FilterTypes.NOTABLE),
					NOTABLE_DEFAULT_DIS_VALUE);
			editor.putInt(typedKey("dis_type_key", FilterTypes.NOTABLE),
					DistanceType.MILES.getVal());
			editor.putInt(
					typedKey("search_time_weeks", FilterTypes.NOTABLE),
					NOTABLE_DEFAULT_TIME_WEEKS_VAL);

			editor.putInt(typedKey("search_distance", FilterTypes.RARE),
					RARE_DEFAULT_DIS_VALUE);
			editor.putInt(typedKey("dis_type_key", FilterTypes.RARE),
					DistanceType.MILES.getVal());
			editor.putInt(typedKey("search_time_weeks", FilterTypes.RARE),
					RARE_DEFAULT_TIME_WEEKS_VAL);

			editor.putInt(
					typedKey("search_distance", FilterTypes.SMARTSEARCH),
					SMARTSEARCH_DEFAULT_DIS_VALUE);
			editor.putInt(
					typedKey("dis_type_key", FilterTypes.SMARTSEARCH),
					DistanceType.MILES.getVal());
			editor.putInt(
					typedKey("search_time_weeks", FilterTypes.SMARTSEARCH),
					SMARTSEARCH_DEFAULT_TIME_WEEKS_VAL);

			// The value written is !isFirstTimeLaunch, which is always false inside this branch.
			// It goes into the same commit as the defaults, so the flag and the defaults are saved
			// together.
			editor.putBoolean("first_time_app_launch", !isFirstTimeLaunch);
			editor.commit();
		}

		// Make sure the smart search filter defaults exist
		boolean hasPlumages = sp.contains(typedKey("search_distance",
				FilterTypes.SMARTSEARCH));
		// This runs after the first-launch commit, so on a fresh store the key already exists and
		// the block is skipped. It writes only when the first-launch flag is already false but the
		// smart search distance key is missing. Only the distance key is tested, so a store that
		// has it but lacks the other two smart search keys is left unchanged.
		if (!hasPlumages) {
			SharedPreferences.Editor editor = sp.edit();
			// Set up default filters
			editor.putInt(
					typedKey("search_distance", FilterTypes.SMARTSEARCH),
					SMARTSEARCH_DEFAULT_DIS_VALUE);
			editor.putInt(
					typedKey("dis_type_key", FilterTypes.SMARTSEARCH),
					DistanceType.MILES.getVal());
			editor.putInt(
					typedKey("search_time_weeks", FilterTypes.SMARTSEARCH),
					SMARTSEARCH_DEFAULT_TIME_WEEKS_VAL);
			editor.commit();
		}
	}

	public static void setUsersProductsUpdatedDateTime(String dateTime) {
		Context context = BirdsEyeApplication.getApplication();
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("key_users_products_text_datetime", dateTime);
		edit.commit();
	}

	public static String getUsersProductsUpdatedDateTime() {
		Context context = BirdsEyeApplication.getApplication();
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);

		// When nothing is stored, the current date time is returned but not saved. Each call made
		// before the first set can therefore return a different value.
		return sp.getString("key_users_products_text_datetime",
				Utility.getCurrentDateTime());
	}

	public static void setWorldBirdsUpdatedDateTime(Date dateTime) {
		Context context = BirdsEyeApplication.getApplication();
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		// dateTime must not be null, since getTime() on null throws NullPointerException.
		edit.putLong("world_birds_datetime", dateTime.getTime());
		edit.commit();
	}

	public static Date getWorldBirdsUpdatedDateTime() {
		Context context = BirdsEyeApplication.getApplication();
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);

		long time = sp.getLong("world_birds_datetime", 0);
		// Zero doubles as "never set". A missing key reads as 0 and gives null, and a Date exactly
		// at the epoch would also come back as null.
		return 0 == time ? null : new Date(time);
	}

	/**
	 * Returns true if it's the first time app is launched
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getFirstTimeLaunchKey(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// The default of true must match the one in firstTimeLaunchInits, or the two would
		// disagree about a fresh store.
		return sp.getBoolean("first_time_app_launch", true);
	}

	/**
	 * Sets the first time launch flag
	 * 
	 * @param context
	 * @param launchFlag
	 */
	public static void setFirstTimeLaunchKey(Context context, boolean launchFlag) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Setting this back to true makes the next firstTimeLaunchInits call rewrite every filter
		// default, overwriting the user's stored filter values.
		editor.putBoolean("first_time_app_launch", launchFlag);
		editor.commit();
	}

	public static boolean hasLoadedPlumages(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns false until setHasLoadedPlumages stores true.
		return sp.getBoolean("has_plumage_data", false);
	}

	public static void setHasLoadedPlumages(Context context, boolean loadedFlag) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("has_plumage_data", loadedFlag);
		editor.commit();
	}

	/**
	 * Returns one of the DistanceType enum constants
	 * 
	 * @param context
	 * @return
	 */
	public static DistanceType getSearchDistanceType(Context context,
			FilterTypes filterType) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// -1 is what gets passed to DistanceType.getDistanceType when this filter has no stored
		// type. firstTimeLaunchInits stores MILES for all five filters.
		int disTypeVal = sp.getInt(typedKey("dis_type_key", filterType), FAILED_DEFAULT_INT);
		return DistanceType.getDistanceType(disTypeVal);
	}

	/**
	 * Sets distance type
	 * 
	 * @param context
	 * @param distanceType
	 * @param filterType
	 */
	public static void setSearchDistanceType(Context context,
			DistanceType distanceType, FilterTypes filterType) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		// distanceType must not be null, since getVal() is called on it.
		editor.putInt(typedKey("dis_type_key", filterType),
				distanceType.getVal());
		editor.commit();
	}

	/**
	 * get default text
	 * 
	 * @param context
	 * @return
	 */
	public static String getBirdsDefaultText(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns "Not available" until setBirdsDefaultText stores a value, and again after it is
		// set to null.
		return sp.getString("birds_default_text_key", "Not available");
	}

	/**
	 * set default text
	 * 
	 * @param text
	 * @param context
	 */
	public static void setBirdsDefaultText(Context context, String text) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);

		SharedPreferences.Editor editor = sp.edit();
		editor.putString("birds_default_text_key", text);
		editor.commit();
	}

	/**
	 * Returns the stored search distance for the filter type
	 * 
	 * @param context
	 * @return
	 */
	public static int getSearchDistance(Context context, FilterTypes filterType) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// 25 matches the seeded value for every filter except hotspot, which is seeded with 0.
		return sp.getInt(typedKey("search_distance", filterType),
				FAILED_DEFAULT_DIS_VALUE);
	}

    public static Boolean getConfirmedOnly(Context context, FilterTypes filterType) {
        SharedPreferences sp = context.getSharedPreferences(
                "default_sp_key", Context.MODE_PRIVATE);
        // The primitive result is boxed, so the returned Boolean is never null; it defaults to
        // false.
        return sp.getBoolean(typedKey("confirmed_only", filterType),
                false);
    }

    public static void setConfirmedOnly(Context context, Boolean confirmedOnly, FilterTypes filterType) {
        SharedPreferences sp = context.getSharedPreferences(
                "default_sp_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // confirmedOnly is a boxed Boolean. Passing null throws NullPointerException when it is
        // unboxed for putBoolean.
        editor.putBoolean(typedKey("confirmed_only", filterType),
                confirmedOnly);
        editor.commit();
    }

	/**
	 * Prefixes the pref key with the preamble of the filter type
	 * 
	 * @param pref
	 * @param filterType
	 * @return
	 */
	public static String typedKey(String pref, FilterTypes filterType) {
		// Keys are built as "<prefix>_<pref>". For example, typedKey("search_distance",
		// FilterTypes.NEARBY) gives "nb_search_distance". Changing a prefix leaves values stored
		// under the old key unread, and getters fall back to their defaults.
		String prefAdd = null;
		if (filterType == FilterTypes.NOTABLE) {
			prefAdd = "nt";
		} else if (filterType == FilterTypes.RARE) {
			prefAdd = "rr";
		} else if (filterType == FilterTypes.HOTSPOT) {
			prefAdd = "hs";
		} else if (filterType == FilterTypes.NEARBY) {
			prefAdd = "nb";
		} else if (filterType == FilterTypes.SMARTSEARCH) {
			prefAdd = "ss";
		} else {
			// A null filterType ends up here, since every branch compares by identity. So does any
			// FilterTypes constant not listed above. A new filter type needs a prefix here before
			// any typed getter or setter can be used with it.
			throw new IllegalArgumentException("Unknown Filter Type: ["
					+ filterType + "]");
		}

		StringBuffer typedKey = new StringBuffer();
		typedKey.append(prefAdd);
		typedKey.append("_");
		typedKey.append(pref);
		return typedKey.toString();
	}

	/**
	 * Stores the search distance for the filter type
	 * 
	 * @param context
	 * @param distanceToStore
	 */
	public static void setSearchDistance(Context context, int distanceToStore,
			FilterTypes filterType) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(typedKey("search_distance", filterType),
				distanceToStore);
		editor.commit();
	}

	/**
	 * Returns search timeframe in weeks
	 * 
	 * @param context
	 * @return
	 */
	public static int getSearchTimeFrameInWeeks(Context context,
			FilterTypes filterType) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// 4 matches the value seeded for every filter by firstTimeLaunchInits.
		return sp.getInt(typedKey("search_time_weeks", filterType),
				FAILED_DEFAULT_TIME_WEEKS_VAL);
	}

	/**
	 * Sets current search timeframe in weeks
	 * 
	 * @param searchTimeFrameInWeeks
	 * @param context
	 */
	public static void setSearchTimeFrameInWeeks(Context context,
			int searchTimeFrameInWeeks, FilterTypes filterType) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(typedKey("search_time_weeks", filterType),
				searchTimeFrameInWeeks);
		editor.commit();
	}

	/**
	 * Returns the current location latitude
	 * 
	 * @param context
	 * @return
	 */
	public static float getCurrentLocationLatitude(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns -1 when no latitude has been stored.
		return sp.getFloat("current_location_latitude", FAILED_DEFAULT_FLT);
	}

	/**
	 * Sets latitude of the user's current location
	 * 
	 * @param latitude
	 * @param context
	 */
	public static void setCurrentLocationLatitude(Context context,
			float latitude) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat("current_location_latitude", latitude);
		editor.commit();
	}

	/**
	 * Returns the current location longitude
	 * 
	 * @param context
	 * @return
	 */
	public static float getCurrentLocationLongitude(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns -1 when no longitude has been stored.
		return sp.getFloat("current_location_longitude", FAILED_DEFAULT_FLT);
	}

	/**
	 * Sets longitude of the user's current location
	 * 
	 * @param logitude
	 * @param context
	 */
	public static void setCurrentLocationLongitude(Context context,
			float logitude) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putFloat("current_location_longitude", logitude);
		editor.commit();
	}

	/**
	 * Returns the auth token of the user from shared preference
	 * 
	 * @param context
	 * @return
	 */
	public static String getAuthToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns null when no token is stored.
		return sp.getString("user_auth_token", null);
	}

	/**
	 * Sets the auth token of the user
	 * 
	 * @param context
	 * @param userSessionKey
	 */
	public static void setAuthToken(Context context, String userSessionKey) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// On Android, putString with null removes the key, so setAuthToken(context, null) makes
		// getAuthToken return null again.
		editor.putString("user_auth_token", userSessionKey);
		editor.commit();
	}

	/**
	 * Returns the user id of the user from shared preference
	 * 
	 * @param context
	 * @return
	 */
	public static String getBITHUserId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns null until setBITHUserId stores a value.
		return sp.getString("user_id", null);
	}

	/**
	 * Sets the user id of the user
	 * 
	 * @param context
	 * @param userId
	 */
	public static void setBITHUserId(Context context, String userId) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("user_id", userId);
		editor.commit();
	}

	/**
	 * Returns the user name (e-mail address) of the user from shared
	 * preference
	 * 
	 * @param context
	 * @return
	 */
	public static String getBITHUserName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns null until setBITHUserName stores a value.
		return sp.getString("user_email_address", null);
	}

	/*
	 * Set and reset eBird and BITH user name prefs
	 */

	/**
	 * Sets the user name (e-mail address) of the user
	 * 
	 * @param context
	 * @param user_email
	 */
	public static void setBITHUserName(Context context, String user_email) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("user_email_address", user_email);
		editor.commit();
	}

	/**
	 * Returns the eBird user name of the user from shared preference
	 * 
	 * @param context
	 * @return
	 */
	public static String getEbirdUserName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns null until setEbirdUserName stores a value.
		return sp.getString("ebird_username", null);
	}

	/**
	 * Sets the eBird user name
	 * 
	 * @param context
	 * @param userName
	 */
	public static void setEbirdUserName(Context context, String userName) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("ebird_username", userName);
		editor.commit();
	}

	/**
	 * Returns the eBird password of the user from shared preference
	 * 
	 * @param context
	 * @return
	 */
	public static String getEBirdPassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns null until setEbirdPassword stores a value.
		return sp.getString("ebird_password", null);
	}

	/**
	 * Sets the eBird password
	 * 
	 * @param context
	 * @param userName
	 */
	public static void setEbirdPassword(Context context, String userName) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The second argument is stored under the password key, whatever its parameter name.
		editor.putString("ebird_password", userName);
		editor.commit();
	}

	/*
	 * Region Hierarchy session storage
	 */
	/**
	 * Returns region name stored in shared preference
	 * 
	 * @param context
	 * @return
	 */
	public static String getRegion(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// "world" here and "World" in getRegionName use separate keys, and setting one does not
		// update the other.
		return sp.getString("region", "world");
	}

	/**
	 * Stores region name
	 * 
	 * @param context
	 * @param region
	 */
	public static void setRegion(Context context, String region) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Passing null removes the key, after which getRegion returns "world" again.
		editor.putString("region", region);
		editor.commit();
	}

	/*
	 * Lifelist table and other session information shared pref records.
	 */

	/**
	 * Returns stored regions lifelist table's status
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getLifeListTableStatus(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns false until setLifeListTableStatus stores true.
		return sp.getBoolean("life_table_status_key", false);
	}

	/**
	 * Stores region's lifelist table's status(true - exists)
	 * 
	 * @param context
	 * @param flag
	 */
	public static void setLifeListTableStatus(Context context, boolean flag) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("life_table_status_key", flag);
		editor.commit();
	}

	/*
	 * Nearby Tab
	 */
	/**
	 * Returns Total Bird Count in Nearby Tab(Nearby Region List - First Option)
	 * 
	 * @param context
	 * @return
	 */
	public static int getNearbyNearbyTotalBirds(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// This key is the one written by setNearbyTotalBirds.
		return sp.getInt("total_nearby_nearby_birds", 0);
	}

	/**
	 * Set Total Bird Count in Nearby Region Tab (Nearby Bird List)
	 * 
	 * @param context
	 * @param nearbyBirdsTotal
	 */
	public static void setNearbyTotalBirds(Context context, int nearbyBirdsTotal) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Writes the key read by getNearbyNearbyTotalBirds.
		editor.putInt("total_nearby_nearby_birds", nearbyBirdsTotal);
		editor.commit();
	}

	/**
	 * Returns Total Recent Count in Nearby Tab
	 * 
	 * @param context
	 * @return
	 */
	public static int getNearbyRecentTotalBirds(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		return sp.getInt("total_nearby_recent_birds", 0);
	}

	/**
	 * Set Total Recent Count in Nearby Tab
	 * 
	 * @param context
	 * @param recentBirdsTotal
	 */
	public static void setNearbyRecentTotalBirds(Context context,
			int recentBirdsTotal) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("total_nearby_recent_birds", recentBirdsTotal);
		editor.commit();
	}

	/**
	 * Returns Total Needs Count in Nearby Tab
	 * 
	 * @param context
	 * @return
	 */
	public static int getNearbyNeedsTotalBirds(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		return sp.getInt("total_nearby_needs_birds", 0);
	}

	/**
	 * Set Total Needs Count in Nearby Tab
	 * 
	 * @param context
	 * @param needsBirdsTotal
	 */
	public static void setNearbyNeedsTotalBirds(Context context,
			int needsBirdsTotal) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("total_nearby_needs_birds", needsBirdsTotal);
		editor.commit();
	}

	/*
	 * Notable Tab - Sessions
	 */
	/**
	 * Returns Total Bird Count in Notable Tab(Notable Region List - First
	 * Option)
	 * 
	 * @param context
	 * @return
	 */
	public static int getNotableAllTotalBirds(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		return sp.getInt("total_notable_all_birds", 0);
	}

	/**
	 * Set Total Bird Count in Notable Region Tab (Notable Bird List)
	 * 
	 * @param context
	 * @param recentBirdsTotal
	 */
	public static void setNotableAllTotalBirds(Context context,
			int recentBirdsTotal) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("total_notable_all_birds", recentBirdsTotal);
		editor.commit();
	}

	/**
	 * Returns Total Needs Count in Notable Tab(Notable Region List - First
	 * Option)
	 * 
	 * @param context
	 * @return
	 */
	public static int getNotableNeedsTotalBirds(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		return sp.getInt("total_notable_needs_birds", 0);
	}

	/**
	 * Set Total Needs Count in Notable Region Tab (Notable Bird List)
	 * 
	 * @param context
	 * @param needsBirdsTotal
	 */
	public static void setNotableNeedsTotalBirds(Context context,
			int needsBirdsTotal) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("total_notable_needs_birds", needsBirdsTotal);
		editor.commit();
	}

	/*
	 * Rare Tab - Sessions
	 */
	/**
	 * Returns Total Bird Count in Rare Tab(Rare Region List - First Option)
	 * 
	 * @param context
	 * @return
	 */
	public static int getRareAllTotalBirds(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		return sp.getInt("total_rare_all_birds", 0);
	}

	/**
	 * Set Total Bird Count in Rare Region Tab (Rare Bird List)
	 * 
	 * @param context
	 * @param recentBirdsTotal
	 */
	public static void setRareAllTotalBirds(Context context,
			int recentBirdsTotal) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("total_rare_all_birds", recentBirdsTotal);
		editor.commit();
	}

	/**
	 * Returns Total Needs Count in Rare Tab(Rare Region List - First Option)
	 * 
	 * @param context
	 * @return
	 */
	public static int getRareNeedsTotalBirds(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		return sp.getInt("total_rare_needs_birds", 0);
	}

	/**
	 * Set Total Needs Count in Rare Region Tab (Rare Bird List)
	 * 
	 * @param context
	 * @param needsBirdsTotal
	 */
	public static void setRareNeedsTotalBirds(Context context,
			int needsBirdsTotal) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("total_rare_needs_birds", needsBirdsTotal);
		editor.commit();
	}

	/**
	 * Returns the stored region display name
	 * 
	 * @param context
	 * @return
	 */
	public static String getRegionName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns "World" until setRegionName stores a value. This key is independent of the one
		// used by getRegion.
		return sp.getString("region_name", "World");
	}

	/**
	 * Stores the region display name
	 * 
	 * @param context
	 * @param regionName
	 */
	public static void setRegionName(Context context, String regionName) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("region_name", regionName);
		editor.commit();
	}

	/*
	 * Life List Birds Count
	 */

	/**
	 * Returns Total Birds count of the life list
	 * 
	 * @param context
	 * @return
	 */
	public static int getLifeListBirdsCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns 0 until setLifeListBirdsCount stores a value.
		return sp.getInt("lifelist_total_birds", 0);
	}

	/**
	 * Set Total Birds count of the life list
	 * 
	 * @param context
	 * @param lifelistBirdCount
	 */
	public static void setLifeListBirdsCount(Context context,
			int lifelistBirdCount) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("lifelist_total_birds", lifelistBirdCount);
		editor.commit();
	}

	/***
	 * Returns update state of life list table
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getLifeListupdateFlag(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns false until setLifeListupdateFlag stores true.
		return sp.getBoolean("lifelist_update_state", false);
	}

	/***
	 * Update state of life list table's update state
	 * 
	 * @param context
	 * @param statusFalg
	 */
	public static void setLifeListupdateFlag(Context context,
			boolean statusFalg) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("lifelist_update_state", statusFalg);
		editor.commit();
	}

	/***
	 * Stores the status of the birds API call
	 * 
	 * @param context
	 * @param status
	 */
	public static void setBirdsAPICallStatus(Context context,
			StatusEnum status) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The status is stored by ordinal, so reordering or inserting StatusEnum constants changes
		// what already stored values mean.
		editor.putInt("birds_status", status.ordinal());
		editor.commit();
	}

	/***
	 * Returns the status of the birds API call, SUCCESS if unknown
	 * 
	 * @param context
	 * @return
	 */
	public static StatusEnum getBirdsAPICallStatus(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		int ordinal = sp.getInt("birds_status", StatusEnum.SUCCESS.ordinal());
		// An ordinal at or beyond values().length reads as SUCCESS. Only the upper bound is
		// checked; values written through setBirdsAPICallStatus come from ordinal() and are never
		// negative.
		return ordinal < StatusEnum.values().length ? StatusEnum.values()[ordinal]
				: StatusEnum.SUCCESS;
	}

	/***
	 * Stores the status of the products API call
	 * 
	 * @param context
	 * @param status
	 */
	public static void setProductsAPICallStatus(Context context,
			StatusEnum status) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("products_status", status.ordinal());
		editor.commit();
	}

	/***
	 * Returns the status of the products API call, SUCCESS if unknown
	 * 
	 * @param context
	 * @return
	 */
	public static StatusEnum getProductsAPICallStatus(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		int ordinal = sp.getInt("products_status",
				StatusEnum.SUCCESS.ordinal());
		// Same rule as getBirdsAPICallStatus: an out-of-range ordinal reads as SUCCESS.
		return ordinal < StatusEnum.values().length ? StatusEnum.values()[ordinal]
				: StatusEnum.SUCCESS;
	}

	/**
	 * Removes the stored products, birds and region API versions
	 * 
	 * @param context
	 */
	public static void resetVersions(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removing these keys makes the getters fall back to their built-in defaults: "70" for
		// products, "217" for birds and "2" for regions.
		editor.remove("products_version");
		editor.remove("birds_version");
		editor.remove("region_version");

		editor.commit();
	}

	/***
	 * Returns products api version
	 * 
	 * @param context
	 * @return
	 */
	public static String getProductsAPIVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// "70" is returned whenever the key is absent, including right after resetVersions.
		return sp.getString("products_version", "70");
	}

	/***
	 * Returns birds api version
	 * 
	 * @param context
	 * @return
	 */
	public static String getBirdsAPIVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// "217" is returned whenever the key is absent, including right after resetVersions or
		// resetBirdsAPIVersion.
		return sp.getString("birds_version", "217");
	}

	/***
	 * Setter methods
	 * 
	 * @param context
	 * @param version
	 */
	public static void setProductsAPIVersion(Context context, String version) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("products_version", version);
		editor.commit();
	}

	/***
	 * Setter methods
	 * 
	 * @param context
	 * @param version
	 */
	public static void setBirdsAPIVersion(Context context, String version) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("birds_version", version);
		editor.commit();
	}

	/**
	 * Removes the stored birds API version
	 * 
	 * @param context
	 */
	public static void resetBirdsAPIVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Only the birds version is removed. The products and region versions keep their stored
		// values.
		editor.remove("birds_version");

		editor.commit();
	}

	/*
	 * Region API version
	 */
	/***
	 * getter method
	 * 
	 * @param context
	 * @return
	 */
	public static String getRegionsAPIVersion(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// "2" is returned whenever the key is absent, including right after resetVersions.
		return sp.getString("region_version", "2");
	}

	/***
	 * Setter methods
	 * 
	 * @param context
	 * @param version
	 */
	public static void setRegionsAPIVersion(Context context, String version) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("region_version", version);
		editor.commit();
	}

	/**
	 * Returns the newsletter product flag
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getNewsLtrProductFlag(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns true when nothing has been stored.
		return sp.getBoolean("subscription_newsletter_flag", true);
	}

	/***
	 * Sets the newsletter product flag
	 * 
	 * @param context
	 * @param newsLtrFlag
	 */
	public static void setNewsLtrProductFlag(Context context, boolean newsLtrFlag) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("subscription_newsletter_flag", newsLtrFlag);
		editor.commit();
	}

	public static String getAppLanguage(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns "en-US" until setAppLanguage stores a code.
		return sp.getString("app_locale_settings", "en-US");
	}

	/**
	 * @param context
	 * @param langaugeCode
	 */
	public static void setAppLanguage(Context context, String langaugeCode) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("app_locale_settings", langaugeCode);
		editor.commit();
	}

	/**
	 * @param context
	 * @return true if location service is enable else false
	 */
	public static boolean getLocationServiceEnabledStatus(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns true when nothing has been stored, so location counts as enabled until it is
		// explicitly set to false.
		return sharedPreferences.getBoolean("location_enabled_status", true);
	}

	/**
	 * Stores whether the location service is enabled
	 * 
	 * @param context
	 * @param status
	 */
	public static void setLocationServiceEnabledStatus(Context context,
			boolean status) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("location_enabled_status", status);
		editor.commit();
	}

	/**
	 * @param context
	 * @return Returns the stored height of the device screen
	 */
	public static int getScreenHeight(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns 640 until setScreenHeight stores a value.
		return sharedPreferences.getInt("screen_height", 640);
	}

	/**
	 * @param screenHeight
	 *            Sets the height of device screen
	 * @param context
	 */
	public static void setScreenHeight(int screenHeight, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("screen_height", screenHeight);
		editor.commit();
	}

	/**
	 * @param context
	 * @return Returns the stored width of the device screen
	 */
	public static int getScreenWidth(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns 960 until setScreenWidth stores a value.
		return sharedPreferences.getInt("screen_width", 960);
	}

	/**
	 * @param screenWidth
	 *            Sets the width of device screen
	 * @param context
	 */
	public static void setScreenWidth(int screenWidth, Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("screen_width", screenWidth);
		editor.commit();
	}

	/**
	 * Stores user's product information, ignoring empty values
	 * 
	 * @param context
	 * @param strSubsJson
	 */
	public static void setUsersSubs(Context context, String strSubsJson) {
		// Null or empty input is ignored and any earlier value stays in place, so this method
		// cannot clear the stored subscriptions.
		if (!TextUtils.isEmpty(strSubsJson)) {

			SharedPreferences sp = context.getSharedPreferences(
					"default_sp_key", Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			editor.putString("USERS_SUBS", strSubsJson);
			editor.commit();
		}
	}

	/**
	 * Returns the user information(all subscriptions details) from shared
	 * pref. If no data returns null.
	 * 
	 * @param context
	 * @return
	 */
	public static String getUsersProducts(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns null until setUsersSubs has stored a non-empty value.
		return sp.getString("USERS_SUBS", null);
	}

	/*
	 * Region Hierarchy session storage
	 */

	/**
	 * @param context
	 * @return
	 *         Returns the stored country information.
	 */
	public static String getCountry(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns null until setCountry stores a value. Passing null to setCountry removes the key
		// again.
		return sp.getString("country", null);
	}

	/**
	 * Stores country information
	 * 
	 * @param context
	 * @param country
	 */
	public static void setCountry(Context context, String country) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("country", country);
		editor.commit();
	}

	/**
	 * @param context
	 * @return
	 * 
	 *         Returns the stored state information.
	 */
	public static String getState(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns null until setState stores a value. Passing null to setState removes the key
		// again.
		return sp.getString("state", null);
	}

	/**
	 * Stores state information
	 * 
	 * @param context
	 * @param country
	 */
	public static void setState(Context context, String country) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("state", country);
		editor.commit();
	}

	/**
	 * @param context
	 * @return Returns stored county
	 */
	public static String getCountyName(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns null until setCountyName stores a value.
		return sharedPreferences.getString("county", null);
	}

	/**
	 * Stores the user choice of county
	 * 
	 * @param context
	 * @param countyName
	 */
	public static void setCountyName(Context context, String countyName) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("county", countyName);
		editor.commit();
	}

	/*
	 * Life List current Timeframe
	 */
	/***
	 * @param context
	 * @return Returns the current selected time frame of Life List
	 */
	public static String getLifeListTimeFrame(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns "life" until setLifeListTimeFrame stores a value.
		return sharedPreferences.getString("lifelist_timeframe",
				"life");
	}

	/**
	 * Sets the current time frame of Life List
	 * 
	 * @param context
	 * @param timeframe
	 */
	public static void setLifeListTimeFrame(Context context, String timeframe) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("lifelist_timeframe", timeframe);
		editor.commit();
	}

	/*
	 * Region table and its status
	 */
	/**
	 * Returns table status for generic region table
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getRegionDatabaseTableStatus(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns false until setRegionDatabaseTableStatus stores true.
		return sp.getBoolean("region_db_status", false);
	}

	/**
	 * Stores generic region's table's status true means table already created.
	 * 
	 * @param context
	 * @param statusFlag
	 */
	public static void setRegionDatabaseTableStatus(Context context,
			boolean statusFlag) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("region_db_status", statusFlag);
		editor.commit();
	}

	/**
	 * Returns the stored additional nearby bird count
	 * 
	 * @param context
	 * @return
	 */
	public static int getAdditionalNearbyBirdsCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns 0 until setAdditionalNearbyBirdsCount stores a value.
		return sp.getInt("additional_birds", 0);
	}

	/**
	 * Stores additional nearby bird count
	 * 
	 * @param context
	 * @param birdsCount
	 */
	public static void setAdditionalNearbyBirdsCount(Context context,
			int birdsCount) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("additional_birds", birdsCount);
		editor.commit();
	}

	/**
	 * Stores last opened fragment information in detail's screen
	 * 
	 * @param context
	 * @param map
	 */
	public static void setLastOpenedFargmentInDetailScreen(Context context,
			String map) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("last_opened_fragment", map);
		editor.commit();
	}

	/**
	 * @param context
	 * @return Returns last opened fragment information in detail's screen
	 */
	public static String getLastOpenedFargmentInDetailScreen(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				"default_sp_key", Context.MODE_PRIVATE);
		// Returns "detail_fragment" until setLastOpenedFargmentInDetailScreen stores a value.
		return sp.getString("last_opened_fragment",
				"detail_fragment");
	}
}
