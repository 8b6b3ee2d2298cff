/*
 * Builds a WebView in code with JavaScript on, and loads the trimmed Constants.API followed by the
 * page's lower-case name, so TNC loads the API address plus "tnc". A plain WebViewClient makes
 * links open inside the view, not in a browser.
 */
package com.rentalor.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rentalor.app.Constants;

import java.util.Locale;

/**
 * Shows one of the site's pages: the API address followed by the page's name in lower case.
 */
public class WebviewFragment extends Fragment {

    public enum PAGES {
        INFO,
        NEWS,
        FEEDS,
        CONTACT,
        REFUND,
        TNC
    }

    /** Set by whoever creates the fragment, before the view is made. */
    public PAGES page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        // page must be set before this runs; if it is null, the name() call throws.
        webView.loadUrl(Constants.API.trim() + page.name().toLowerCase(Locale.US));
        return webView;
    }
}
