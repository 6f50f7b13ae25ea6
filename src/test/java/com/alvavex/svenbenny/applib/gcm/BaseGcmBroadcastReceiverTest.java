package com.alvavex.svenbenny.applib.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseGcmBroadcastReceiverTest {

    public static class Receiver extends BaseGcmBroadcastReceiver {
        int resultCode;

        @Override
        protected ComponentName getServiceComponent(Context context) {
            return new ComponentName(context.getPackageName(), Service.class.getName());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            super.onReceive(context, intent);
            resultCode = getResultCode();
        }
    }

    public static class Service extends BaseGcmIntentService {
        public Service() {
            super("test");
        }
    }

    @Test
    public void aGcmMessageGoesToTheServiceUnderAWakeLockThatTheServiceReleases() {
        final Application app = RuntimeEnvironment.getApplication();
        final Receiver receiver = new Receiver();
        app.registerReceiver(receiver, new IntentFilter("com.google.android.c2dm.intent.RECEIVE"));

        app.sendOrderedBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", "{}"), null);
        shadowOf(Looper.getMainLooper()).idle();

        final Intent started = shadowOf(app).getNextStartedService();
        assertEquals(Service.class.getName(), started.getComponent().getClassName());
        assertEquals("{}", started.getStringExtra("payload"));
        assertEquals(Activity.RESULT_OK, receiver.resultCode);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        new Service().onHandleIntent(started);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
