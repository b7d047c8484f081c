/*
 * Shows, per chapter, the part of the nearby birds that
 * Utility.filterOutAbundanceAndLifeListTaxonIdsFrom returns for the life-list taxon ids, in an
 * expandable list with every group open. The full bird map arrives in the arguments under
 * "nearby_birds", keyed by chapter order id, and mAllGroups names each group. The lifecycle order
 * matters. onCreate loads groups and life list if none were handed in and picks filterType.
 * onCreateView then builds views, lists and adapter, and onActivityCreated reads the coordinates
 * sent along when a bird is opened in BirdDetailsActivity. The list total is stored in
 * preferences, and the host activity is asked to refresh its tab titles.
 */
package com.veltania.birdseye.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.activities.BirdDetailsActivity;
import com.veltania.birdseye.activities.BirdsGuideStoreActivity;
import com.veltania.birdseye.activities.BrowseNearbySpeciesActivity;
import com.veltania.birdseye.adapters.NearbyExpandableListViewAdapter;
import com.veltania.birdseye.helper.AppVariantHelper;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.DistanceType;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.Bird;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This fragment shows the list of all the needs Birds from search result
 * that is passed as an argument to this fragment.
 * @see com.veltania.birdseye.activities.BrowseNearbySpeciesActivity
 * @see com.veltania.birdseye.fragments.BrowseNearbyNearbyFragment
 *
 */
public class BrowseNearbyNeedsFragment extends Fragment implements BirdsEyeConstants, View.OnClickListener{

    private static final String TAG = BrowseNearbyNeedsFragment.class.getSimpleName();
    private NearbyExpandableListViewAdapter expandableListAdapter;
    private ExpandableListView expandableListView;
    private TextView emptyTextView;
    private List<String> listDataHeader;
    private Map<String, List<Bird>> listDataChild;
    // chapter group order ids and names
    private Map<Integer, String> mAllGroups;
    /**
     * Taxon ids passed to the Utility filter. They are set through setLifeListTaxonsIDs, or read
     * in onCreate only when mAllGroups was also unset.
     */
    private Map<Integer, Integer> mLifeListTaxonsIDs;
    private TextView tvNeedsBottomScreenMsg;
    private TextView additionalBirdCountText;
    private ImageView cancelIcon;
    private LinearLayout additionalBirdCountLayout;
    /**
     * Set only when the host is a BrowseNearbySpeciesActivity; while null, the title refresh is
     * skipped.
     */
    private BrowseNearbySpeciesActivity browseNearbySpeciesActivity;
    private SearchView searchView;
    /**
     * Set in onCreate, which runs before onCreateView, so updateSightingMessageString can rely on
     * it.
     */
    private FilterTypes filterType;
    /**
     * Stays 0.0 until onActivityCreated; the child click listener reads these fields when tapped.
     */
    private double browsingLat = 0.0;
    private double browsingLng = 0.0;

    public BrowseNearbyNeedsFragment() {
    }

    public void setAllGroups(Map<Integer, String> allGroupsReceived) {
        mAllGroups = allGroupsReceived;
    }

    /**
     * Affects the list only if called before onCreateView, since the filter runs once while the
     * view is built.
     */
    public void setLifeListTaxonsIDs(Map<Integer, Integer> lifeListTaxonsIDsRecived) {
        mLifeListTaxonsIDs = lifeListTaxonsIDsRecived;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BrowseNearbySpeciesActivity) {
            browseNearbySpeciesActivity = (BrowseNearbySpeciesActivity) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A missing key gives 0.0. This runs after the listeners are set, and they read the fields
        // at click time.
        browsingLat = getArguments().getDouble("latitude");
        browsingLng = getArguments().getDouble("longitude");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the search box is added.
        setHasOptionsMenu(true);
        // A fragment the system restores was never handed its groups and life list, so they are
        // read again.
        if (mAllGroups == null) {
            // Both maps come from one database handler, so a restored fragment gets groups and
            // life list together.
            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(getActivity());
            mAllGroups = db.getAllGroups();
            mLifeListTaxonsIDs = db.getLifeListTaxonIds();
        }

        String filtertype = getArguments().getString("filter_type");
        // "filter_type" matches HOTSPOT ignoring case; a missing, empty or other value means
        // NEARBY.
        if(!TextUtils.isEmpty(filtertype) && filtertype.equalsIgnoreCase(FilterTypes.HOTSPOT.name())) {
            filterType = FilterTypes.HOTSPOT;
        } else {
            filterType = FilterTypes.NEARBY;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browse_nearby_needs_birds, container, false);
        // The whole list is built here, so it reflects the arguments and maps present when the
        // view is created.
        initExpandableListView(rootView);
        return rootView;
    }

    /**
     * Set the Adapter for expandable list view
     */
    private void initExpandableListView(View rootView) {
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.exp_lv_nearby_needs);
        tvNeedsBottomScreenMsg = (TextView) rootView.findViewById(R.id.tv_bottom_msg);
        additionalBirdCountText = (TextView) rootView.findViewById(R.id.text_additional);
        cancelIcon = (ImageView) rootView.findViewById(R.id.ic_cancel);
        additionalBirdCountLayout = (LinearLayout) rootView.findViewById(R.id.additional_count_layout);
        emptyTextView = (TextView) rootView.findViewById(android.R.id.empty);
        // When the adapter has nothing to show, the list is hidden and the android.R.id.empty text
        // appears instead.
        expandableListView.setEmptyView(emptyTextView);

        // Uses the views found just above and filterType from onCreate.
        updateSightingMessageString();
        prepareDataNeedsBirds();
        // The adapter gets the filtered header list and child map, tagged as the NEEDSTAB type.
        expandableListAdapter = new NearbyExpandableListViewAdapter(getActivity(), listDataHeader, listDataChild,NearbyExpandableListViewAdapter.TabTypeEnum.NEEDSTAB);
        expandableListView.setAdapter(expandableListAdapter);

        additionalBirdCountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentStore = new Intent(getActivity(),BirdsGuideStoreActivity.class);
                startActivity(intentStore);
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(getActivity(), BirdDetailsActivity.class);
                // The cast relies on the attached adapter holding Bird children.
                Bird bird = (Bird) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                Bundle birdBundle = new Bundle();
                birdBundle.putDouble("latitude", browsingLat);
                birdBundle.putDouble("longitude", browsingLng);
                birdBundle.putParcelable("bird", bird);
                intent.putExtras(birdBundle);
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Toggles the group itself without animation and returns true, so the list's
                // default handling does not toggle it a second time.
                if(parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                }else {
                    parent.expandGroup(groupPosition, false);
                }
                return true;
            }
        });

        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The message shows only while the first row is at the top; scrolling row 0 out of
                // view hides it.
                if(firstVisibleItem == 0) {
                    tvNeedsBottomScreenMsg.setVisibility(View.VISIBLE);
                } else {
                    tvNeedsBottomScreenMsg.setVisibility(View.GONE);
                }

            }
        });

        additionalBirdCountText.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);

        // Expand all groups by default
        expandAllGroups();

    }

    @Override
    public void onClick(View view) {
        // The text opens the store, and the cancel icon hides only the membership strip.
        switch (view.getId()) {
            case R.id.text_additional:
                Intent intentStore = new Intent(getActivity(),BirdsGuideStoreActivity.class);
                startActivity(intentStore);
                break;
            case R.id.ic_cancel:
                additionalBirdCountLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Expand all the available groups
     */
    private void expandAllGroups() {
        // Loops up to the adapter's group count at the time of the call; false skips the expand
        // animation.
        for (int i = 0; i < expandableListAdapter.getGroupCount(); i++)
            expandableListView.expandGroup(i, false);
    }

    private void updateSightingMessageString() {
        Resources res = getResources();
        String unFormattedMsg = res.getString(R.string.sighting_msg);

        // The message takes distance, unit name and weeks in that order. For example, 10 in miles
        // over 4 weeks formats the string with 10, the miles resource and 4.
        int searchDistance = BirdsEyeSharedPrefsHelper.getSearchDistance(getActivity(), filterType);
        String distanceTypeStr = res.getString(R.string.miles);
        DistanceType distanceType = BirdsEyeSharedPrefsHelper.getSearchDistanceType(getActivity(), filterType);
        // Miles is the default; only KILOMETERS swaps in the other resource.
        if (distanceType.equals(DistanceType.KILOMETERS)) {
            distanceTypeStr = res.getString(R.string.kilometers);
        }

        int searchWeeks = BirdsEyeSharedPrefsHelper.getSearchTimeFrameInWeeks(getActivity(), filterType);
        tvNeedsBottomScreenMsg.setText(String.format(unFormattedMsg, searchDistance, distanceTypeStr, searchWeeks));

        // Partner builds and a count of zero or less hide the strip. A count of 40 reads "…Unlock
        // an additional 40 species with a membership."
        if(!AppVariantHelper.isPartnerApp() && BirdsEyeSharedPrefsHelper.getAdditionalNearbyBirdsCount(getActivity()) > 0) {
            additionalBirdCountText.setText("These are the most common species in your area. " +
                    "Unlock an additional " + BirdsEyeSharedPrefsHelper.getAdditionalNearbyBirdsCount(getActivity()) + " species with a membership.");
        } else {
            additionalBirdCountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Read the nearby Birds from the fragment arguments, keep only the needs
     * Birds and prepare the data for Expandable Listview Adapter.
     */
    private void prepareDataNeedsBirds() {

        // Created only once, so a repeated call reuses the same objects.
        if (listDataHeader == null) {
            listDataHeader = new ArrayList<>();
        }

        if (listDataChild == null) {
            listDataChild = new HashMap<String, List<Bird>>();
        }

        int totalNeedsBirds = 0;
        Bundle arguments = getArguments();

        try {
            if (arguments != null) {

                // Keys come out of a TreeMap in ascending order, so headers follow the chapter
                // order ids. Parcelled arguments come back as a plain map, hence the copy.
                TreeMap<Integer, ArrayList<Bird>> nearbyBirds = new TreeMap<>((Map<Integer, ArrayList<Bird>>) getArguments().getSerializable("nearby_birds"));

                // Cleared only after the argument map has been read, so a cast failure on that
                // read leaves the previous contents.
                listDataChild.clear();
                listDataHeader.clear();

                Set<Integer> keys = nearbyBirds.keySet();
                ArrayList<Bird> chapterBirds = null;
                ArrayList<Bird> needsBirds = null;
                for (Integer key : keys) {
                    // For example, take chapter 3 [c, d], for which the filter returns [d], and
                    // chapter 7 [a], for which it returns an empty list. Only chapter 3's name
                    // becomes a header, and the total is 1.
                    chapterBirds = nearbyBirds.get(key);
                    // mLifeListTaxonsIDs should be set through setLifeListTaxonsIDs before the
                    // view is created. A ClassCastException from this cast is swallowed, which
                    // ends the loop early and skips storing the total and updateTitles.
                    needsBirds = (ArrayList<Bird>) Utility.filterOutAbundanceAndLifeListTaxonIdsFrom(getActivity(), chapterBirds, mLifeListTaxonsIDs);

                    // A null or empty result drops the chapter, so chapters with nothing left show
                    // no header.
                    if (needsBirds != null && needsBirds.size() > 0) {
                        totalNeedsBirds += needsBirds.size();
                        // mAllGroups comes from setAllGroups, or from onCreate. Two ids with the same
                        // name would add the header twice, and the later bird list would replace
                        // the earlier one.
                        listDataChild.put(mAllGroups.get(key), needsBirds);
                        // An id absent from mAllGroups yields a null header and a null map key.
                        listDataHeader.add(mAllGroups.get(key));
                    }
                }

                // Set the needs total birds count
                BirdsEyeSharedPrefsHelper.setNearbyNeedsTotalBirds(getActivity(), totalNeedsBirds);
                // Runs after the needs total is stored.
                if (browseNearbySpeciesActivity != null) {
                    browseNearbySpeciesActivity.updateTitles(NearbyExpandableListViewAdapter.TabTypeEnum.NEEDSTAB);
                }
            }
        } catch (ClassCastException e) {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_browse_nearby_recent_birds_frag, menu);
        // Expects the menu just inflated to hold an action_search item whose action view is a
        // SearchView.
        setupSearchView(menu);
    }

    private void setupSearchView(Menu menu) {
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting filters by the query, reopens every group and takes focus away from
                // the box.
                expandableListAdapter.filterData(s);
                expandAllGroups();
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone does not filter; only clearing the text runs filterData with the
                // empty string.
                if (TextUtils.isEmpty(s)) {
                    expandableListAdapter.filterData(s);
                    expandAllGroups();
                    searchView.clearFocus();
                }
                return true;
            }
        };
        searchView.setOnQueryTextListener(searchQueryListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            // The search item is consumed here, since its SearchView opens as the action view;
            // other items go to the superclass.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void closeSearchView() {
        if (searchView != null) {
            searchView.clearFocus();
            // Does nothing before the options menu exists. Emptying the text reaches
            // onQueryTextChange, which filters with the empty string and expands all groups.
            searchView.setQuery("", true);
        }
    }
}
