/*
 * Describes a rectangular touch target inside a block and carries out its link when it is
 * triggered. open() branches on the scheme of the inherited uri. Popup, media, internal, trigger
 * and jump-style links become events posted on the default EventBus, while mailto, http(s) and
 * youtube links start an Activity through the given Context. createView builds the ClickableView
 * and attaches ClickListener and LongClickListener only when trigger is Tap. parseLinkType and
 * parseTrigger turn attribute strings into the linkType and trigger values that open() and
 * createView test.
 */
package com.alvavex.svenbenny.mibkit.model;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.alvavex.svenbenny.mibkit.activities.WebViewActivity;
import com.alvavex.svenbenny.mibkit.events.InternalLinkEvent;
import com.alvavex.svenbenny.mibkit.events.JumpEvent;
import com.alvavex.svenbenny.mibkit.events.MediaEvent;
import com.alvavex.svenbenny.mibkit.events.PopupEvent;
import com.alvavex.svenbenny.mibkit.events.TriggerEvent;
import com.alvavex.svenbenny.mibkit.utils.Logger;

import de.greenrobot.event.EventBus;

public class ClickableArea extends BlockElement
{
    public int linkType = 0;

    public boolean allowExternalBrowser = false;

    public int x = 0;
    public int y = 0;
    public int height = 0;
    public int width = 0;

    public TriggerType trigger;
    public String      label = null;

    /**
     * Id that trigger:// links open this area by
     */
    public String      triggerId = null;

    /**
     * A nonzero integer gives external and "0" gives internal, so "1" returns LinkType.external.
     * Null gives 0, which matches neither constant, so open() then takes the ACTION_VIEW path for
     * http links. A non-numeric string makes Integer.valueOf throw NumberFormatException.
     */
    public static int parseLinkType(String string)
    {
        if (string != null)
            return (Integer.valueOf(string).intValue() != 0) ? LinkType.external : LinkType.internal;

        return 0;
    }

    /**
     * Returns null rather than TriggerType.None for null or unknown text. createView treats both
     * the same way: only Tap gets listeners.
     */
    public static TriggerType parseTrigger(String string)
    {
        if (string != null)
        {
            if (string.equalsIgnoreCase("none"))
                return TriggerType.None;
            else if (string.equalsIgnoreCase("tap"))
                return TriggerType.Tap;
            else if (string.equalsIgnoreCase("visible"))
                return TriggerType.Visible;
        }

        return null;
    }

    /**
     * Opens the clickable area link
     *
     * @param context UI context
     */
    public final void open(Context context)
    {
        Logger.log( "ClickableArea", "I was triggered! " + this.toString() );

        if (this.uri != null && this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase( "popup" ))
        {
            String[] segments = this.uri.getSchemeSpecificPart().substring(2).split( "/" );

            PopupEvent event = new PopupEvent();
            event.mPopup = segments[0];
            if (segments.length > 1 && segments[1] != null)
                event.mAction = segments[1];

            EventBus.getDefault().post(event);
        }
        else if (this.uri != null && this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase( "media" ))
        {
            String[] segments = this.uri.getSchemeSpecificPart().substring(2).split( "/" );

            MediaEvent event = new MediaEvent();
            event.mMediaId = segments[0];
            if (segments.length > 1 && segments[1] != null)
                event.mAction = segments[1];

            EventBus.getDefault().post(event);
        }
        else if (this.uri != null && this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase( "internal" ))
        {
            InternalLinkEvent event = new InternalLinkEvent();
            event.mDestination = this.uri.getSchemeSpecificPart().substring(2);
            EventBus.getDefault().post(event);
        }
        else if (this.uri != null && this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase( "mailto" ))
        {
            Intent in = new Intent(Intent.ACTION_SENDTO);
            if (this.uri.getSchemeSpecificPart().startsWith("//"))
                this.uri = Uri.parse(this.uri.getScheme() + ":" + this.uri.getSchemeSpecificPart().substring(2));

            in.setData(this.uri);
            in = Intent.createChooser(in, "Send mail...");
            // context need not be an Activity, and Android requires NEW_TASK when an Activity is
            // started from a non-Activity context.
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }
        else if (this.uri != null && this.uri.getScheme() != null && (this.uri.getScheme().equalsIgnoreCase( "http" )
                 || this.uri.getScheme().equalsIgnoreCase( "https" )))
        {
            Intent in;
            // Internal links open in WebViewActivity, which is told whether it may hand off to an
            // outside browser. Any other linkType, including the default 0, goes to whatever app
            // handles ACTION_VIEW for the URL.
            if (this.linkType == LinkType.internal)
            {
                in = new Intent(context, WebViewActivity.class);
                in.putExtras(WebViewActivity.createArguments(this.uri.toString(), allowExternalBrowser));
            }
            else
            {
                in = new Intent(Intent.ACTION_VIEW, this.uri);
                in.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED );
            }
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }
        else if (this.uri != null && this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase( "trigger" ))
        {
            TriggerEvent event = new TriggerEvent();
            event.mTriggerId = this.uri.getSchemeSpecificPart().substring(2);
            EventBus.getDefault().post(event);
        }
        else if (this.uri != null && this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase( "youtube" ))
        {
            // Keeps everything after "youtube:", including the query. The fragment is added back
            // because getSchemeSpecificPart leaves it out.
            Uri uri = Uri.parse(this.uri.getSchemeSpecificPart() + (this.uri.getFragment() != null ? "#" + this.uri.getFragment() : ""));
            Intent in = new Intent(Intent.ACTION_VIEW, uri);
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(in);
        }
        else if (this.uri != null)
        {
            String path = this.uri.toString();
            if (this.uri.getScheme() != null && this.uri.getScheme().equalsIgnoreCase( "jump" ))
            {
                path = this.uri.toString().substring(path.indexOf("/") + 1, path.length());
            }
            JumpEvent event = new JumpEvent();
            event.mPath = path;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Creates the touch target view for this area
     *
     * @param context UI context
     */
    @Override
    public final View createView(Context context)
    {
        // When Logger.debug is set, the area gets a translucent red tint so its bounds can be
        // seen.
        View clickableViewObject = new ClickableView(this, context);
        if (Logger.debug)
            clickableViewObject.setBackgroundColor(0x22ff0000);

        if (this.trigger == TriggerType.Tap)
        {
            clickableViewObject.setOnClickListener( new ClickListener(this, context) );
            clickableViewObject.setOnLongClickListener( new LongClickListener(this) );
        }

        return clickableViewObject;
    }

    @Override
    public String toString()
    {
        // Any linkType other than internal prints as external, including 0. The output reads like
        // "[type: internal], allowExternalBrowser: false, x: 0, ...".
        String self = "[";

        if (this.linkType == LinkType.internal)
            self += "type: internal], ";
        else
            self += "type: external], ";

        self += "allowExternalBrowser: " + this.allowExternalBrowser + ", ";
        self += "x: " + x + ", " + "y: " + y + ", "  + "height: " + this.height + ", " + "width: " + this.width + ", ";
        self += "uri: " + this.uri + ", " + "trigger: " + this.trigger;

        return self;
    }
}
