/*
 * Shows the URL from the brand_live_url string resource in a web view under the live_title action
 * bar title, using the layout inflation and web view setup of the WebFragment base class.
 */
package com.alvavex.svenbenny.whitelabelapplication.navigation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alvavex.svenbenny.applib.fragments.WebFragment;

import woodland.exploremore.R;

/**
 * The Live screen: the brand's live page (brand_live_url) in a web view, with the web menu.
 */
public final class LiveFragment extends WebFragment {

    public LiveFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setActionBarTitle(R.string.live_title);
        final View view = inflateLayout(R.layout.web_fragment, container, false);
        // Fills the inherited webView field before configureWebView runs and the page loads.
        webView = (WebView) view.findViewById(R.id.webView);
        configureWebView();
        webView.loadUrl(getString(R.string.brand_live_url));
        return view;
    }
}
