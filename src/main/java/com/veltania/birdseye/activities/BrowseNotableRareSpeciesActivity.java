package com.veltania.birdseye.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.veltania.birdseye.R;
import com.veltania.birdseye.adapters.FeaturedExpandableListViewAdapter;
import com.veltania.birdseye.fragments.BrowseFeaturedAllFragment;
import com.veltania.birdseye.fragments.BrowseFeaturedNeedsFragment;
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
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.ListedBird;
import com.veltania.birdseye.util.BaseAsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Screen of two tabs (All, Needs) listing notable or rare sightings, grouped by family. The
 * "filter_type" extra picks RARE; anything else shows NOTABLE. HomeActivity checks the sign-in,
 * the notable_and_rare permission and location before starting it.
 */
public class BrowseNotableRareSpeciesActivity extends Activity implements ActionBar.TabListener, BirdsEyeConstants {
    private static final String TAG = "BrowseNotableRare";
    private FilterTypes filterType;

    private ProgressBar progressBar;
    private ViewPager mViewPager;
    private FeaturedSectionsPagerAdapter mFeaturedSectionsPagerAdapter;
    private Map<Integer, String> mAllGroups;
    private Map<Integer, Integer> mLifeListTaxonIDs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_notable_rare);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        if (FilterTypes.RARE.name().equals(getIntent().getStringExtra(FILTER_TYPE_KEY))) {
            filterType = FilterTypes.RARE;
        } else {
            filterType = FilterTypes.NOTABLE;
        }
        getActionBar().setTitle(isShowingNotable() ? R.string.title_notable : R.string.title_rare);

        getFeaturedBirds();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppTracking.flurryOnActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppTracking.flurryOnActivityStop(this);
    }

    public boolean isShowingNotable() {
        return filterType == FilterTypes.NOTABLE;
    }

    private void setupFragmentsAndTabs(TreeMap<Integer, ArrayList<ListedBird>> featuredBirds) {
        final ActionBar actionBar = getActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mFeaturedSectionsPagerAdapter = new FeaturedSectionsPagerAdapter(getFragmentManager(), featuredBirds);
        mViewPager = (ViewPager) findViewById(R.id.pager);

        // The tabs come before the adapter: an already laid-out pager builds the fragments inside
        // setAdapter, and they call updateTitles, which needs the tabs.
        actionBar.removeAllTabs();
        for (int i = 0; i < mFeaturedSectionsPagerAdapter.getCount(); i++) {
            actionBar.addTab(actionBar.newTab().setText(mFeaturedSectionsPagerAdapter.getPageTitle(i).toString())
                    .setTabListener(this));
        }
        mViewPager.setAdapter(mFeaturedSectionsPagerAdapter);

        // Keeps the selected tab in step with swipes, and clears the search of the page shown.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                actionBar.setSelectedNavigationItem(position);

                Fragment fragment = mFeaturedSectionsPagerAdapter.getItem(position);
                if (fragment instanceof BrowseFeaturedAllFragment) {
                    ((BrowseFeaturedAllFragment) fragment).closeSearchView();
                }

                if (fragment instanceof BrowseFeaturedNeedsFragment) {
                    ((BrowseFeaturedNeedsFragment) fragment).closeSearchView();
                }
            }
        });
    }

    /**
     * Tab indices are fixed: 0 All, 1 Needs. The fragments store their totals and then call this;
     * calls that arrive before the tabs exist do nothing.
     */
    public void updateTitles(FeaturedExpandableListViewAdapter.TabTypeEnum tabTypeEnum) {
        final ActionBar actionBar = getActionBar();
        int totalTabCount = actionBar.getTabCount();

        if (totalTabCount > 0 && tabTypeEnum == FeaturedExpandableListViewAdapter.TabTypeEnum.ALLTAB) {
            int totalAllBirds = isShowingNotable() ? BirdsEyeSharedPrefsHelper.getNotableAllTotalBirds(getApplicationContext())
                    : BirdsEyeSharedPrefsHelper.getRareAllTotalBirds(getApplicationContext());
            actionBar.getTabAt(0).setText(getString(R.string.all) + " " + totalAllBirds);
        }

        if (totalTabCount > 1 && tabTypeEnum == FeaturedExpandableListViewAdapter.TabTypeEnum.NEEDSTAB) {
            int totalNeedsBirds = isShowingNotable() ? BirdsEyeSharedPrefsHelper.getNotableNeedsTotalBirds(getApplicationContext())
                    : BirdsEyeSharedPrefsHelper.getRareNeedsTotalBirds(getApplicationContext());
            actionBar.getTabAt(1).setText(getString(R.string.title_needs) + " " + totalNeedsBirds);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_browse_notable_rare, menu);
        // The switch item names the list it changes to.
        menu.findItem(R.id.action_switch_featured).setTitle(isShowingNotable()
                ? R.string.notable_rare_menu_show_rare : R.string.notable_rare_menu_show_notable);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.filter:
                startFeaturedActivity(FilterActivity.class, filterType);
                break;

            case R.id.action_switch_featured:
                // Reopens this screen for the other list, as FilterActivity does after a save.
                startFeaturedActivity(BrowseNotableRareSpeciesActivity.class,
                        isShowingNotable() ? FilterTypes.RARE : FilterTypes.NOTABLE);
                finish();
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

    private void startFeaturedActivity(Class activityClass, FilterTypes type) {
        Intent intent = new Intent(this, activityClass);
        intent.putExtra(FILTER_TYPE_KEY, type.name());
        startActivity(intent);
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
    }

    /**
     * Offline, the last notable or rare reply saved to file is shown; otherwise a network request
     * is made. Either list goes through ProcessFeaturedBirdsAsyncTask, which builds the tabs.
     */
    private void getFeaturedBirds() {
        if (!NetworkConnUtil.isConnectedToInternet(this)) {
            try {
                List<ListedBird> cachedBirds = isShowingNotable()
                        ? FileUtil.readNotableCache(BirdsEyeApplication.getApplication())
                        : FileUtil.readRareCache(BirdsEyeApplication.getApplication());
                new ProcessFeaturedBirdsAsyncTask().executeTask(cachedBirds);
            } catch (Exception ex) {
                ex.printStackTrace();
                ErrorUtil.showErrorDialog(this, R.string.error_internet_connect_title, R.string.error_internet_failure_message, true);
            }
        } else {
            Response.Listener<List<ListedBird>> successListener = new Response.Listener<List<ListedBird>>() {
                @Override
                public void onResponse(List<ListedBird> listedBirds) {
                    new ProcessFeaturedBirdsAsyncTask().executeTask(listedBirds);
                }
            };

            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressBar.setVisibility(View.GONE);
                    BirdsEyeNetworkClient.presentVolleyError(TAG, BrowseNotableRareSpeciesActivity.this, volleyError);
                }
            };

            if (isShowingNotable()) {
                BirdsEyeNetworkClient.getNotableBird(successListener, errorListener, filterType, "notable");
            } else {
                BirdsEyeNetworkClient.getRareBird(successListener, errorListener, filterType, "rare");
            }
        }
    }

    /**
     * Runs the database lookups off the main thread and fills mAllGroups and mLifeListTaxonIDs,
     * which getItem hands to the fragments.
     */
    private class ProcessFeaturedBirdsAsyncTask extends BaseAsyncTask<List<ListedBird>, Void, TreeMap<Integer, ArrayList<ListedBird>>> {

        @Override
        protected TreeMap<Integer, ArrayList<ListedBird>> doInBackground(List<ListedBird>... birdsListParams) {
            TreeMap<Integer, ArrayList<ListedBird>> featuredBirds = null;
            try {
                List<ListedBird> birdsList = birdsListParams[0];
                SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(BrowseNotableRareSpeciesActivity.this);
                Map<Integer, Bird> birdObjects = db.getBirdMapForIDs(BirdListHelper.extractIDs(birdsList), false);

                mAllGroups = db.getAllGroups();
                mLifeListTaxonIDs = db.getLifeListTaxonIds();
                featuredBirds = getBirdsForAdapter(birdsList, birdObjects);
                Log.d(TAG, "Featured size map = " + featuredBirds.size());
            } catch (Exception ex) {
                BirdsEyeApplication.getApplication().logEventException("Failed to process featured birds", ex);
            }
            return featuredBirds;
        }

        @Override
        protected void onPostExecute(TreeMap<Integer, ArrayList<ListedBird>> featuredBirds) {
            super.onPostExecute(featuredBirds);
            progressBar.setVisibility(View.GONE);
            setupFragmentsAndTabs(featuredBirds);
        }
    }

    /**
     * Attaches each sighting's Bird and groups the sightings by the bird's group id, each group
     * ordered by getOrder(). Taxon ids missing from the database are logged and dropped.
     */
    private TreeMap<Integer, ArrayList<ListedBird>> getBirdsForAdapter(List<ListedBird> listedBirds, Map<Integer, Bird> allBirds) {
        TreeMap<Integer, ArrayList<ListedBird>> featuredBirdsMap = new TreeMap<>();
        for (ListedBird listedBird : listedBirds) {
            Bird bird = allBirds.get(listedBird.getTaxonId());
            if (bird != null) {
                listedBird.setBird(bird);
                int groupId = bird.getGroupid();
                if (featuredBirdsMap.get(groupId) == null) {
                    featuredBirdsMap.put(groupId, new ArrayList<ListedBird>());
                }
                featuredBirdsMap.get(groupId).add(listedBird);
            } else {
                BirdsEyeApplication.getApplication().logEventText("Missing bird for: " + listedBird.getTaxonId());
            }
        }

        for (ArrayList<ListedBird> birds : featuredBirdsMap.values()) {
            Collections.sort(birds, new Comparator<ListedBird>() {
                public int compare(final ListedBird lhs, final ListedBird rhs) {
                    return lhs.getBird().getOrder().compareTo(rhs.getBird().getOrder());
                }
            });
        }
        return featuredBirdsMap;
    }

    /**
     * Fragments are cached by position. Both receive the same birds map; the Needs fragment builds
     * its list in onCreateView, so its groups and life list are set before it is returned.
     */
    public class FeaturedSectionsPagerAdapter extends FragmentPagerAdapter {
        Map<Integer, Fragment> fragments = new HashMap<>();
        TreeMap<Integer, ArrayList<ListedBird>> featuredBirds;

        public FeaturedSectionsPagerAdapter(FragmentManager fm, TreeMap<Integer, ArrayList<ListedBird>> birds) {
            super(fm);
            this.featuredBirds = birds;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = fragments.get(position);
            if (fragment == null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable(FEATURED_BIRDS, featuredBirds);
                bundle.putString(FILTER_TYPE_KEY, filterType.name());
                bundle.putDouble(LATITUDE, BirdsEyeSharedPrefsHelper.getCurrentLocationLatitude(getApplicationContext()));
                bundle.putDouble(LONGITUDE, BirdsEyeSharedPrefsHelper.getCurrentLocationLongitude(getApplicationContext()));
                if (position == 0) {
                    fragment = new BrowseFeaturedAllFragment();
                    fragment.setArguments(bundle);
                    ((BrowseFeaturedAllFragment) fragment).setAllGroups(mAllGroups);
                } else {
                    fragment = new BrowseFeaturedNeedsFragment();
                    fragment.setArguments(bundle);
                    ((BrowseFeaturedNeedsFragment) fragment).setAllGroups(mAllGroups);
                    ((BrowseFeaturedNeedsFragment) fragment).setLifeListTaxonsIDs(mLifeListTaxonIDs);
                }
                fragments.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.all) : getString(R.string.title_needs);
        }
    }
}
