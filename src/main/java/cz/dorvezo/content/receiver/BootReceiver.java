/*
 * On any broadcast it receives, starts the application only when the rebootStart flag in its
 * private preferences is true.
 */
package cz.dorvezo.content.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cz.dorvezo.gui.Application;

public final class BootReceiver extends BroadcastReceiver {
    public static final String BOOT_RECEIVER_PREFERENCES = "BOOT_RECEIVER_PREFERENCES";
    public static final String REBOOT_START = "rebootStart";
    public static final String TOP_BAR_NOTIFY = "rebootNotify";

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences preferences = context.getSharedPreferences(BOOT_RECEIVER_PREFERENCES, Context.MODE_PRIVATE);
        // A missing flag counts as false, so nothing starts until something writes true under this
        // key.
        if (!preferences.getBoolean(REBOOT_START, false)) {
            return;
        }
        Application.start(null);
    }
}
