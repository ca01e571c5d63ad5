/*
 * Types service codes into the dialer keypad and checks what each one does: it shows a message
 * dialog, toggles traffic logging, starts a settings activity, or shows a preference-key dialog.
 * The device identifiers are seeded before the first code, so the identifier dialog's text is
 * known in advance. Every code goes through type, which also asserts that the dial field is empty
 * afterwards, so each code also proves the field is cleared.
 */
package cz.dorvezo.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import cz.dorvezo.components.TextWithSwKeyboardLayout;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.module.settings.ui.PrefKeyDialog;
import cz.dorvezo.module.settings.ui.PushTestActivity;
import cz.dorvezo.module.settings.ui.SipLogActivity;

/** J13: the service codes typed on the keypad; each clears the field. */
@RunWith(RobolectricTestRunner.class)
public class DialerServiceCodesTest {
    /**
     * Holds the launched activity; each helper reads its views or its started-activity queue.
     */
    private Activity mMain;

    @Test
    public void serviceCodes() {
        Phone.signIn();
        mMain = new Phone().launch();
        Phone.back(mMain);
        // Both identifiers are set before the first code is typed, so the first code's dialog
        // reads these values.
        Settings.Secure.putString(mMain.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        Shadows.shadowOf((TelephonyManager) mMain.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");

        assertEquals("IMEI: 490154203237518\nUnique ID: 9774d56d682e549c", message("*#06#"));
        // The same code is a toggle: the first use turns traffic logging on, the second turns it
        // off, and the preference is checked between them.
        assertEquals("Logging enabled", message("*#5644464#"));
        assertTrue(Instance.preferences.trafficLogging.get());
        assertEquals("Logging disabled", message("*#5644464#"));

        assertEquals(SipLogActivity.class.getName(), started("*#7469564#").getComponent().getClassName());
        Intent pushTest = started("*#78748378#");
        assertEquals(PushTestActivity.class.getName(), pushTest.getComponent().getClassName());
        // The push test screen receives the default account under this extra.
        assertEquals(Instance.Registration.getDefaultAccount(), pushTest.getStringExtra("INTENT_EXTRA_ID"));

        type("*#2226868#");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrefKeyDialog && ShadowDialog.getLatestDialog().isShowing());
        // Dismissing it means the isShowing check after the next code can pass only if that code
        // opens a dialog of its own.
        ShadowDialog.getLatestDialog().dismiss();
        type("*#7733539#");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrefKeyDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Types the code, takes the newest alert dialog, dismisses it and returns its message text,
     * which the shadow still holds after dismissal.
     */
    private String message(String code) {
        type(code);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.dismiss();
        return Shadows.shadowOf(dialog).getMessage().toString();
    }

    /**
     * getNextStartedActivity takes the intent off the queue, so the next call sees only what the
     * next code starts.
     */
    private Intent started(String code) {
        type(code);
        return Shadows.shadowOf(mMain).getNextStartedActivity();
    }

    private void type(String code) {
        Phone.keys(mMain, code);
        // Runs after every code, whatever the code does.
        assertEquals("", ((TextWithSwKeyboardLayout) mMain.findViewById(R.id.dial_text)).getText());
    }
}
