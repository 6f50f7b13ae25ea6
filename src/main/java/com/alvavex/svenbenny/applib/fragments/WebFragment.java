/*
 * Hosts a WebView with back, forward, reload/stop and external-browser menu items.
 * onCreateOptionsMenu() caches the items in public fields, which BrowserClient updates as pages
 * start and finish. webView is assigned outside this class and must be set before
 * configureWebView() runs, which happens when an app-config event reports success.
 */
package com.alvavex.svenbenny.applib.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvavex.svenbenny.applib.MenuIds;
import com.alvavex.svenbenny.applib.ViewIds;
import com.alvavex.svenbenny.serviceplus.events.ServicePlusGetAppConfigCompleteEvent;

public class WebFragment extends BaseFragment {

    /**
     * BrowserClient sets this true when a page starts and false when it finishes. It decides
     * whether the reload item stops or reloads.
     */
    protected boolean loading = false;

    public WebView webView;

    public Menu menu;
    public MenuItem backItem;
    public MenuItem forwardItem;
    public MenuItem reloadItem;

    /**
     * Returns true for the four web items once webView exists; every other item goes to
     * super.onOptionsItemSelected(item).
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {

        // With webView null the four items match no branch and fall through to
        // super.onOptionsItemSelected(item).
        if (item.getItemId() == ViewIds.externalBrowser && this.webView != null) {

            // Hands the page's current URL to whichever activity handles ACTION_VIEW.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(this.webView.getUrl()));
            getActivity().startActivity(intent);

        } else if (item.getItemId() == ViewIds.back && this.webView != null) {

            this.webView.goBack();
            if (!this.webView.canGoBack()) {
                // Disabled once history runs out; BrowserClient re-enables it at the next page
                // start if going back becomes possible.
                item.setEnabled(false);
            }

        } else if (item.getItemId() == ViewIds.forward && this.webView != null) {

            this.webView.goForward();
            if (!this.webView.canGoForward()) {
                item.setEnabled(false);
            }

        } else if (item.getItemId() == ViewIds.reload && this.webView != null) {

            if (loading) {
                this.webView.stopLoading();
            } else {
                this.webView.reload();
            }


        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.base_web_menu, menu);
        // The menu and items are kept for BrowserClient. findItem returns null for an id the
        // inflated menu lacks, hence the null checks before each use.
        this.menu = menu;

        this.backItem = this.menu.findItem(ViewIds.back);
        this.forwardItem = this.menu.findItem(ViewIds.forward);
        this.reloadItem = this.menu.findItem(ViewIds.reload);

        // If the WebView already exists when the menu is built, back and forward are synced now
        // instead of waiting for the next page event.
        if (webView != null) {
            if (this.backItem != null) {
                this.backItem.setEnabled(this.webView.canGoBack());
            }

            if (this.forwardItem != null) {
                this.forwardItem.setEnabled(this.webView.canGoForward());
            }
        }
    }

    /**
     * EventBus calls this on the main thread only while the fragment is registered. If the config
     * fails, the WebView is left unconfigured.
     */
    public void onEventMainThread(ServicePlusGetAppConfigCompleteEvent e) {
        if (e.success) {
            configureWebView();
        }
    }

    @SuppressLint({"SetJavaScriptEnabled"}) public void configureWebView() {

        webView.setWebViewClient(createWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
    }

    public WebViewClient createWebViewClient() {
        // Subclasses can override this to supply another client; BrowserClient holds this fragment
        // so it can update its menu.
        return new BrowserClient(this);
    }
}
