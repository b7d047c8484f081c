/*
 * Shows store products as list rows with name, author, short description, a price line and a
 * thumbnail loaded through Volley. Unless a product is purchased, its price text comes from its
 * variants, read from SQLiteDatabaseHandler on every bind. Thumbnails use a per-adapter
 * BitmapLruCache and a static request queue shared by all instances of this class. The queue's
 * disk cache sits in files/photos, capped at 300 * 1024 * 1024 = 314,572,800 bytes.
 */
package com.veltania.birdseye.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.BitmapLruCache;
import com.veltania.birdseye.helper.SQLiteDatabaseHandler;
import com.veltania.birdseye.model.Product;
import com.veltania.birdseye.model.ProductVariant;

import java.io.File;
import java.util.List;

public class GuideStoreAdapter extends ArrayAdapter<Product> {
    private ImageLoader imageLoader;
    private ImageLoader.ImageCache imageCache;
    private List<ProductVariant> productVariantList;
    private SQLiteDatabaseHandler handler;
    private static final String TAG = "GuideStoreAdapter";
    private static final int DEFAULT_DISK_USAGE_BYTES = 300 * 1024 * 1024;
    private static final String DEFAULT_CACHE_DIR = "photos";
    private static RequestQueue requestQueue;

    public GuideStoreAdapter(Context context, List<Product> objects) {
        super(context, R.layout.guide_store_list_item, objects);
        handler = new SQLiteDatabaseHandler(context);
        this.imageCache = new BitmapLruCache();
        // The first adapter starts the request queue; later ones share it.
        if (requestQueue == null) {
            requestQueue = newCustomRequestQueue(context);
        }
        this.imageLoader = new ImageLoader(requestQueue,
                imageCache);


    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.guide_store_list_item, null);
        }

        TextView tvPackageName = (TextView) convertView.findViewById(R.id.tv_package_name);
        TextView tvAuthorName = (TextView) convertView.findViewById(R.id.tv_author_name);
        TextView tvShortDesc = (TextView) convertView.findViewById(R.id.tv_short_desc);
        TextView tvPkgPrice = (TextView) convertView.findViewById(R.id.tv_pkg_price);
        NetworkImageView imgViewThumbnail = (NetworkImageView) convertView.findViewById(R.id.img_view_pkg);

        tvPackageName.setText(getItem(position).getName());
        tvAuthorName.setText(getItem(position).getAuthor());
        tvShortDesc.setText(getItem(position).getShortDesc());

        // A purchased product short-circuits the price lookup, so no database query runs for it.
        if (getItem(position).isPurchased()) {
            tvPkgPrice.setText("Purchased");
        } else {
            Product subscription = getItem(position);
            // Queried on every bind by the product's primary key; nothing is cached between binds.
            List<ProductVariant> pvList = handler.getProductVariant(subscription.getPrimaryKeyID());
            // With no variants the price text is cleared, so a recycled row shows no earlier
            // price.
            if (pvList != null && pvList.size() > 0 ) {
                // With a single variant its price is shown as is; a price of 4.99 gives "$4.99".
                if (pvList.size() == 1) {
                    tvPkgPrice.setText("$"+pvList.get(0).getPrice());
                } else if (pvList.size() > 1){
                    // The first monthly variant wins and stops the loop. Until then, each
                    // non-monthly variant overwrites the text, so with no monthly variant the last
                    // one's price remains. For [yearly 20, monthly 3] the text ends as "From
                    // $3/mo"; for [yearly 20, lifetime 50] it ends as "$50".
                    for (ProductVariant pv : pvList) {
                        if (pv.getExpires().equalsIgnoreCase("monthly")) {
                            tvPkgPrice.setText("From $"+pv.getPrice() +"/mo");
                            break;
                        } else {
                            tvPkgPrice.setText("$"+pv.getPrice());
                        }
                    }
                }
            } else {
                tvPkgPrice.setText("");
            }
        }


        String url = getItem(position).getThumbnail();
        // An empty URL clears whatever image the recycled view already held.
        if (!TextUtils.isEmpty(url)) {
            imgViewThumbnail.setImageUrl(url, imageLoader);
        } else {
            imgViewThumbnail.setImageUrl(null, imageLoader);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Product getItem(int position) {
        return super.getItem(position);
    }

    private static RequestQueue newCustomRequestQueue(Context ctx) {
        // define cache folder
        File fileCache = ctx.getFilesDir();
        File cacheDir = new File(fileCache, DEFAULT_CACHE_DIR);
        cacheDir.mkdirs();

        HttpStack stack = new HurlStack();
        Network network = new BasicNetwork(stack);

        DiskBasedCache diskBasedCache = new DiskBasedCache(cacheDir, DEFAULT_DISK_USAGE_BYTES);
        RequestQueue customQueue = new RequestQueue(diskBasedCache, network);
        // Started at once so ImageLoader requests are dispatched as soon as they are queued.
        customQueue.start();

        return customQueue;
    }
}
