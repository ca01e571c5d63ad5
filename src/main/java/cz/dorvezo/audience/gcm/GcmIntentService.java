package cz.dorvezo.audience.gcm;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import cz.dorvezo.gui.Application;

/**
 * Handles a received push message on a worker thread: the extras go to
 * {@link Application#handlePush}, then the wake lock of the receiver is released.
 */
public abstract class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    protected abstract Class<? extends Activity> getMainActivity();

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty())
            Application.handlePush(this, extras);
        DorvezoGcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}
