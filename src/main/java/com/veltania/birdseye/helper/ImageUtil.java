package com.veltania.birdseye.helper;

import android.content.Context;

import com.android.volley.Network;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class ImageUtil {
    private static final String DEFAULT_CACHE_DIR = "photos";
    /**
     * 300 * 1024 * 1024 = 314,572,800 bytes.
     */
    private static final int DEFAULT_DISK_USAGE_BYTES = 300 * 1024 * 1024;

    /**
     * Creates a new custom request queue. (With custom cache directory value for the
     * cache).
     *
     * @param context The context for creating the queue.
     */
    public static RequestQueue newCustomRequestQueue(Context context) {
        // Using the application files directory for storing images (NOT external storage)
        File rootCache = context.getFilesDir();
        File cacheDir = new File(rootCache, DEFAULT_CACHE_DIR);
        cacheDir.mkdirs();

        HttpStack stack = new HurlStack();
        Network network = new BasicNetwork(stack);
        // Unlike the cache dir, the files dir is not purged by the system when storage runs low,
        // so this byte cap is what bounds the photo cache.
        DiskBasedCache diskBasedCache = new DiskBasedCache(cacheDir, DEFAULT_DISK_USAGE_BYTES);
        RequestQueue mRequestQueue = new RequestQueue(diskBasedCache, network);
        mRequestQueue.start();
        return mRequestQueue;
    }

}
