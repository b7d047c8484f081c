/*
 * Lists purchasable product variants, one row per variant, showing its price with a suffix chosen
 * from its expiry period.
 */
package com.veltania.birdseye.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.model.ProductVariant;

import java.util.ArrayList;

public  class PurchaseAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<ProductVariant> productVariants;
    public static String TAG = "PurchaseAdapter";

    public PurchaseAdapter(Context context, ArrayList<ProductVariant> productVariants) {
        this.mContext = context;
        this.productVariants = productVariants;
    }

    @Override
    public int getCount() {
        return productVariants.size();
    }

    @Override
    public Object getItem(int position) {
        return productVariants.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply row positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
          // Inflates only when no recycled row is handed in.
          if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.purchase_list_item, null);
        }

        TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
        TextView purchase_btn = (TextView) convertView.findViewById(R.id.purchase_btn);

        ProductVariant productVariant = (ProductVariant) getItem(position);
        if (productVariant != null) {
             // Expiry is matched ignoring case: "monthly" adds "/mo", "yearly" adds "/yr", and any
             // other value shows the bare price, so a variant priced 4.99 monthly shows
             // "$4.99/mo". getExpires must not return null, since equalsIgnoreCase is called on
             // it.
             if (productVariant.getExpires().equalsIgnoreCase("monthly")) {
                tvPrice.setText("$" + productVariant.getPrice()+"/mo");
            }
            else if (productVariant.getExpires().equalsIgnoreCase("yearly")){
                 tvPrice.setText("$" + productVariant.getPrice()+"/yr");
            }
            else {
                tvPrice.setText("$" + productVariant.getPrice());
            }
        }
        return convertView;
    }
}
