/*
 * Shows the bird species reported around a place as three swipeable tabs. onCreate picks the mode:
 * with intent extras it treats their latitude and longitude as a hotspot and asks the network for
 * that spot's birds; without extras it loads the device's nearby birds from the request cache, a
 * saved file, or the network. Each source hands a list of NearbyBird to
 * ProcessNearbyBirdsAsyncTask, which looks the taxa up in the local database, groups the Bird
 * objects by group id and sorts each group by order. onPostExecute then calls
 * setupFragmentsAndTabs, which builds NearbySectionsPagerAdapter and one action-bar tab per page,
 * with listeners keeping pager and tabs in step. The fields filterType, bundle,
 * browsingLat/browsingLng, mAllGroups and mLifeListTaxonIDs are set during loading and read later
 * by the adapter and the filter screen.
 */
package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.adapters.NearbyExpandableListViewAdapter;
import com.veltania.birdseye.fragments.BrowseNearbyNearbyFragment;
import com.veltania.birdseye.fragments.BrowseNearbyNeedsFragment;
import com.veltania.birdseye.fragments.BrowseNearbyRecentFragment;
import com.veltania.birdseye.helper.AppTracking;
import com.veltania.birdseye.helper.BirdListHelper;
import com.veltania.birdseye.helper.BirdsEyeApplication;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeNetworkClient;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.ErrorUtil;
import com.veltania.birdseye.helper.FileUtil;
import com.veltania.birdseye.helper.NetworkConnUtil;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.AdditionalBirds;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.NearbyAdditionalBirds;
import com.veltania.birdseye.model.NearbyBird;
import com.veltania.birdseye.util.BaseAsyncTask;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Implements ActionBar.TabListener so a tab tap can move the pager, and BirdsEyeConstants so
 * FilterTypes can be used unqualified.
 */
public class BrowseNearbySpeciesActivity extends Activity implements ActionBar.TabListener, BirdsEyeConstants {
    private static final String TAG = "BrowseNearbyBirds";
    /**
     * HOTSPOT when opened with extras, NEARBY otherwise; stays null when location services are
     * off. Read when building the nearby URL and when filling each fragment's arguments.
     */
    private FilterTypes filterType;

    // Members

    private ProgressBar progressBar;
    /**
     * Starts at -2 and becomes 1 only in hotspot mode; startFilterActivity picks the filter type
     * from it and onActivityResult compares the returned request code against it.
     */
    private int filterActivityRequestCode = -2;
    private ActionBar mActionBar;
     private ViewPager mViewPager;
    private NearbySectionsPagerAdapter mNearbySectionsPagerAdapter;
      /**
       * The launching intent's extras; null means nearby mode, non-null means hotspot mode. Cloned
       * for the filter screen and reread in onActivityResult.
       */
      private Bundle bundle;
    /**
     * Group id to group name, loaded from the database on the background thread before
     * onPostExecute builds the adapter that hands it to each fragment.
     */
    private Map<Integer, String> mAllGroups;
    /**
     * Life-list taxon ids from the database; only the Needs fragment receives them.
     */
    private Map<Integer, Integer> mLifeListTaxonIDs;
    /**
     * Stay 0 in nearby mode, yet are still written into every fragment's arguments.
     */
    private double browsingLat = 0;
    private double browsingLng = 0;

    // Lifecycle Methods

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_nearby_birds);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        // May be null, so the title styling below is guarded.
        mActionBar = getActionBar();
        bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getDouble returns 0.0 when the key is absent.
            browsingLat = (bundle.getDouble("latitude"));
            browsingLng = (bundle.getDouble("longitude"));
            Log.d(TAG,"Map browsingLat = " + browsingLat);
            Log.d(TAG,"Map browsingLng = " + browsingLng);

            if (mActionBar != null) {
                // Looks up the platform's own action_bar_title view id by name; getIdentifier
                // gives 0 when there is no such id, findViewById then returns null, hence the null
                // check before restyling.
                int actionBarTitle = Resources.getSystem().getIdentifier("action_bar_title", "id", "android");
                TextView actionBarTitleTextView = (TextView) findViewById(actionBarTitle);
                if (actionBarTitleTextView != null) {
                    actionBarTitleTextView.setTextSize(16.0f);
                     // Smaller text with marquee ellipsis lets a long hotspot title scroll instead
                     // of being cut.
                     actionBarTitleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                   }

                mActionBar.setTitle(bundle.getString("hotspot_location_title"));

             }

            // Marks hotspot mode for startFilterActivity and onActivityResult.
            filterActivityRequestCode = 1;

            filterType = FilterTypes.HOTSPOT;
            loadNearbyBirdsofHotspotLocation(browsingLat, browsingLng);

        } else {

            // With location services off nothing is loaded: only the dialog appears and the
            // progress bar stays visible.
            if (Utility.isLocationEnabled(this)) {

                filterType = BirdsEyeConstants.FilterTypes.NEARBY;
                // Baseline for the network and total timings logged later; it is set only on this
                // path.
                startTime = SystemClock.uptimeMillis();
                getNearbyBirds();
            } else {

                ErrorUtil.showEnableLocationServiceDialog(this);
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

     }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports activity start to the tracking helper; paired with the stop call in onStop.
        AppTracking.flurryOnActivityStart(this);

    }

    @Override
    protected void onStop() {
        super.onStop();
        AppTracking.flurryOnActivityStop(this);
    }

    // Private Methods

    private void setupFragmentsAndTabs(TreeMap<Integer, ArrayList<Bird>> nearbyBirds) {
        // Runs on the main thread from onPostExecute with the grouped map, which is null when
        // processing threw; the map goes to the adapter unchanged.
        final ActionBar actionBar = getActionBar();
        // Action-bar tabs are shown only in tab navigation mode.
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);

         // Create the adapter that will return a fragment for each of the three primary sections
        // of the application.
         mNearbySectionsPagerAdapter = new NearbySectionsPagerAdapter(getFragmentManager(), nearbyBirds);

        // Set up the ViewPager with the sections adapter.
         mViewPager = (ViewPager) findViewById(R.id.pager);
        // Each swipe selects the matching tab, so tabs follow the pager as onTabSelected makes the
        // pager follow the tabs.
        mViewPager.setAdapter(mNearbySectionsPagerAdapter);

        mViewPager
                .setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        actionBar.setSelectedNavigationItem(position);

                        // getItem returns the fragment stored in the adapter's map for that
                        // position, so this reaches the existing instance and closes its search
                        // view rather than creating a new fragment.
                        Fragment fragment = mNearbySectionsPagerAdapter.getItem(position);
                        if (fragment instanceof BrowseNearbyRecentFragment) {
                            ((BrowseNearbyRecentFragment) fragment).closeSearchView();
                        }

                        if (fragment instanceof BrowseNearbyNearbyFragment) {
                            ((BrowseNearbyNearbyFragment) fragment).closeSearchView();
                        }

                        if (fragment instanceof BrowseNearbyNeedsFragment) {
                            ((BrowseNearbyNeedsFragment) fragment).closeSearchView();
                        }
                    }
                });

        // For each of the sections in the app, add a tab to the action bar.
        actionBar.removeAllTabs();
        // removeAllTabs above keeps a second call, such as after a reload from onActivityResult,
        // from doubling the tabs. getPageTitle calls getItem, so this loop creates all three
        // fragments and reads their counts from shared preferences.
        for (int i = 0; i < mNearbySectionsPagerAdapter.getCount(); i++) {
            // Create a tab with text corresponding to the page title defined by
            // the adapter. Also specify this Activity object, which implements
            // the TabListener interface, as the callback (listener) for when
            // this tab is selected.
            actionBar.addTab(actionBar.newTab().setText(mNearbySectionsPagerAdapter.getPageTitle(i).toString())
                    .setTabListener(this));
        }

        // Opens on position 1, the Recent page; adding the first tab selects tab 0, so this moves
        // the pager past that, and onPageSelected then selects tab 1.
        mViewPager.setCurrentItem(1);

        mViewPager.invalidate();
    }

    /**
     * Rewrites only the title of the tab named by tabTypeEnum with the current count from shared
     * preferences; the tab count checks keep it from touching tabs that do not exist yet. Unlike
     * getPageTitle it appends the count even when it is 0; for NEEDSTAB with a stored count of 12,
     * tab 2 reads the needs title followed by " 12".
     */
    public void updateTitles(NearbyExpandableListViewAdapter.TabTypeEnum tabTypeEnum) {
        final ActionBar actionBar = getActionBar();
        int totalTabCount = actionBar.getTabCount();

        if (totalTabCount > 0 && tabTypeEnum == NearbyExpandableListViewAdapter.TabTypeEnum.NEARBYTAB) {
            int totalNearbyBirds = BirdsEyeSharedPrefsHelper.getNearbyNearbyTotalBirds(getApplicationContext());
            actionBar.getTabAt(0).setText(getString(R.string.title_nearby) + " " + totalNearbyBirds);
        }

        if (totalTabCount > 1 && tabTypeEnum == NearbyExpandableListViewAdapter.TabTypeEnum.RECENTTAB) {
            int totalRecentBirds = BirdsEyeSharedPrefsHelper.getNearbyRecentTotalBirds(getApplicationContext());
            actionBar.getTabAt(1).setText(getString(R.string.title_recent) + " " + totalRecentBirds);
        }

        if (totalTabCount > 2 && tabTypeEnum == NearbyExpandableListViewAdapter.TabTypeEnum.NEEDSTAB) {
            int totalNeedsBirds = BirdsEyeSharedPrefsHelper.getNearbyNeedsTotalBirds(getApplicationContext());
            actionBar.getTabAt(2).setText(getString(R.string.title_needs) + " " + totalNeedsBirds);

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated menu supplies the filter item handled below.
        getMenuInflater().inflate(R.menu.menu_browse_nearby_birds, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Filter opens the filter screen, home (the up arrow enabled in setupFragmentsAndTabs)
        // closes this screen, and any other item goes to the superclass, whose answer is returned.
        boolean result = true;
        switch (item.getItemId()) {
              case R.id.filter:
                startFilterActivity(this);
                break;

            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    /**
     * A tab tap moves the pager to the same position.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
    }

    /**
     * Unselecting or reselecting a tab needs no work; the pager position is driven only by
     * onTabSelected.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab,
            FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab,
            FragmentTransaction fragmentTransaction) {
    }

    /**
     * Uptime-clock milliseconds used as the zero point for the logged network and total times.
     */
    private long startTime;

    /**
     * Data sources in order: the request queue's cache entry for this URL, then, when offline, the
     * nearby data saved to file, and otherwise a network request. Any non-empty result goes
     * through ProcessNearbyBirdsAsyncTask, which builds the tabs. A cache entry that does not read
     * is dropped, and the next source is tried.
     */
    private void getNearbyBirds() {
        // The URL depends on filterType and is also the key of the request cache entry read below.
        final String nearbyUrl = BirdsEyeNetworkClient.getNearbyUrl(filterType);
        BirdsEyeApplication.getApplication().logEventText("Get nearby birds: " + nearbyUrl);
        Cache cache = BirdsEyeApplication.getApplication().getRequestQueue().getCache();
        Cache.Entry entry = cache.get(nearbyUrl);
        if (entry != null) {
            try {
                ObjectMapper mapper = new ObjectMapper();

                // entry.data holds the cached response body bytes; Jackson maps them onto the
                // wrapper that carries both the nearby and the additional lists.
                NearbyAdditionalBirds nearbyAdditionalBirds = mapper.readValue(entry.data, NearbyAdditionalBirds.class);
                final List<NearbyBird> nearbyBirds = nearbyAdditionalBirds.getNearbyBirds();
                final List<AdditionalBirds> additionalBirds = nearbyAdditionalBirds.getAdditionalBirds();
                // The additional count is stored only when that list is non-empty, so an earlier
                // stored count otherwise stays.
                if (additionalBirds != null && additionalBirds.size() > 0) {
                    BirdsEyeSharedPrefsHelper.setAdditionalNearbyBirdsCount(BirdsEyeApplication.getApplication(), additionalBirds.size());
                }

                // A readable entry with an empty or missing nearby list ends here, without trying
                // the file or the network.
                if (nearbyBirds != null && nearbyBirds.size() > 0) {
                    Log.d(TAG, "Nearby birds loaded from cache");
                    new ProcessNearbyBirdsAsyncTask().executeTask(nearbyBirds);
                }
            } catch (UnsupportedEncodingException e) {
                // Each handler removes the bad entry before calling getNearbyBirds again, so the
                // second call finds no entry and falls through to the file or network branch;
                // without the remove it would keep rereading the same entry. The Jackson
                // exceptions and UnsupportedEncodingException are all IOException subclasses, so
                // the IOException handler must stay last.
                e.printStackTrace();
                cache.remove(nearbyUrl);
                getNearbyBirds();
            } catch (JsonMappingException e) {
                e.printStackTrace();
                cache.remove(nearbyUrl);
                getNearbyBirds();
            } catch (JsonParseException e) {
                e.printStackTrace();
                cache.remove(nearbyUrl);
                getNearbyBirds();
            } catch (IOException e) {
                e.printStackTrace();
                cache.remove(nearbyUrl);
                getNearbyBirds();
            }
        } else {
            if (!NetworkConnUtil.isConnectedToInternet(this)) {
                // Offline with no request cache: fall back to the last nearby data saved to file.
                Log.d(TAG, "Not cached, and offline.");
               try {
                    // An empty saved list and any exception while reading it both end in the same
                    // connection error dialog.
                    List<NearbyBird> cachedNearbyBirds = FileUtil.readNearbyCache(BirdsEyeApplication.getApplication());
                    if (cachedNearbyBirds != null && cachedNearbyBirds.size() > 0) {
                        Log.d(TAG, "Cached birds size is not null");
                        new ProcessNearbyBirdsAsyncTask().executeTask(cachedNearbyBirds);
                     } else {
                        ErrorUtil.showErrorDialog(this, R.string.error_internet_connect_title, R.string.error_internet_failure_message, true);
                     }

                } catch (Exception ex) {
                    ex.printStackTrace();
                      ErrorUtil.showErrorDialog(this, R.string.error_internet_connect_title, R.string.error_internet_failure_message, true);
                }

            } else {
                // Empty or null responses are ignored, so the progress bar stays up and no tabs
                // are built.
                Response.Listener<List<NearbyBird>> successListener = new Response.Listener<List<NearbyBird>>() {
                    @Override
                    public void onResponse(List<NearbyBird> nearbyBirds) {
                        if (nearbyBirds != null && nearbyBirds.size() > 0) {
                            long nwEndTime = SystemClock.uptimeMillis();
                            // Network time measured from startTime, set in onCreate just before
                            // this call.
                            long diffNwEndTime = nwEndTime - startTime;
                            Log.d(TAG, "NW Time: " + diffNwEndTime);
                            new ProcessNearbyBirdsAsyncTask().executeTask(nearbyBirds);
                        }

                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Failures are shown to the user through the network client's shared error
                        // presenter.
                        BirdsEyeNetworkClient.presentVolleyError(TAG, BrowseNearbySpeciesActivity.this, volleyError);
                    }
                };

                // The request is keyed by filterType, with the literal "nearby" passed as is.
                BirdsEyeNetworkClient.getNearbyBird(successListener, errorListener, filterType, "nearby");
            }
        }
    }


    /**
     * Hotspot loading goes straight to the network with no cache or file fallback. Called from
     * onCreate and again from onActivityResult. Unlike the nearby path, a non-null empty list is
     * still processed, so the tabs are built with no groups.
     */
    private void loadNearbyBirdsofHotspotLocation(double latitude, double longitude) {
        Log.d(TAG, "Latitude Value is" + latitude);
        Log.d(TAG, "Longitude value is" + longitude);

        // Offline shows the error dialog and loads nothing.
        if (!NetworkConnUtil.isConnectedToInternet(this)) {
            ErrorUtil.showErrorDialog(this, R.string.error_internet_connect_title, R.string.error_internet_failure_message, true);
        }
        else {

            Response.Listener<List<NearbyBird>> successListener = new Response.Listener<List<NearbyBird>>() {
                @Override
                public void onResponse(List<NearbyBird> nearbyBirds) {
                    Log.d(TAG, "nearby size = " + (nearbyBirds != null ? nearbyBirds.size() : 0));
                    if (nearbyBirds != null) {

                        new ProcessNearbyBirdsAsyncTask().executeTask(nearbyBirds);
                    }
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    BirdsEyeNetworkClient.presentVolleyError(TAG, BrowseNearbySpeciesActivity.this, volleyError);
                }
            };


            // Uses the overload that takes a location instead of a tag string.
            BirdsEyeNetworkClient.getNearbyBird(successListener, errorListener, new LatLng(latitude, longitude), filterType);
        }

    }

    /**
     * Runs the database lookups off the main thread; each caller passes a single list to
     * executeTask, and onPostExecute builds the tabs from the grouped map.
     */
    private class ProcessNearbyBirdsAsyncTask extends BaseAsyncTask<List<NearbyBird>, Void, TreeMap<Integer, ArrayList<Bird>>> {

        @Override
        protected TreeMap<Integer, ArrayList<Bird>> doInBackground(List<NearbyBird>... birdsListParams) {
            BirdsEyeApplication.getApplication().logEventText("Begin Processing Nearby Birds...");

            TreeMap<Integer, ArrayList<Bird>> nearbyBirds = null;

            // Called with no argument it skips processing and returns null.
            if (birdsListParams.length > 0) {
                try {
                    List<NearbyBird> birdsList = birdsListParams[0];
                    // Collects the taxon ids so the database can be queried once for all of them.
                    List<Integer> nearbyIDs = BirdListHelper.extractIDs(birdsList);
                    SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(BrowseNearbySpeciesActivity.this);
                    // Gives taxon id to Bird; ids with no row are absent from the map and later
                    // skipped.
                    Map<Integer,Bird> nearbyBirdObjects = db.getBirdMapForIDs(nearbyIDs, false);

                    // These fields are written here on the background thread and first read by the
                    // adapter after onPostExecute, which runs on the main thread after this method
                    // returns.
                    mAllGroups = db.getAllGroups();
                    mLifeListTaxonIDs = db.getLifeListTaxonIds();
                    nearbyBirds = getBirdsForAdapter(birdsList, nearbyBirdObjects);
                    Log.d(TAG, "Nearby size map = " + nearbyBirds.size());
                } catch (Exception ex) {
                    BirdsEyeApplication.getApplication().logEventException("Failed to process nearby birds", ex);
                }
            }
            BirdsEyeApplication.getApplication().logEventText("Done Processing Nearby Birds...");
            return nearbyBirds;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(TreeMap<Integer, ArrayList<Bird>> nearbyBirds) {
            super.onPostExecute(nearbyBirds);
            long finalTime = SystemClock.uptimeMillis();
            // Time from startTime to tabs ready.
            long totalExecTime = (finalTime - startTime);
            Log.d(TAG, "TOTAL EXECUTION TIME======>" + totalExecTime);
            // Hides the spinner before building the tabs, on every outcome including a null map.
            progressBar.setVisibility(View.GONE);
             setupFragmentsAndTabs(nearbyBirds);
         }
    }

    /**
     * Groups the reported birds by group id, updating each database Bird with the report's date,
     * year abundance and abundance. TreeMap keeps group ids ascending. Example: taxa 10 (group 3,
     * order 50), 11 (group 1) and 12 (group 3, order 20) give {1: [11], 3: [12, 10]} after
     * sorting. Taxa missing from the database are logged and dropped; a null or empty input gives
     * an empty map.
     */
    private TreeMap<Integer, ArrayList<Bird>> getBirdsForAdapter(List<NearbyBird> nearbyBirds, Map<Integer, Bird> allBirds) {
        TreeMap<Integer, ArrayList<Bird>> allNearbyBirdsMap = new TreeMap<>();
        if (nearbyBirds != null && nearbyBirds.size() > 0) {
            for (int i = 0; i < nearbyBirds.size(); i++) {
                NearbyBird nearbyBird = nearbyBirds.get(i);
                Bird bird = allBirds.get(nearbyBird.getTaxonId());

                if (bird != null) {
                    String dateTime = nearbyBird.getDatetime();
                    if (!TextUtils.isEmpty(dateTime)) {
                        try {
                            // Expects twelve digits from year to minute, read in the default
                            // locale and time zone; an unparsable string is logged and the bird is
                            // kept without a date.
                            Date date = new SimpleDateFormat("yyyyMMddHHmm").parse(dateTime);
                            bird.setDateTime(date);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // Only a non-empty list replaces the Bird's year abundance.
                    List<Integer> yearAbundanceList = nearbyBird.getYearabundance();
                    if (yearAbundanceList != null && yearAbundanceList.size() > 0) {
                        bird.setYearAbundance(yearAbundanceList);
                    }

                    // Abundance is a boxed Integer; null or negative leaves the Bird's own value.
                    if (nearbyBird.getAbundance() != null && nearbyBird.getAbundance() >= 0) {
                        bird.setAbundance(nearbyBird.getAbundance());
                    }

                    int groupId = bird.getGroupid();
                    // The first bird of a group creates that group's list; later ones are
                    // appended.
                    if (allNearbyBirdsMap.get(groupId) == null) {
                        ArrayList<Bird> childsList = new ArrayList<>();
                        childsList.add(bird);
                        allNearbyBirdsMap.put(groupId, childsList);
                    } else {
                        allNearbyBirdsMap.get(groupId).add(bird);
                    }
                } else {
                    BirdsEyeApplication.getApplication().logEventText("Missing bird for: " + nearbyBird.getTaxonId());
                }
            }
        }

        // Sorting after grouping orders birds within each group, not the groups themselves.
        sortNearbyChildBirdsByOrder(allNearbyBirdsMap);
        return allNearbyBirdsMap;
    }


    /**
     * Serves the three pages and caches each fragment by position in its own map, so getItem
     * returns the same instance on every later call. getPageTitle calls getItem too, which is why
     * building the tab titles creates all three fragments.
     */
    public class NearbySectionsPagerAdapter extends FragmentPagerAdapter {
        Map<Integer, Fragment> fragments = new HashMap<>();
        TreeMap<Integer, ArrayList<Bird>> nearbyBirds;

        public NearbySectionsPagerAdapter(FragmentManager fm, TreeMap<Integer, ArrayList<Bird>> birds) {
            super(fm);
            this.nearbyBirds = birds;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            if (fragments.get(position) != null) {
                fragment = fragments.get(position);
            } else {
                Bundle bundle = new Bundle();
                // Every fragment receives the same grouped map and location values in its
                // arguments.
                bundle.putSerializable("nearby_birds", nearbyBirds);
               // Both branches put the same latitude and longitude; only the filter_type string
               // differs.
               if (filterType == FilterTypes.HOTSPOT) {
                    bundle.putString("filter_type", FilterTypes.HOTSPOT.name());
                    bundle.putDouble("latitude", browsingLat);
                    bundle.putDouble("longitude", browsingLng);
                } else {
                    bundle.putString("filter_type", FilterTypes.NEARBY.name());
                    bundle.putDouble("latitude", browsingLat);
                    bundle.putDouble("longitude", browsingLng);
                }
                // Position 0 is Nearby, 1 Recent, 2 Needs; only Needs also receives the life-list
                // ids. Any other position returns null and caches nothing.
                switch (position) {
                    case 0:
                        fragment = new BrowseNearbyNearbyFragment();
                        fragment.setArguments(bundle);
                        ((BrowseNearbyNearbyFragment) fragment).setAllGroups(mAllGroups);

                        fragments.put(position, fragment);
                        break;
                    case 1:
                        fragment = new BrowseNearbyRecentFragment();
                        fragment.setArguments(bundle);
                        ((BrowseNearbyRecentFragment) fragment).setAllGroups(mAllGroups);


                        fragments.put(position, fragment);
                        break;
                    case 2:
                        fragment = new BrowseNearbyNeedsFragment();
                        fragment.setArguments(bundle);
                        ((BrowseNearbyNeedsFragment) fragment).setAllGroups(mAllGroups);
                        ((BrowseNearbyNeedsFragment) fragment).setLifeListTaxonsIDs(mLifeListTaxonIDs);


                        fragments.put(position, fragment);
                        break;
                }

            }
            return fragment;

        }

        @Override
        public int getCount() {
            // Must match the three cases handled in getItem and getPageTitle.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            String title = null;
            switch (position) {
                case 0:
                    int totalNearbyBirds = BirdsEyeSharedPrefsHelper.getNearbyNearbyTotalBirds(getApplicationContext());
                    // The count is appended only when the page holds the expected fragment type
                    // and the stored count is above 0: a count of 7 gives the nearby title
                    // followed by " 7", while 0 gives the bare title.
                    title = mNearbySectionsPagerAdapter.getItem(position) instanceof BrowseNearbyNearbyFragment && totalNearbyBirds > 0 ? getString(R.string.title_nearby) + " " + totalNearbyBirds : getString(R.string.title_nearby);
                    break;
                case 1:
                    int totalRecentBirds = BirdsEyeSharedPrefsHelper.getNearbyRecentTotalBirds(getApplicationContext());
                    title = mNearbySectionsPagerAdapter.getItem(position) instanceof BrowseNearbyRecentFragment && totalRecentBirds > 0 ? getString(R.string.title_recent) + " " + totalRecentBirds : getString(R.string.title_recent);
                    break;
                case 2:
                    int totalNeedsBirds = BirdsEyeSharedPrefsHelper.getNearbyNeedsTotalBirds(getApplicationContext());
                    title = mNearbySectionsPagerAdapter.getItem(position) instanceof BrowseNearbyNeedsFragment && totalNeedsBirds > 0 ? getString(R.string.title_needs) + " " + totalNeedsBirds : getString(R.string.title_needs);
                    break;
            }
            return title;
        }
    }

    /**
     * Sorts each group's list in place by ascending getOrder, leaving the group keys as they are.
     */
    private void sortNearbyChildBirdsByOrder(TreeMap<Integer, ArrayList<Bird>> nearbyBirds) {
        Collection<ArrayList<Bird>> values = nearbyBirds.values();
        for (ArrayList<Bird> birds : values
        ) {
            Collections.sort(birds, new Comparator<Bird>() {
                        public int compare(final Bird lhs, final Bird rhs) {
                              return lhs.getOrder().compareTo(rhs.getOrder());
                        }
                    }
            );
        }
    }

    /**
     * Clones the intent extras so the filter screen gets the hotspot latitude, longitude and title
     * without changing this activity's bundle; the clone is shallow. In nearby mode it starts from
     * an empty bundle. filter_type comes from the request code set in onCreate.
     */
    private void startFilterActivity(Context context) {
        final Intent intent = new Intent(context, FilterActivity.class);
        Bundle extraBundle;

        if (bundle != null) {
            extraBundle = (Bundle) bundle.clone();
         }
        else {
            extraBundle = new Bundle();
        }

        if (filterActivityRequestCode == 1) {
            extraBundle.putString("filter_type", FilterTypes.HOTSPOT.name());

        } else {
            extraBundle.putString("filter_type", FilterTypes.NEARBY.name());
        }
        intent.putExtras(extraBundle);
        startActivity(intent);
    }

    /**
     * Only logs; the new intent's extras are not applied.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(TAG, "new intent called");

    }


    /**
     * On RESULT_OK with the matching request code, reloads the hotspot birds from the original
     * extras' coordinates; the reload goes through the task and setupFragmentsAndTabs again, which
     * replaces the adapter and re-adds the tabs. Nothing happens in nearby mode, where bundle is
     * null.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK)
        {
            if (requestCode == filterActivityRequestCode) {
                Log.d(TAG, "In on Activity Result method");
                if (bundle != null) {
                    Log.d(TAG, "Bundle is not null");
                    double latitude = bundle.getDouble("latitude");
                    double longitude = bundle.getDouble("longitude");
                    loadNearbyBirdsofHotspotLocation(latitude, longitude);
                }

            }

        }
    }


}
