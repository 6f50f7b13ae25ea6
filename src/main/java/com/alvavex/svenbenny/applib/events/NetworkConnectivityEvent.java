/*
 * Both flags default to false; ConnectivityReceiver sets only hasConnection.
 */
package com.alvavex.svenbenny.applib.events;

/**
 * Asks the activity to watch connectivity (startBroadcastReceiver), or tells that the connection
 * changed (hasConnection).
 */
public class NetworkConnectivityEvent {

    public boolean startBroadcastReceiver;

    public boolean hasConnection;
}
