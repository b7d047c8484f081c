/*
 * Keeps decoded bitmaps in memory, keyed by URL, for Volley's ImageLoader, and evicts the least
 * recently used ones once their total size in kilobytes passes the limit.
 */
package com.veltania.birdseye.helper;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory bitmap cache for Volley's ImageLoader. Sizes are counted in kilobytes, and the cache
 * may hold up to an eighth of the memory available to the app.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        super(getDefaultLruCacheSize());
    }

    private static int getDefaultLruCacheSize() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // For example, a 64 MB heap limit gives 65536 KB and a cache limit of 8192 KB.
        return maxMemory / 8;
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Counts in KB to match the limit. A 100 by 100 bitmap with 400 bytes per row is 40000
        // bytes, which counts as 39.
        return value.getRowBytes() * value.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
