/*
 * Pauses the active SIP conference while the phone's call state is not idle and restores it once
 * the state returns to idle. State is held per receiver instance: mActive prevents pausing or
 * resuming twice, and mConference stores the conference to restore.
 */
package cz.dorvezo.content.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.gui.Application;
import cz.dorvezo.libsoftphone.Instance;

public class IncomingGsmCallReceiver extends BroadcastReceiver {
    private static final Log.Tag TAG = new Log.Tag(IncomingGsmCallReceiver.class);
    private boolean mActive = false;
    private String mConference = null;

    private void pauseSipCalls() {
        // A call can send several PHONE_STATE broadcasts, such as ringing and then off-hook; the
        // guard keeps the second one from overwriting the saved conference with null.
        if (!this.mActive) {
            this.mActive = true;
            this.mConference = Instance.Calls.Conferences.getActive();
            Instance.Calls.Conferences.setActive((String) null);
        }
    }

    private void resumeSipCalls() {
        if (this.mActive) {
            this.mActive = false;
            // Any simulated microphone still running is stopped before the conference is restored.
            if (Instance.Calls.isSimulatedMicrophone()) {
                Instance.Calls.stopSimulatedMicrophone();
            }
            if (this.mConference != null) {
                Instance.Calls.Conferences.setActive(this.mConference);
                this.mConference = null;
            }
        }
    }

    public static boolean isActive() {
        Context context = AndroidUtil.getApplicationContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        // Call state 0 is CALL_STATE_IDLE, so ringing or off-hook count as active. A missing
        // TelephonyManager counts as no call.
        return tm != null && tm.getCallState() != 0;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts are ignored while the application is not running, so nothing is paused or
        // resumed.
        if (!Application.isRunning()) {
            return;
        }
        String action = intent.getAction();
        if (action == null || !action.equals("android.intent.action.PHONE_STATE")) {
            return;
        }
        if (isActive()) {
            pauseSipCalls();
            Log.info(TAG, "Incoming GSM call");
            return;
        }
        resumeSipCalls();
        Log.info(TAG, "GSM call terminated");
    }
}
