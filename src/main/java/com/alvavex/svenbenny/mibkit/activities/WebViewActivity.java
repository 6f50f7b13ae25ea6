/*
 * Loads the Intent's url in a WebView with JavaScript on, fills the window, and hides the loading
 * indicator when a page finishes. With allowExternalBrowser, the expand button opens the page now
 * shown, or the first url if the WebView has none, with ACTION_VIEW and closes this activity;
 * otherwise the button is hidden. The WebView's history is saved with the instance state and
 * restored on recreation, and Back walks that history before closing.
 */
package com.alvavex.svenbenny.mibkit.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvavex.svenbenny.mibkit.LayoutIds;
import com.alvavex.svenbenny.mibkit.StyleIds;
import com.alvavex.svenbenny.mibkit.ViewIds;

/**
 * In-app browser for the web links of an issue. Where the link allows it, the expand button opens
 * the page in the browser instead.
 */
public class WebViewActivity extends Activity
{
    private WebView webView;

    public static Bundle createArguments(String url, boolean allowExternalBrowser)
    {
        Bundle args = new Bundle();
        args.putString("url", url);
        // The keys must match those onCreate reads from the Intent.
        args.putBoolean("allowExternalBrowser", allowExternalBrowser);
        return args;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setTheme(StyleIds.WebViewFragment);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.webview_dialog);
        // Makes the window fill the screen whatever size the theme would give it.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final String url = getIntent().getStringExtra("url");
        final View progress = findViewById(ViewIds.webview_dialog_loading_progress);

        webView = (WebView) findViewById(ViewIds.webview_dialog_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String loaded)
            {
                // Hidden when any page finishes, later navigations included, and nothing shows it
                // again.
                progress.setVisibility(View.GONE);
                super.onPageFinished(view, loaded);
            }
        });

        View expand = findViewById(ViewIds.webview_dialog_expand_button);
        if (getIntent().getBooleanExtra("allowExternalBrowser", false))
        {
            expand.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // getUrl is null until something has loaded, and then the starting url is
                    // used.
                    String current = webView.getUrl() != null ? webView.getUrl() : url;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(current)));
                    finish();
                }
            });
        }
        else
        {
            expand.setVisibility(View.GONE);
        }

        // restoreState returns null when the bundle holds no WebView state; then the page loads
        // fresh, as on a first start.
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null)
        {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // The saved history is what restoreState reads in onCreate after recreation.
        webView.saveState(outState);
    }

    @Override
    public void onBackPressed()
    {
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }
}
