package com.alvavex.svenbenny.applib.fragments;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvavex.svenbenny.applib.DrawableIds;

/**
 * Keeps the WebFragment's loading flag and menu items in step with page loads.
 */
public class BrowserClient extends WebViewClient {

    final WebFragment fragment;

    public BrowserClient(WebFragment frag) {
        this.fragment = frag;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);

        // Set before the icon swap so a reload tap during the load stops it.
        this.fragment.loading = true;

        if (this.fragment.backItem != null) {
            this.fragment.backItem.setEnabled(this.fragment.webView.canGoBack());
        }

        if (this.fragment.forwardItem != null) {
            this.fragment.forwardItem.setEnabled(this.fragment.webView.canGoForward());
        }

        if (this.fragment.reloadItem != null) {
            this.fragment.reloadItem.setIcon(DrawableIds.web_stop_button);
        }
    }

    /**
     * Updates the navigation menu items once the page has loaded.
     */
    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);

        // When the fragment is detached or not added nothing is updated, so loading stays true.
        if (this.fragment.isDetached() || !this.fragment.isAdded()) return;

        this.fragment.loading = false;

        if (this.fragment.menu != null) {

            if (this.fragment.backItem != null) {
                this.fragment.backItem.setEnabled(this.fragment.webView.canGoBack());
            }

            if (this.fragment.forwardItem != null) {
                this.fragment.forwardItem.setEnabled(this.fragment.webView.canGoForward());
            }

            if (this.fragment.reloadItem != null) {
                // The reload icon is restored only when getResources() is non-null; onPageStarted
                // sets its icon by id.
                if (this.fragment.getResources() != null) {
                    this.fragment.reloadItem.setIcon(this.fragment.getResources().getDrawable(DrawableIds.web_reload_button));
                }
            }
        }
    }
}
