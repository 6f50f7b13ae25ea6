/*
 * Turns each connectivity broadcast into a NetworkConnectivityEvent on the default EventBus. The
 * state it reports is read from NetworkUtils.isConnected when the broadcast arrives, not from the
 * broadcast's extras, so subscribers get the active network's current state.
 */
package com.alvavex.svenbenny.applib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import de.greenrobot.event.EventBus;

import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;
import com.alvavex.svenbenny.applib.network.NetworkUtils;

/**
 * Registered by the activity for connectivity changes once the app is found offline; posts
 * NetworkConnectivityEvent with hasConnection, so the app config is fetched again when the
 * connection returns.
 */
final class ConnectivityReceiver extends BroadcastReceiver {
    final Context context;

    ConnectivityReceiver(Context context) {
        super();
        this.context = context;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final NetworkConnectivityEvent e = new NetworkConnectivityEvent();
        // startBroadcastReceiver stays false, which marks this event as a report of a change
        // rather than a request to start watching.
        e.hasConnection = NetworkUtils.isConnected(this.context);
        EventBus.getDefault().post(e);
    }
}
