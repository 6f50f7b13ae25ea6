/*
 * Shows the URL from the brand_myaccount_url string resource in a web view titled with
 * myaccount_title: the title is set, web_fragment is inflated, and the inherited webView field is
 * filled, configured and then loaded.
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
 * The My Account screen: the brand's account page (brand_myaccount_url) in a web view, with the
 * web menu. The menu offers it only when the app config enables the subscription API.
 */
public final class MyAccountFragment extends WebFragment {

    public MyAccountFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        setActionBarTitle(R.string.myaccount_title);
        final View view = inflateLayout(R.layout.web_fragment, container, false);
        webView = (WebView) view.findViewById(R.id.webView);
        configureWebView();
        // Runs on every view creation, so each new view starts again from that URL.
        webView.loadUrl(getString(R.string.brand_myaccount_url));
        return view;
    }
}
