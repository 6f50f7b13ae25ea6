package com.alvavex.svenbenny.applib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvavex.svenbenny.applib.events.NetworkConnectivityEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConnectivityReceiverTest {

    private NetworkConnectivityEvent received;

    public void onEvent(NetworkConnectivityEvent e) {
        received = e;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void aConnectivityChangeTellsWhetherTheConnectionIsBack() {
        final Application app = RuntimeEnvironment.getApplication();
        final ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final ConnectivityReceiver receiver = new ConnectivityReceiver(app);
        EventBus.getDefault().register(this);
        final Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        shadowOf(cm).setActiveNetworkInfo(null);
        receiver.onReceive(app, change);
        assertFalse(received.hasConnection);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        receiver.onReceive(app, change);
        assertTrue(received.hasConnection);
        assertFalse(received.startBroadcastReceiver);
    }
}
