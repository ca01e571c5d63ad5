/*
 * Sends the boot broadcast twice, once without and once with the "start after reboot" flag in the
 * boot receiver's own preferences. Each broadcast is followed by Phone.idle() so that the receiver
 * has run before Application.isRunning() is checked.
 */
package cz.dorvezo.content.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cz.dorvezo.gui.Application;
import cz.dorvezo.softphone.services.SoftphoneService;

/** J53: after a reboot the app starts only when "start after reboot" is on. */
@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void startsAfterRebootOnlyWhenAsked() {
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.idle();
        // With the flag unset, the broadcast leaves the app stopped.
        assertFalse(Application.isRunning());

        // What the other settings (J42) store when "start after reboot" is switched on.
        app.getSharedPreferences(BootReceiver.BOOT_RECEIVER_PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(BootReceiver.REBOOT_START, true).commit();
        // commit() writes the flag synchronously, so it is already stored when this second
        // broadcast is handled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Phone.idle();
        assertTrue(Application.isRunning());
        // Starting after boot also starts the softphone service, and this is the first service the
        // shadow application records.
        assertEquals(SoftphoneService.class.getName(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
