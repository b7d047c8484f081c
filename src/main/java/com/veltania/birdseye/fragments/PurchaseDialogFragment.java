/*
 * Shows the product variants passed as "store_product_variants" in a title-less dialog and reports
 * the tapped one to a listener. onCreateDialog inflates the layout and finds the list, and
 * onActivityCreated then fills it. A tap sends the variant's getIap_id value and its price to the
 * listener set through registerResultListener, then closes the dialog.
 */
package com.veltania.birdseye.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.adapters.PurchaseAdapter;
import com.veltania.birdseye.helper.BirdsEyeConstants;
import com.veltania.birdseye.helper.OnDialogResultListener;
import com.veltania.birdseye.model.Bird;
import com.veltania.birdseye.model.ProductVariant;

import java.util.ArrayList;
import java.util.List;

public class PurchaseDialogFragment extends DialogFragment implements BirdsEyeConstants, AdapterView.OnItemClickListener {
    private static final String TAG = "PurchaseDialogFragment";
    private ListView lvPrices;
    private TextView tvTitle;
    private PurchaseAdapter adapter;
    private List<ProductVariant> variantList;
    private Bird bird;
    private OnDialogResultListener mlistenerResult;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Log.d(TAG, "onCreateDialog");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        // inflate layout
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_purchase, null);

        lvPrices = (ListView) view.findViewById(R.id.list_view_prices);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        // set the customize layout
        alertDialogBuilder.setView(view);
        Dialog dialog = alertDialogBuilder.create();
        // Removes the window's own title bar so only the inflated layout shows.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.d(TAG, "onActivityCreated");
        variantList = new ArrayList<>();
         // The list comes straight from the arguments; getParcelableArrayList returns an
         // ArrayList, which the adapter cast relies on.
         variantList = getArguments().getParcelableArrayList("store_product_variants");
        adapter = new PurchaseAdapter(getActivity(), (ArrayList<ProductVariant>) variantList);
        lvPrices.setAdapter(adapter);
        lvPrices.setOnItemClickListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "Item clicked : " + position);
        ProductVariant productVariant = (ProductVariant) parent.getItemAtPosition(position);
        // notify the registered listener
        mlistenerResult.onValueReceived(productVariant.getIap_id(), String.valueOf(productVariant.getPrice()));
        dismiss();
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void registerResultListener(OnDialogResultListener listener) {
        mlistenerResult = listener;
    }
}
