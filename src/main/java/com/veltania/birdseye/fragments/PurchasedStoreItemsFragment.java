/*
 * Lists the purchased products from the "all_store_items" argument and opens a detail screen for
 * the tapped one. onCreateView inflates the layout and finds the list and the empty-result label.
 * onActivityCreated then filters the items and binds them through GuideStoreAdapter. It also shows
 * the label when nothing is purchased and installs a click handler that starts StoreDetailActivity
 * with the product under "store_item".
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
import android.widget.TextView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.activities.StoreDetailActivity;
import com.veltania.birdseye.adapters.GuideStoreAdapter;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.model.Product;

import java.util.ArrayList;
import java.util.List;

public class PurchasedStoreItemsFragment extends Fragment implements BirdsEyeConstants{
    private View view;
    private ListView listViewPurchasedItems;
    private TextView tvEmptyResult;
    private GuideStoreAdapter adapter;

    public PurchasedStoreItemsFragment(){

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_store_purchased_items, container, false);
        listViewPurchasedItems = (ListView) view.findViewById(R.id.list_view_purchased_items);
        tvEmptyResult = (TextView) view.findViewById(R.id.tv_empty_result);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<Product> purchasedStoreItems =  getPurhcasedStoreItems();
        adapter = new GuideStoreAdapter(getActivity(), purchasedStoreItems);
        listViewPurchasedItems.setAdapter(adapter);
        // The label is only ever made visible here and never hidden again, so it reflects the list
        // as it was when the fragment was created.
        if (purchasedStoreItems == null || (purchasedStoreItems.size() <= 0)) {
            tvEmptyResult.setVisibility(View.VISIBLE);
        }

        listViewPurchasedItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null row is ignored instead of opening a detail screen with no product.
                Product storeItem = (Product) parent.getItemAtPosition(position);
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
     * Gets purchased store items from all store items
     * @return the purchased store items, empty if there are none
     */
    private List<Product> getPurhcasedStoreItems(){
        // A missing or empty argument yields an empty list, never null. Each product is checked
        // through isPurchased, and the purchased ones keep their original order.
        List<Product> allStoreItems= getArguments().getParcelableArrayList("all_store_items");
        ArrayList<Product> purchasedStoreItems = new ArrayList<>();
        if (allStoreItems != null && allStoreItems.size() > 0) {
            for (int i = 0; i < allStoreItems.size(); i++) {
                if (allStoreItems.get(i).isPurchased()) {
                    purchasedStoreItems.add(allStoreItems.get(i));
                }
            }
        }
        return purchasedStoreItems;
    }
}
