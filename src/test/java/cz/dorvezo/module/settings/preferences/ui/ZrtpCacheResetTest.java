/*
 * Turns on traffic logging, clears the log, opens the ZRTP form and taps Clear ZRTP cache. The log
 * must stay empty while the confirmation dialog shows. Only after the positive button and idle
 * must it contain "zrtp cache cleared".
 */
package cz.dorvezo.module.settings.preferences.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cz.dorvezo.libsoftphone.Instance;

/** J43: the ZRTP form's button clears the engine's ZRTP cache once the user confirms. */
@RunWith(RobolectricTestRunner.class)
public class ZrtpCacheResetTest {

    @Test
    public void cacheIsClearedAfterConfirmation() {
        Phone.signIn();
        Phone phone = new Phone();
        Activity main = phone.launch();
        Instance.preferences.trafficLogging.set(true);
        Instance.Log.clear();
        Activity zrtp = phone.settingsRow(main, "ZRTP");

        Phone.tap(zrtp, "Clear ZRTP cache");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // An empty log here shows the tap alone cleared nothing before the user confirmed.
        assertEquals("", Instance.Log.get());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(Instance.Log.get().contains("zrtp cache cleared"));
    }
}
