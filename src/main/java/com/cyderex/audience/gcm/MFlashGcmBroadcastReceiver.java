/*
 * A GCM broadcast receiver that hands incoming messages to MFlashGcmIntentService.
 */
package com.cyderex.audience.gcm;

import android.app.IntentService;

import cz.dorvezo.audience.gcm.DorvezoGcmBroadcastReceiver;

public class MFlashGcmBroadcastReceiver extends DorvezoGcmBroadcastReceiver
{

    @Override
    protected Class<? extends IntentService> getGcmService()
    {
        return MFlashGcmIntentService.class;
    }
}
