/*
 * Walks the SIP log screen from start to end. It signs in, launches the main screen, turns traffic
 * logging on and lets a message arrive from the far end, then opens the log through the settings
 * page. It checks that the log text mentions MessageEvent and that Clear empties both the engine
 * log and the shown text. It also checks that Share starts a chooser whose wrapped ACTION_SEND
 * intent is addressed to the support mailbox.
 */
package cz.dorvezo.module.settings.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.stubs.FarEnd;

/** J36: with traffic logging on, the settings page opens the SIP log; Clear empties it, Share mails it. */
@RunWith(RobolectricTestRunner.class)
public class SipLogTest {

    @Test
    public void sipLogShowsClearsAndShares() {
        Phone.signIn();
        Phone phone = new Phone();
        Activity main = phone.launch();
        // Logging is switched on before FarEnd.message, so the traffic of that message can be
        // logged; the MessageEvent check below depends on this.
        Instance.preferences.trafficLogging.set(true);
        FarEnd.message("+12025550199", "hello");
        main.findViewById(R.id.settingsViewId).performClick();
        // The lbl_sip_log click below goes through main, not through the Activity that follow()
        // returns here.
        phone.follow();
        main.findViewById(R.id.lbl_sip_log).performClick();
        Activity log = phone.follow();
        assertTrue(((TextView) log.findViewById(R.id.siplog)).getText().toString().contains("MessageEvent"));

        log.findViewById(R.id.clear).performClick();
        // Phone.idle runs before the asserts, so work posted by the Clear click can finish first.
        Phone.idle();
        // Instance.Log.get returns the engine's traffic buffer as text, and clear() sets that
        // buffer to length zero, so both sides should now read empty.
        assertEquals("", Instance.Log.get());
        assertEquals("", ((TextView) log.findViewById(R.id.siplog)).getText().toString());

        log.findViewById(R.id.share).performClick();
        // Share is expected to start a chooser. The Intent that starts carries the real send
        // Intent in EXTRA_INTENT, so the action and recipients are read from that inner Intent.
        Intent chooser = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertArrayEquals(new String[] {"support@provider.example"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }
}
