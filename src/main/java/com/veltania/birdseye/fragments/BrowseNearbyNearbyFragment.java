/*
 * Shows the birds found near a location as an expandable list, one group per chapter, with a
 * summary of the search settings above it. The bird map comes in the fragment arguments under
 * "nearby_birds", keyed by chapter order id, and mAllGroups turns each id into the group name the
 * list shows. The lifecycle order matters. onCreateView picks filterType. onActivityCreated then
 * builds the views and lists through initExpandableListView and reads the browsing coordinates, so
 * the preference lookups already see the chosen filter type. Choosing a bird opens
 * BirdDetailsActivity with that bird and the coordinates, and the search box filters the adapter.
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
import com.veltania.birdseye.model.Bird;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This fragment shows the list of all the nearby Birds from search result
 * that is passed as an argument to this fragment.
 * @see com.veltania.birdseye.activities.BrowseNearbySpeciesActivity
 * @see com.veltania.birdseye.fragments.BrowseNearbyNeedsFragment
 */
public class BrowseNearbyNearbyFragment extends Fragment implements BirdsEyeConstants, View.OnClickListener {

    private static final String TAG = BrowseNearbyNearbyFragment.class.getSimpleName();
    /**
     * Set only when the host activity is a BrowseNearbySpeciesActivity; otherwise it stays null
     * and the tab title refresh in prepareDataNearbyBirds is skipped.
     */
    private BrowseNearbySpeciesActivity browseNearbySpeciesActivity;

    private View rootView;
    private TextView tvNbBottomScreenMsg;
    private TextView additionalBirdCountText;
    private ImageView cancelIcon;
    private LinearLayout additionalBirdCountLayout;
    private NearbyExpandableListViewAdapter nbExpandableListAdapter;
    private ExpandableListView nbExpandableListView;
    /**
     * Group names in display order; the same list object is kept and cleared on each rebuild
     * rather than replaced.
     */
    private List<String> nbListDataHeader;
    /**
     * Maps each group name to the birds shown under it, and is kept and cleared the same way as
     * nbListDataHeader.
     */
    private Map<String, List<Bird>> nbListDataChild;
    // chapter group order ids and names
    private Map<Integer, String> mAllGroups;
    private SearchView searchView;
    /**
     * Chosen in onCreateView and passed to every preference lookup, so distance, unit and time
     * frame come from the HOTSPOT or NEARBY settings.
     */
    private FilterTypes filterType;

    /**
     * Default Constructor
     */
    public BrowseNearbyNearbyFragment() {
    }

    /**
     * Sets the chapter names used for group headers; a value set before onCreate means onCreate
     * does not read them from the database.
     */
    public void setAllGroups(Map<Integer, String> allGroupsReceived) {
        mAllGroups = allGroupsReceived;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_browse_nearby_nearby_birds, container, false);
        // "filter_type" is matched to HOTSPOT ignoring case, so "hotspot" also counts; a missing,
        // empty or other value falls back to NEARBY.
        String filtertype = getArguments().getString("filter_type");
        if(!TextUtils.isEmpty(filtertype) && filtertype.equalsIgnoreCase(FilterTypes.HOTSPOT.name())) {
            filterType = FilterTypes.HOTSPOT;
        } else {
            filterType = FilterTypes.NEARBY;
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BrowseNearbySpeciesActivity) {
            browseNearbySpeciesActivity = (BrowseNearbySpeciesActivity) activity;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework would not call onCreateOptionsMenu, and the search box would
        // never be added.
        setHasOptionsMenu(true);
        // A fragment the system restores was never handed its groups, so they are read again.
        if (mAllGroups == null) {
            mAllGroups = new SQLiteDatabaseHandler(getActivity()).getAllGroups();
        }
    }

    /**
     * Set the Adapter for expandable list view
     */
    private void initExpandableListView() {

        nbExpandableListView = (ExpandableListView) rootView.findViewById(R.id.exp_lv_nearby_nearby);
        tvNbBottomScreenMsg = (TextView) rootView.findViewById(R.id.tv_bottom_msg);
        additionalBirdCountText = (TextView) rootView.findViewById(R.id.text_additional);
        cancelIcon = (ImageView) rootView.findViewById(R.id.ic_cancel);
        additionalBirdCountLayout = (LinearLayout) rootView.findViewById(R.id.additional_count_layout);
        // The message and membership strip need filterType, which onCreateView has already set by
        // the time this runs from onActivityCreated.
        updateSightingMessageString();
        prepareDataNearbyBirds();

        // The adapter gets the header list and child map just built, tagged as the NEARBYTAB type.
        nbExpandableListAdapter = new NearbyExpandableListViewAdapter(getActivity(), nbListDataHeader, nbListDataChild, NearbyExpandableListViewAdapter.TabTypeEnum.NEARBYTAB);
        nbExpandableListView.setAdapter(nbExpandableListAdapter);


        nbExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                Intent intent = new Intent(getActivity(), BirdDetailsActivity.class);
                // The cast relies on the attached adapter holding Bird children. The coordinates
                // are read from the fields at click time, so the values assigned later in
                // onActivityCreated are the ones sent.
                Bird bird = (Bird) parent.getExpandableListAdapter().getChild(groupPosition, childPosition);
                Bundle birdBundle = new Bundle();
                birdBundle.putParcelable("bird", bird);
                birdBundle.putDouble("latitude", browsingLat);
                birdBundle.putDouble("longitude", browsingLng);
                intent.putExtras(birdBundle);
                startActivity(intent);
                // Returning true marks the click as handled.
                return true;
            }
        });

        nbExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false leaves expanding and collapsing to the list's own default
                // handling.
                return false;
            }
        });

        nbExpandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The message shows only while the first row is at the top; any scroll that moves
                // row 0 out of view hides it.
                if(firstVisibleItem == 0) {
                    tvNbBottomScreenMsg.setVisibility(View.VISIBLE);
                } else {
                    tvNbBottomScreenMsg.setVisibility(View.GONE);
                }

            }
        });

        additionalBirdCountText.setOnClickListener(this);
        cancelIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The membership text and cancel icon both reach this through the listeners set at the end
        // of initExpandableListView; the text opens the store, and the icon hides only the
        // membership strip.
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

    private void updateSightingMessageString() {
        Resources res = getResources();
        String unFormattedMsg = res.getString(R.string.sighting_msg);

        // The sighting message takes three values in order: distance, unit name and weeks. For
        // example, a stored distance of 25 in KILOMETERS over 2 weeks formats the string with 25,
        // the kilometers resource and 2.
        int searchDistance = BirdsEyeSharedPrefsHelper.getSearchDistance(getActivity(), filterType);
        String distanceTypeStr = res.getString(R.string.miles);
        DistanceType distanceType = BirdsEyeSharedPrefsHelper.getSearchDistanceType(getActivity(), filterType);
        // Miles is the default unit; only KILOMETERS swaps in the other resource.
        if (distanceType.equals(DistanceType.KILOMETERS)) {
            distanceTypeStr = res.getString(R.string.kilometers);
        }

        int searchWeeks = BirdsEyeSharedPrefsHelper.getSearchTimeFrameInWeeks(getActivity(), filterType);
        tvNbBottomScreenMsg.setText(String.format(unFormattedMsg, searchDistance, distanceTypeStr, searchWeeks));

        // Partner builds and a count of zero or less hide the whole strip. Otherwise a count of 40
        // reads "…Unlock an additional 40 species with a membership."
        if(!AppVariantHelper.isPartnerApp() && BirdsEyeSharedPrefsHelper.getAdditionalNearbyBirdsCount(getActivity()) > 0) {
            additionalBirdCountText.setText("These are the most common species in your area. " +
                    "Unlock an additional " + BirdsEyeSharedPrefsHelper.getAdditionalNearbyBirdsCount(getActivity()) + " species with a membership.");
        } else {
            additionalBirdCountLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are built here, after onCreateView has set rootView and filterType; without
        // rootView the findViewById calls could not run.
        initExpandableListView();
        // Bundle.getDouble returns 0.0 for a missing key, the same as the field defaults.
        browsingLat = getArguments().getDouble("latitude");
        browsingLng = getArguments().getDouble("longitude");
    }

    /**
     * Stays 0.0 until onActivityCreated; the child click listener reads it when tapped.
     */
    private double browsingLat = 0.0;
    private double browsingLng = 0.0;

    /**
     * Read the nearby Birds from the fragment arguments and prepare the
     * data for Expandable Listview Adapter.
     */
    private void prepareDataNearbyBirds() {

        // Created only once, so a repeated call reuses the same objects.
        if (nbListDataHeader == null) {
            nbListDataHeader = new ArrayList<>();
        }

        if (nbListDataChild == null) {
            nbListDataChild = new HashMap<String, List<Bird>>();
        }

        int totalNearbyBirds = 0;
        Bundle arguments = getArguments();

        try {
            if (arguments != null) {

                // Keys come out of a TreeMap in ascending order, so headers follow the chapter
                // order ids. Parcelled arguments come back as a plain map, hence the copy. A
                // ClassCastException here is swallowed and the lists keep their previous contents.
                TreeMap<Integer, ArrayList<Bird>> nearbyBirds = new TreeMap<>((Map<Integer, ArrayList<Bird>>) getArguments().getSerializable("nearby_birds"));

                nbListDataHeader.clear();
                nbListDataChild.clear();

                Set<Integer> keys = nearbyBirds.keySet();
                ArrayList<Bird> chapterBirds = null;
                // For example, {7: [a, b], 3: [c], 5: []} is walked as 3, 5, 7. Chapter 5 is empty
                // and skipped, which gives headers [name of 3, name of 7] and a total of 3.
                for (Integer key : keys) {
                    chapterBirds = nearbyBirds.get(key);
                    // A null or empty chapter adds no header and nothing to the total.
                    if (chapterBirds != null && chapterBirds.size() > 0) {
                        totalNearbyBirds += nearbyBirds.get(key).size();
                        // mAllGroups comes from setAllGroups, or from onCreate. Two ids with the same
                        // name would add the header twice, and the later bird list would replace
                        // the earlier one.
                        nbListDataChild.put(mAllGroups.get(key), chapterBirds);
                        // An id absent from mAllGroups yields a null header and a null map key.
                        nbListDataHeader.add(mAllGroups.get(key));
                    }
                }

                // Set the nearby total birds count
                BirdsEyeSharedPrefsHelper.setNearbyTotalBirds(getActivity(), totalNearbyBirds);
                // Runs after the total is stored in preferences.
                if (browseNearbySpeciesActivity != null) {
                    browseNearbySpeciesActivity.updateTitles(NearbyExpandableListViewAdapter.TabTypeEnum.NEARBYTAB);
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
        // The searchable configuration is looked up for the host activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting filters the adapter by the query, reopens every group and takes focus
                // away from the box.
                nbExpandableListAdapter.filterData(s);
                expandAllGroups();
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Typing alone does not filter. Only clearing the text runs filterData with the
                // empty string, so the list changes on submit or on clear.
                if (TextUtils.isEmpty(s)) {
                    nbExpandableListAdapter.filterData(s);
                    expandAllGroups();
                    searchView.clearFocus();
                }
                // Returning true marks the event as handled.
                return true;
            }
        };
        searchView.setOnQueryTextListener(searchQueryListener);
    }

    /**
     * Expand all the available groups
     */
    private void expandAllGroups() {
        // Loops up to the adapter's group count at the time of the call; false expands each group
        // without animation.
        for (int i = 0; i < nbExpandableListAdapter.getGroupCount(); i++)
            nbExpandableListView.expandGroup(i, false);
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
            // Does nothing before the options menu has built searchView. Emptying the text reaches
            // onQueryTextChange, which filters with the empty string and expands all groups.
            searchView.setQuery("", true);
        }
    }
}
