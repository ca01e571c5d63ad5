package cz.dorvezo.audience;

import android.content.Intent;

import cz.dorvezo.audience.util.DialMethodUtils;
import cz.dorvezo.gui.Application;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.softphone.gcm.GcmClient;
import cz.dorvezo.softphone.gcm.GcmHandler;

/**
 * Application of the audience GUI: keeps the state and start time of the current call.
 */
public abstract class AudienceApplication extends Application {

    /** Latest call state, set by doNotification. */
    protected Call.State mState;

    private long mCallStartTime;

    /**
     * The push client; start() registers it with the app's sender id.
     */
    @Override
    public GcmHandler createGcmHandler() {
        return new GcmClient();
    }

    @Override
    protected void migrateSettings() {
        DialMethodUtils.getInstance().migrateSettings();
    }

    public Call.State getCallState() {
        return mState;
    }

    /**
     * Forgets the start time when a call ends.
     */
    public void initCallTime() {
        mCallStartTime = 0;
    }

    /**
     * Epoch millis at which the current call was first asked for its start time.
     */
    public long getCallStartTime() {
        if (mCallStartTime == 0)
            mCallStartTime = System.currentTimeMillis();
        return mCallStartTime;
    }

    public void clearCallNotification() {
        clearNotification(NOTIFICATION_IN_CALL_ID);
    }

    /**
     * Intent of the in-app browser for links in messages.
     */
    public abstract Intent getBrowserIntent();
}
