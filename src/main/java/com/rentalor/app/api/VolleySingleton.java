/*
 * Lazily builds one Volley RequestQueue and one ImageLoader backed by a BitmapLruCache on the
 * first getInstance call. Both are held in public static fields, so other code such as
 * VideoAdapter reads them directly.
 */
package com.rentalor.app.api;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ek.utils.BitmapLruCache;

public class VolleySingleton {

    private static VolleySingleton mInstance = null;

    public static ImageLoader mImageLoader;
    public static RequestQueue mRequestQueue;

    public static VolleySingleton getInstance(Context context) {
        // Only the first call's context is used to build the queue; contexts passed on later calls
        // are ignored.
        if (mInstance == null) {
            mInstance = new VolleySingleton();

            mRequestQueue = Volley.newRequestQueue(context);
            mImageLoader = new ImageLoader(mRequestQueue, new BitmapLruCache());
        }

        return mInstance;
    }

    public RequestQueue getRequestQueue(){
        return mRequestQueue;
    }
}
