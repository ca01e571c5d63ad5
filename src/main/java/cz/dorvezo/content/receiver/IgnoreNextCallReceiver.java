/*
 * Sets OutgoingCallReceiver's one-shot static flag, so the next outgoing call broadcast goes
 * through unhandled.
 */
package cz.dorvezo.content.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IgnoreNextCallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        OutgoingCallReceiver.ignoreNextCall();
    }
}
