/*
 * Shows the store products passed in the fragment arguments as a list, and opens a detail screen
 * for the one tapped. onCreateView only inflates the layout and finds the list view.
 * onActivityCreated then builds the adapter from the arguments and fills that list view, so the
 * field set in the first callback is what the second one fills. Each tap reads the Product back
 * from the adapter by position and passes it to StoreDetailActivity as a parcelable extra.
 */
package com.veltania.birdseye.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.activities.StoreDetailActivity;
import com.veltania.birdseye.adapters.GuideStoreAdapter;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.model.Product;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists every item from the "all_store_items" argument, purchased or not. Tapping an item opens
 * StoreDetailActivity with it under "store_item". Prices come from the database through
 * GuideStoreAdapter.
 */
public class AllStoreItemsFragment extends Fragment implements BirdsEyeConstants {
    private View view;
    private ListView listViewAllItems;
    private GuideStoreAdapter adapter;

    /**
     * The framework re-creates fragments through a public no-argument constructor, so this must
     * stay.
     */
    public AllStoreItemsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself, and attaching it here as well would add it twice.
        view = inflater.inflate(R.layout.fragment_all_store_items, container, false);
        listViewAllItems = (ListView) view.findViewById(R.id.list_view_all_store_items);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<Product> allStoreItems = getAllStoreItems();
        // The adapter gets the list exactly as getAllStoreItems returns it, so an empty or missing
        // argument shows an empty list rather than failing.
        adapter = new GuideStoreAdapter(getActivity(), allStoreItems);
        listViewAllItems.setAdapter(adapter);

        listViewAllItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read back through the list view's adapter, so it is the same Product
                // object the row displays.
                Product storeItem = (Product) parent.getItemAtPosition(position);
                // A null item opens nothing, and the tap is ignored.
                if (storeItem != null) {
                    Intent intent = new Intent(getActivity(), StoreDetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("store_item", storeItem);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Gets all store items from the arguments
     * @return the store items in their original order, empty if there are none
     */
    private List<Product> getAllStoreItems() {
        // A missing key yields null, which becomes an empty list so the adapter is never given
        // null.
        List<Product> allStoreItems = getArguments().getParcelableArrayList("all_store_items");
        return allStoreItems != null ? allStoreItems : new ArrayList<Product>();
    }
}
