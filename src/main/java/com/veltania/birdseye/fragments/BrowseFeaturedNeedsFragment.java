/*
 * Shows the featured bird sightings the user needs: each group from the "featured_birds" argument
 * map is run through a Utility helper together with the life-list taxon ids, and the birds that
 * remain are shown by group name in an expandable list. Group names and life-list ids come from
 * setAllGroups and setLifeListTaxonsIDs, or else from the database in onCreate. onCreate also
 * picks the filter type, and onCreateView then builds the footer, the data, the adapter and the
 * listeners. An empty view appears when no group remains, the count of remaining birds is stored
 * in shared preferences, and a search box filters the adapter on submit.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.activities.BrowseNotableRareSpeciesActivity;
import com.veltania.birdseye.activities.ChecklistActivity;
import com.veltania.birdseye.adapters.FeaturedExpandableListViewAdapter;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.helper.DistanceType;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.helper.Utility;
import com.veltania.birdseye.model.ListedBird;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A fragment showing featured nearby bird species that you need.
 */
public class BrowseFeaturedNeedsFragment extends Fragment implements BirdsEyeConstants {

    private static final String TAG = "BrowseFeaturedNeeds";


    private FeaturedExpandableListViewAdapter expandableListAdapter;
    private ExpandableListView expandableListView;
    /**
     * Group names in ascending group-id order, each mapped in listDataChild to the birds that are
     * left for that group.
     */
    private List<String> listDataHeader;
    private Map<String, List<ListedBird>> listDataChild;

    /**
     * Shown by the list in place of rows when the adapter reports no groups.
     */
    private TextView emptyTextView;
    private TextView tvNeedsBottomScreenMsg;

    /**
     * Group id to group name, used to turn each key of the featured map into a header.
     */
    private Map<Integer, String> mAllGroups;
    /**
     * Life-list map handed to the Utility helper for each group.
     */
    private Map<Integer, Integer> mLifeListTaxonsIDs;

    /**
     * Copied from the "latitude" and "longitude" arguments in onActivityCreated; 0 when a key is
     * absent.
     */
    private double browsingLat = 0;
    private double browsingLng = 0;

    /**
     * NOTABLE or RARE. It is set in onCreate because the footer is formatted during onCreateView.
     */
    private FilterTypes filterType;

    private SearchView searchView;

    /**
     * The host when it is a BrowseNotableRareSpeciesActivity, otherwise null; while null, no total
     * is stored and no titles are refreshed.
     */
    private BrowseNotableRareSpeciesActivity browseNotableRareSpeciesActivity;

    public void setAllGroups(Map<Integer, String> allGroups) {
        this.mAllGroups = allGroups;
    }

    /**
     * onCreate reloads this map only when mAllGroups is null, so a caller that sets the groups
     * must set this map as well.
     */
    public void setLifeListTaxonsIDs(Map<Integer, Integer> lifeListTaxonsIDs) {
        this.mLifeListTaxonsIDs = lifeListTaxonsIDs;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof BrowseNotableRareSpeciesActivity) {
            browseNotableRareSpeciesActivity = (BrowseNotableRareSpeciesActivity) activity;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        browsingLat = getArguments().getDouble("latitude");
        browsingLng = getArguments().getDouble("longitude");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A fragment the system restores was never handed its groups and life list, so they are
        // read again.
        if (mAllGroups == null) {
            SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(getActivity());
            mAllGroups = db.getAllGroups();
            mLifeListTaxonsIDs = db.getLifeListTaxonIds();
        }
        // getArguments must be non-null. Only NOTABLE, in any letter case, selects NOTABLE; null,
        // empty or any other text selects RARE.
        final String filterTypeArgument = getArguments().getString("filter_type");
        if (TextUtils.isEmpty(filterTypeArgument) || !filterTypeArgument.equalsIgnoreCase(FilterTypes.NOTABLE.name())) {
           filterType = FilterTypes.RARE;
        } else {
            filterType = FilterTypes.NOTABLE;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_browse_featured_needs_birds, container, false);
        // Runs during onCreateView, so setAllGroups and setLifeListTaxonsIDs must already have
        // been called, or onCreate has read both again.
        initExpandableListView(rootView);
        return rootView;
    }


    /**
     * Builds the whole list from the arguments and from the fields set in onCreate or by the
     * setters; filterType and both maps must be ready first.
     */
    private void initExpandableListView(View rootView) {
        // get the listview
        expandableListView = (ExpandableListView) rootView.findViewById(R.id.exp_lv_featured_needs);
        tvNeedsBottomScreenMsg = (TextView) rootView.findViewById(R.id.tv_bottom_msg);
        emptyTextView = (TextView) rootView.findViewById(android.R.id.empty);
        expandableListView.setEmptyView(emptyTextView);
        updateSightingMessageString();

        prepareDataNeedsBirds();
        expandableListAdapter = new FeaturedExpandableListViewAdapter(getActivity(), listDataHeader, listDataChild,
                FeaturedExpandableListViewAdapter.TabTypeEnum.NEEDSTAB);
        expandableListView.setAdapter(expandableListAdapter);

        // Listview on child click listener
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Opens the checklist for the tapped bird and passes it as the "listed_bird"
                // parcelable; returning true marks the click as handled.
                Intent intent = new Intent(getActivity(), ChecklistActivity.class);

                ExpandableListAdapter exAdapter = parent.getExpandableListAdapter();
                ListedBird listedBird = (ListedBird) exAdapter.getChild(groupPosition, childPosition);
                Bundle bundle = new Bundle();
                bundle.putParcelable("listed_bird", listedBird);
                intent.putExtras(bundle);
                startActivity(intent);
                return true;
            }
        });

        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Toggle the clicked group without animation
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                } else {
                    parent.expandGroup(groupPosition, false);
                }
                // Returning true stops the list's own group handling from toggling the group a
                // second time.
                return true;
            }
        });

        // Show the bottom message only while the list is scrolled to the top
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is also 0 when the list is empty or fits on screen, so the
                // footer stays visible then.
                if (firstVisibleItem == 0) {
                    tvNeedsBottomScreenMsg.setVisibility(View.VISIBLE);

                } else {
                    tvNeedsBottomScreenMsg.setVisibility(View.GONE);
                }
            }
        });

        // Groups start fully expanded, without animation.
        expandAllGroups();
    }


    private void expandAllGroups() {
        // Uses the adapter's current group count, so after filtering only the groups it still
        // reports get expanded.
        for (int i = 0; i < expandableListAdapter.getGroupCount(); i++) {
            expandableListView.expandGroup(i, false);
        }
    }

    /**
     * Fills the notable or rare format string with four arguments in this order: confirmed-only
     * text, distance, unit name and weeks, each read from preferences for the current filterType.
     */
    private void updateSightingMessageString() {
        Resources res = getResources();
        final String unFormattedMsg = res.getString(FilterTypes.NOTABLE == filterType ? R.string.notable_sighting_msg : R.string.rare_sighting_msg);
        int searchDistance = BirdsEyeSharedPrefsHelper.getSearchDistance(getActivity(), filterType);
        boolean isConfirmed = BirdsEyeSharedPrefsHelper.getConfirmedOnly(getActivity(), filterType);
        String confirmedStr = isConfirmed ? res.getString(R.string.confirmed_only) : res.getString(R.string.confirmed_or_not);
        // Miles is the default; only KILOMETERS switches the unit text.
        String distanceTypeStr = res.getString(R.string.miles);
        DistanceType distanceType = BirdsEyeSharedPrefsHelper.getSearchDistanceType(getActivity(), filterType);
        if (distanceType.equals(DistanceType.KILOMETERS)) {
            distanceTypeStr = res.getString(R.string.kilometers);
        }
        int searchWeeks = BirdsEyeSharedPrefsHelper.getSearchTimeFrameInWeeks(getActivity(),filterType);
        tvNeedsBottomScreenMsg.setText(String.format(unFormattedMsg,
                confirmedStr, searchDistance, distanceTypeStr, searchWeeks));
    }


    /*
    * Preparing the list data
    */
    private void prepareDataNeedsBirds() {
        // The lists are created once and reused; they are cleared before each refill.
        if (listDataHeader == null)
            listDataHeader = new ArrayList<String>();

        if (listDataChild == null)
            listDataChild = new HashMap<String, List<ListedBird>>();

        if (getArguments() != null) {
            try {
                // The cast checks only that the value is a Map (parcelled arguments come back as a
                // plain map, so it is copied into a TreeMap). A null "featured_birds" throws in the
                // copy, which is not a ClassCastException.
                @SuppressWarnings("unchecked")
                TreeMap<Integer, ArrayList<ListedBird>> featuredSpecies =
                        new TreeMap<>((Map<Integer, ArrayList<ListedBird>>) getArguments().getSerializable("featured_birds"));
                Log.d(TAG, "Extract Data for Featured Birds - Needs: " + featuredSpecies.size());
                int totalNeedsBirds = 0;
                listDataChild.clear();
                listDataHeader.clear();
                // Group ids come in ascending order. For each one the helper receives that group's
                // birds and the life-list map, its result is cast to ArrayList, and groups where
                // it returns null or nothing are dropped. Example: group 4 with [a,b,c], for which
                // the helper returns [c], gives one header and adds 1 to the total.
                for (Integer key : featuredSpecies.keySet()) {
                    ArrayList<ListedBird> needsBirds = (ArrayList<ListedBird>) Utility.
                            filterOutLifeListTaxonIdsFromListedBirds(getActivity(),
                                    featuredSpecies.get(key), mLifeListTaxonsIDs);
                    if (needsBirds != null && needsBirds.size() > 0) {
                        totalNeedsBirds += needsBirds.size();
                        listDataChild.put(mAllGroups.get(key), needsBirds);
                        listDataHeader.add(mAllGroups.get(key));
                    }
                }
                // The total goes to the notable or rare preference according to what the host
                // reports it is showing, not according to filterType; the host then redraws the
                // tab titles.
                if (browseNotableRareSpeciesActivity != null) {
                    if (browseNotableRareSpeciesActivity.isShowingNotable()) {
                        BirdsEyeSharedPrefsHelper.setNotableNeedsTotalBirds(getActivity(), totalNeedsBirds);
                    } else {
                        BirdsEyeSharedPrefsHelper.setRareNeedsTotalBirds(getActivity(), totalNeedsBirds);
                    }
                    browseNotableRareSpeciesActivity.updateTitles(FeaturedExpandableListViewAdapter.TabTypeEnum.NEEDSTAB);
                }
            } catch (ClassCastException ex) {
                // A helper result of any other List type also ends up here. The lists may then be
                // empty or partly filled, and no total is stored or titles refreshed.
                Log.e(TAG, "Failed to prepare", ex);
            }
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_browse_featured_needs_birds_frag, menu);
        setupSearchView(menu);
    }


    /**
     * Setup search view listener
     *
     * @param menu The menu
     */
    private void setupSearchView(Menu menu) {
        SearchManager searchManager = (SearchManager)
                getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Links the search box to the host activity's searchable configuration.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getActivity().getComponentName()));
        SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Filtering happens only on submit; every group is expanded again afterwards and
                // focus is dropped. Returning true keeps SearchView from running its default
                // search action.
                expandableListAdapter.filterData(query);
                expandAllGroups();
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does not filter; only clearing the text passes the empty query to the
                // adapter. True is returned either way.
                if (TextUtils.isEmpty(newText)) {
                    expandableListAdapter.filterData(newText);
                    expandAllGroups();
                    searchView.clearFocus();
                    return true;
                } else {
                    return true;
                }
            }
        };
        searchView.setOnQueryTextListener(searchQueryListener);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The search item is consumed here, since its action view does the work.
        if (item.getItemId() == R.id.action_search) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public void closeSearchView() {
        if (searchView != null) {
            searchView.clearFocus();
            // Submitting the empty query makes SearchView call the listener with empty text, which
            // passes "" to the adapter and re-expands the groups. Nothing happens if the menu was
            // never created.
            searchView.setQuery("", true);
        }
    }


}
