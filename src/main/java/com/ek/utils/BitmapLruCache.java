/*
 * Volley's bitmap cache, kept in memory and sized in kilobytes rather than in bitmap count. With a
 * 64 MB memory limit, the capacity is 67108864 / 1024 / 8 = 8192 KB.
 */
package com.ek.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley's image cache: the most recently used bitmaps, up to an eighth of the memory the app
 * may use, counted in kilobytes.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Integer division, so a 100x100 ARGB_8888 bitmap (40000 bytes) counts as 39 KB.
        return bitmap.getByteCount() / 1024;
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
