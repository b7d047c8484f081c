/*
 * Builds one page view for each photo on demand in instantiateItem and removes it in destroyItem;
 * the page key is the view itself, which isViewFromObject checks by identity. http(s) strings load
 * through one static Volley RequestQueue shared by all adapters, while each adapter has its own
 * ImageLoader with a fresh BitmapLruCache. Any other string is taken as a file path and decoded
 * synchronously when the page is built.
 */
package com.veltania.birdseye.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.veltania.birdseye.helper.BitmapLruCache;
import com.veltania.birdseye.helper.ImageUtil;
import com.veltania.birdseye.model.Photo;

import java.util.List;

/**
 * One gallery page per photo. A photo is either a file saved on the device, decoded directly, or
 * an http(s) URL, loaded through Volley into a NetworkImageView.
 */
public class ImageSlideAdapter extends PagerAdapter {

    private Context context;
    private List<Photo> photos;
    private ImageLoader imageLoader;
    /**
     * Static, so it lasts for the process and is shared by every adapter, even after the adapter
     * that created it is gone.
     */
    private static RequestQueue requestQueue;

    public ImageSlideAdapter(Context context, List<Photo> photos) {
        this.context = context;
        this.photos = photos;
        // The first adapter starts the request queue; later ones share it.
        if (requestQueue == null) {
            requestQueue = ImageUtil.newCustomRequestQueue(context);
        }
        // Each adapter gets its own cache, so bitmaps are not shared between adapters even though
        // the queue is.
        this.imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
    }

    @Override
    public int getCount() {
        // A null list gives zero pages rather than an error.
        return photos != null ? photos.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the very view it added.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String photo = photos.get(position).getPhoto();
        ImageView imageView;
        // A plain ImageView is used for files: a NetworkImageView without a URL clears its image
        // on layout.
        if (URLUtil.isNetworkUrl(photo)) {
            NetworkImageView networkImageView = new NetworkImageView(context);
            networkImageView.setImageUrl(photo, imageLoader);
            imageView = networkImageView;
        } else {
            imageView = new ImageView(context);
            // decodeFile returns null for a file it cannot read or decode, leaving this page
            // blank.
            imageView.setImageBitmap(BitmapFactory.decodeFile(photo));
        }
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem added and returned.
        container.removeView((View) object);
    }
}
