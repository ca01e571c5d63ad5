package com.cyderex.audience.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cz.dorvezo.gui.Application;
import cz.dorvezo.softphone.gcm.GcmClient;
import cz.dorvezo.softphone.services.SoftphoneService;

/**
 * J54: a push message reaches the receiver, which hands it to the push service; the service wakes
 * the app, which registers for pushes with its sender id and hands the push to the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void pushWakesTheApp() throws InterruptedException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("type", "call"));
        Phone.idle();
        Intent push = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(MFlashGcmIntentService.class.getName(), push.getComponent().getClassName());
        assertFalse(Application.isRunning());

        // The service handles the push on its own thread and waits there for the main thread.
        Robolectric.buildService(MFlashGcmIntentService.class, push).create().startCommand(0, 1);
        for (int i = 0; i < 50 && !Application.isRunning(); i++) {
            Thread.sleep(100);
            Phone.idle();
        }
        assertTrue(Application.isRunning());
        assertEquals(app.getString(R.string.gcm_sender_id), GcmClient.senderId);
        assertEquals(SoftphoneService.class.getName(), Shadows.shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
