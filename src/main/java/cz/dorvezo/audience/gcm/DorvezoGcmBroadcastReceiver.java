package cz.dorvezo.audience.gcm;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives push messages and hands them, under a wake lock, to the service of getGcmService().
 */
public abstract class DorvezoGcmBroadcastReceiver extends WakefulBroadcastReceiver {

    protected abstract Class<? extends IntentService> getGcmService();

    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, intent.setComponent(new ComponentName(context, getGcmService())));
    }
}
