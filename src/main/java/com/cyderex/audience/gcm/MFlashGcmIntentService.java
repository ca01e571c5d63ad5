/*
 * A GCM intent service whose notifications open FlashMainActivity, the value returned by
 * getMainActivity().
 */
package com.cyderex.audience.gcm;

import android.app.Activity;

import com.cyderex.audience.gui.FlashMainActivity;

import cz.dorvezo.audience.gcm.GcmIntentService;

public class MFlashGcmIntentService extends GcmIntentService
{

    public MFlashGcmIntentService()
    {
        super();
    }

    @Override
    protected Class<? extends Activity> getMainActivity()
    {
        return FlashMainActivity.class;
    }

}
