/*
 * Builds a WebView for a block element, loads the element's uri into it, and later tells the
 * loaded page through javascript: URLs which zone the view is in. createView turns on JavaScript
 * and DOM storage and routes navigation through SchemeWebViewClient. For internal links it clears
 * the view's background. Touches go to WebTouchListener, and a GestureDetector built on
 * GestureListener is kept in gestureDetector. setInsideZone does nothing until createView has run.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.alvavex.svenbenny.mibkit.utils.SchemeWebViewClient;

public class WebClickable extends BlockElement
{
    public int linkType = 0;

    WebView webView = null;

    GestureDetector gestureDetector;

    public boolean wideViewPort = false;
    public boolean overviewMode = false;

    public boolean resizeOnRotate = false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public final View createView(Context context)
    {
        webView = new WebView(context);

        // uri must be non-null at this point; its string form is what gets loaded.
        final String link = uri.toString();

        final WebSettings webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setDomStorageEnabled(true);
        // The two file-URL setters exist from API 16, which is the first level above
        // ICE_CREAM_SANDWICH_MR1. On those versions they turn off script access from file pages to
        // other files and to any origin.
        if (Build.VERSION.SDK_INT >  Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new SchemeWebViewClient(context));


        if (linkType == LinkType.internal)
        {
            webView.setBackgroundColor(0x00000000);// transparent
            // setBackground exists from Jelly Bean; on older versions the view is switched to a
            // software layer instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                webView.setBackground(null);
            else
                webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            webView.setBackgroundResource (0x00000000);
        }

        gestureDetector  = new GestureDetector(context,  new GestureListener(this));

        webView.setOnTouchListener(new WebTouchListener(this));

        // Both settings follow wideViewPort and are applied before loadUrl, so the first layout
        // already uses them.
        if (wideViewPort)
        {
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
        }

        webView.loadUrl(link);

        return webView;
    }

    // tells the page whether the view entered the inside area or the safe zone
    public final void setInsideZone(boolean value)
    {
        // Before createView there is no web view, so the call does nothing. Both branches pass
        // true, and the choice of function carries the state: false calls
        // onViewEnteredSafeZone(true).
        if (webView != null)
        {
            if (value)
                webView.loadUrl("javascript:onViewEnteredInside(true)");
            else
                webView.loadUrl("javascript:onViewEnteredSafeZone(true)");
        }
    }
}
