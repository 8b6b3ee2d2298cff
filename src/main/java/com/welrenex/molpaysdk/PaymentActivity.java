/*
 * Sets up the image loader once, then shows MainFragment with the caller's extras as its
 * arguments.
 */
package com.welrenex.molpaysdk;

import android.app.Activity;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The payment SDK's start. The caller's extras (the mp_* keys of PConstants) become the arguments
 * Bundle that every payment screen shares, beginning with MainFragment; the result the screens set
 * goes back to the caller when they finish this activity.
 */
public class PaymentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The channel logos are loaded through the shared ImageLoader.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        // On recreation, the fragment manager restores the current screen, so a fresh MainFragment
        // is added only on the first start.
        if (savedInstanceState == null) {
            // Without extras, the screens get an empty Bundle instead of null.
            Bundle args = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, MainFragment.newInstance(args))
                    .commit();
        }
    }
}
