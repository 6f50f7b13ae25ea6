/*
 * Intercepts every link a WebView tries to open and turns custom schemes into app events posted on
 * the default EventBus. "openwindow" links are handed to an external viewer, "popup", "media",
 * "internal", "jump" and "trigger" links become the matching event, and any other URL is loaded
 * into the same WebView. After each page load it calls a JavaScript function on the page.
 */
package com.alvavex.svenbenny.mibkit.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.MediaEvent;
import com.alvavex.svenbenny.mibkit.events.PopupEvent;
import com.alvavex.svenbenny.mibkit.events.TriggerEvent;

/**
 * This WebView client captures custom protocols like "internal://" or "trigger://" and processes them.
 */
public class SchemeWebViewClient extends WebViewClient
{
	private final Context context;

	public SchemeWebViewClient(Context context)
	{
		this.context = context;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{

		Uri uri = Uri.parse(url);
		// startsWith rather than an exact match, so any scheme beginning with "openwindow" is
		// treated the same.
		if (uri != null && uri.getScheme() != null && uri.getScheme().startsWith("openwindow"))
		{
			// the web address follows the scheme; a link without one opens nothing
			int start = url.indexOf("http");
			if (start >= 0)
			{
				url = url.substring(start); // remove this for actual uri

				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(i);
			}
		}
		else if (uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("popup"))
		{
	
			String[] parts = uri.getSchemeSpecificPart().substring(2).split("/");

			PopupEvent ev = new PopupEvent();
			ev.mPopup = parts[0];
			
			if (parts.length > 1 && parts[1] != null)
			{
				ev.mAction = parts[1];
			}
			EventBus.getDefault().post(ev);
		}
		else if (uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("media"))
		{
			
			String[] parts = uri.getSchemeSpecificPart().substring(2).split("/");			

			MediaEvent ev = new MediaEvent();
			ev.mMediaId = parts[0];
			
			
			
			if (parts.length > 1 && parts[1] != null)
			{
				ev.mAction = parts[1];
			}
		
			EventBus.getDefault().post(ev);
		}
		else if (uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("internal"))
		{
			InternalLinkEvent ev = new InternalLinkEvent();
			ev.mDestination = uri.getSchemeSpecificPart().substring(2);
			EventBus.getDefault().post(ev);
		}
		else if (uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("jump"))
		{
			String urlString = uri.toString();
			String path = uri.toString().substring(urlString.indexOf("/") + 1, urlString.length());
			JumpEvent ev = new JumpEvent();
			ev.mPath = path;
			EventBus.getDefault().post(ev);
		}
		else if (uri != null && uri.getScheme() != null && uri.getScheme().equalsIgnoreCase("trigger"))
		{
			TriggerEvent ev = new TriggerEvent();
			ev.mTriggerId = uri.getSchemeSpecificPart().substring(2);
			EventBus.getDefault().post(ev);
		}
		else
		{
			view.loadUrl(url);
		}

		// Always true, so the WebView never loads a link by itself; ordinary URLs are loaded
		// explicitly above.
		return true;
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		// Notify the external object when the view is ready
		// todo: do we need this javascript notification??
		view.loadUrl("javascript:onViewEnteredSafeZone(true)");
		// The page's onViewEnteredSafeZone function is called before the superclass handler runs.
		super.onPageFinished(view, url);
	}

}
