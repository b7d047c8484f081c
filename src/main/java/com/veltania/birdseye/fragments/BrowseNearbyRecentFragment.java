/*
 * Shows the nearby birds that were recently reported, grouped by bird group and filtered by
 * abundance, in an expandable list with a search box. onCreate settles the filter type and group
 * names, then onActivityCreated builds the list. It binds the views, writes the distance-and-weeks
 * message, turns the "nearby_birds" argument into group headers and child lists, and hands those
 * lists to the adapter. Child clicks open bird details with the browsing coordinates, which
 * onActivityCreated reads from the arguments. Search submissions are passed to the adapter's
 * filter, and closeSearchView lets the host activity clear the query.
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
import android.widget.ExpandableListAdapter;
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
import com.veltania.birdseye.model.Bird;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Must be created with arguments: onCreate and onActivityCreated read them without a null check,
 * although prepareDataRecentBirds checks.
 */
public class BrowseNearbyRecentFragment extends Fragment implements BirdsEyeConstants, View.OnClickListener {
    private static final String TAG = BrowseNearbyRecentFragment.class.getSimpleName();
    /**
     * Zero until onActivityCreated reads the arguments; child clicks then forward these values to
     * the details screen.
     */
    private double browsingLat = 0;
    private double browsingLng = 0;
    /**
     * Maps each group name to its filtered birds; the adapter gets the same map, with
     * listDataHeader giving the group order.
     */
    private Map<String, List<Bird>> listDataChild;
    //bottom message text view
    private TextView tvRecentBottomScreenMsg;
    /**
     * Chooses which stored distance, unit and week settings the bottom message reads.
     */
    private FilterTypes filterType;
    private View rootView;
    private ExpandableListView expandableListView;
    private NearbyExpandableListViewAdapter recentExpandableListAdapter;
    private List<String> listDataHeader;
    private SearchView searchView;
    // all groups
    private Map<Integer, String> mAllGroups;
    // empty view when there are no birds.
    private TextView emptyTextView;
    private BrowseNearbySpeciesActivity browseNearbySpeciesActivity;
    private TextView additionalBirdCountText;
    private ImageView cancelIcon;
    private LinearLayout additionalBirdCountLayout;

    /**
     * Only takes effect if called before onCreate; otherwise onCreate loads the groups from the
     * database.
     */
    public void setAllGroups(Map<Integer, String> mAllGroups) {
        this.mAllGroups = mAllGroups;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host leaves browseNearbySpeciesActivity null, and prepareDataRecentBirds then
        // skips the title update.
        if (activity instanceof BrowseNearbySpeciesActivity) {
            browseNearbySpeciesActivity = (BrowseNearbySpeciesActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_browse_nearby_recent_birds, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate, so filterType and mAllGroups are ready for the message and the
        // grouping. The coordinates are read afterwards, which works because they are only used
        // when a child is clicked.
        initExpandableListView(rootView);
        browsingLat = getArguments().getDouble("latitude");
        browsingLng = getArguments().getDouble("longitude");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A fragment the system restores was never handed its groups, so they are read again.
        if (mAllGroups == null) {
            mAllGroups = new SQLiteDatabaseHandler(getActivity()).getAllGroups();
        }
        String filtertype = getArguments().getString("filter_type");
        // The match ignores case, so "hotspot" selects HOTSPOT; a missing, empty or other value
        // selects NEARBY.
        if (!TextUtils.isEmpty(filtertype) && filtertype.equalsIgnoreCase(FilterTypes.HOTSPOT.name())) {
            filterType = FilterTypes.HOTSPOT;
        } else {
            filterType = FilterTypes.NEARBY;
        }
    }

    private void initExpandableListView(View rootView) {
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.exp_lv_nearby_recent);
        tvRecentBottomScreenMsg = (TextView) rootView.findViewById(R.id.tv_bottom_msg);
        additionalBirdCountText = (TextView) rootView.findViewById(R.id.text_additional);
        cancelIcon = (ImageView) rootView.findViewById(R.id.ic_cancel);
        additionalBirdCountLayout = (LinearLayout) rootView.findViewById(R.id.additional_count_layout);
        emptyTextView = (TextView) rootView.findViewById(android.R.id.empty);
        // When the adapter has no groups, the list shows the android.R.id.empty text instead.
        expandableListView.setEmptyView(emptyTextView);
        // preparing list data
        updateSightingMessageString();
        // Both steps must run before the adapter is built, because its constructor takes the
        // header list and child map filled here.
        prepareDataRecentBirds();
        // setting list adapter
        recentExpandableListAdapter = new NearbyExpandableListViewAdapter(getActivity(), listDataHeader, listDataChild, NearbyExpandableListViewAdapter.TabTypeEnum.RECENTTAB);
        expandableListView.setAdapter(recentExpandableListAdapter);
        //START - OnChildClickListener for expandableListView
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Intent intent = new Intent(getActivity(), BirdDetailsActivity.class);
                ExpandableListAdapter expandableListAdapter = parent.getExpandableListAdapter();
                Bird bird = (Bird) expandableListAdapter.getChild(groupPosition, childPosition);
                Bundle bundle = new Bundle();
                bundle.putParcelable("bird", bird);
                bundle.putDouble("latitude", browsingLat);
                bundle.putDouble("longitude", browsingLng);
                intent.putExtras(bundle);
                startActivity(intent);
                // Returning true marks the click as handled once the details screen is started.
                return true;
            }
        });
        //END - OnChildClickListener for expandableListView
        //START - OnGroupClickListener for expandableListView
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets the list expand or collapse the group as usual.
                return false;
            }
        });
        //END - OnGroupClickListener for expandableListView
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

                // The bottom message shows only while row 0 is the first visible row, and is
                // hidden once the list scrolls past it.
                if (firstVisibleItem == 0) {
                    tvRecentBottomScreenMsg.setVisibility(View.VISIBLE);
                } else {
                    tvRecentBottomScreenMsg.setVisibility(View.GONE);
                }
            }
        });

        additionalBirdCountText.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
        // Called after setAdapter so the group count is the adapter's; every group starts open.
        expandAllGroups();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.text_additional:
                Intent intent = new Intent(getActivity(), BirdsGuideStoreActivity.class);
                startActivity(intent);
                break;
            case R.id.ic_cancel:
                additionalBirdCountLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Expands all the groups.
     */
    private void expandAllGroups() {
        for (int i = 0; i < recentExpandableListAdapter.getGroupCount(); i++) {
            // The false argument expands the group without animation. The loop reads getGroupCount
            // each time, so it follows the adapter's current count after a filter.
            expandableListView.expandGroup(i, false);
        }
    }

    /**
     * Updates the sighting message from shared preferences
     */
    private void updateSightingMessageString() {
        Resources res = getResources();
        String unFormattedMsg = res.getString(R.string.sighting_msg);
        // All three settings are read for the same filterType, so hotspot and nearby browsing can
        // show different values.
        int searchDistance = BirdsEyeSharedPrefsHelper.getSearchDistance(getActivity(),
                filterType);
        String distanceTypeStr = res.getString(R.string.miles);
        DistanceType distanceType = BirdsEyeSharedPrefsHelper.getSearchDistanceType(getActivity(),
                filterType);
        // Miles is the default unit, and only KILOMETERS replaces it.
        if (distanceType.equals(DistanceType.KILOMETERS)) {
            distanceTypeStr = res.getString(R.string.kilometers);
        }

        int searchWeeks = BirdsEyeSharedPrefsHelper.getSearchTimeFrameInWeeks(getActivity(),
                filterType);

        //bottom message text view
        tvRecentBottomScreenMsg.setText(String.format(unFormattedMsg, searchDistance, distanceTypeStr, searchWeeks));

        // The unlock row stays visible only when the app is not the partner variant and the stored
        // extra-species count is above zero. In every other case the whole layout is hidden.
        if (!AppVariantHelper.isPartnerApp() && BirdsEyeSharedPrefsHelper.getAdditionalNearbyBirdsCount(getActivity()) > 0) {
            final String additionalCountText = "These are the most common species in your area. Unlock an additional " + BirdsEyeSharedPrefsHelper.getAdditionalNearbyBirdsCount(getActivity()) + " species with a membership.";
            additionalBirdCountText.setText(additionalCountText);
        } else {
            additionalBirdCountLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Lists for recent birds supplied to list
     */
    private void prepareDataRecentBirds() {
        // Both containers are created once and cleared before refilling, so a repeated call
        // replaces the entries rather than appending to them.
        if (listDataHeader == null) {
            listDataHeader = new ArrayList<String>();
        }

        if (listDataChild == null) {
            listDataChild = new HashMap<>();
        }

        int totalRecentBirds = 0;
        Bundle arguments = getArguments();
        try {
            if (arguments != null) {
                // Copying into a TreeMap orders the groups by ascending integer key. For example,
                // keys 7 and 2 give group 2's header first.
                TreeMap<Integer, ArrayList<Bird>> nearbyBirds = new TreeMap<>((Map<Integer, ArrayList<Bird>>) getArguments().getSerializable("nearby_birds"));
                // clearing the list before populating.
                listDataChild.clear();
                listDataHeader.clear();

                for (Integer key : nearbyBirds.keySet()) {
                    ArrayList<Bird> recentBirds = (ArrayList<Bird>) filterOutBirdsWithoutAbundance(nearbyBirds.get(key));
                    // Groups left with no birds after filtering get no header. Only the birds kept
                    // are added to the total.
                    if (recentBirds != null && recentBirds.size() > 0) {
                        totalRecentBirds = totalRecentBirds + recentBirds.size();
                        listDataChild.put(mAllGroups.get(key), recentBirds);
                        listDataHeader.add(mAllGroups.get(key));
                    }
                }
                // The total counts only kept birds across all groups. For example, groups with 3
                // and 5 kept birds store 8.
                BirdsEyeSharedPrefsHelper.setNearbyRecentTotalBirds(getActivity(), totalRecentBirds);
                if (browseNearbySpeciesActivity != null)
                    browseNearbySpeciesActivity.updateTitles(NearbyExpandableListViewAdapter.TabTypeEnum.RECENTTAB);

            }
        } catch (ClassCastException ce) {
        }
    }

    /**
     * Filters out birds without abundance.
     *
     * @param birdList list of birds.
     * @return Filtered out birds.
     */
    private List<Bird> filterOutBirdsWithoutAbundance(List<Bird> birdList) {
        Iterator<Bird> iterator = birdList.listIterator();
        ArrayList<Bird> tempBirdList = new ArrayList<>();
        while (iterator.hasNext()) {
            Bird bird = iterator.next();
            // Only negative abundance is dropped, so zero is kept. For example, abundances -1, 0
            // and 3 keep the birds with 0 and 3.
            if (bird.getAbundance() >= 0) {
                tempBirdList.add(bird);
            }

        }

        return tempBirdList;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_browse_nearby_recent_birds_frag, menu);
        setupSearchView(menu);
    }

    /**
     * Creates and sets up search view.
     *
     * @param menu options menu.
     */
    private void setupSearchView(Menu menu) {

        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting filters through the adapter and expands all groups again, since the
                // shown groups may change. Returning true stops SearchView's default search
                // action.
                recentExpandableListAdapter.filterData(query);
                expandAllGroups();
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Only an emptied box reaches the adapter, which then gets the empty filter and
                // the groups are expanded again. Other typing is ignored until the query is
                // submitted.
                if (TextUtils.isEmpty(newText)) {
                    recentExpandableListAdapter.filterData(newText);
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
        switch (item.getItemId()) {

            case R.id.action_search:
                // Consumed here because the item's action view, the SearchView, handles the
                // interaction itself.
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears the search view's focus and query
     */
    public void closeSearchView() {
        // Null until the options menu has been created.
        if (searchView != null) {
            searchView.clearFocus();
            // Setting an empty query changes the box's text, which reaches onQueryTextChange with
            // empty text and so resets the adapter's filter.
            searchView.setQuery("", true);
        }
    }
}
