/*
 * Puts an answered internet call through the cellular states ringing, off-hook and idle. It checks
 * that the active conference is taken away on ringing and returns, as the same conference, once
 * the cellular call ends. The internet call is set up through the far-end stub and answered with
 * voice only before any cellular state is sent.
 */
package cz.dorvezo.content.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.stubs.FarEnd;

/** J59: a cellular call takes the internet call off the line; when it ends the call is back. */
@RunWith(RobolectricTestRunner.class)
public class IncomingGsmCallReceiverTest {

    @Test
    public void cellularCallPausesTheInternetCall() {
        Phone.signIn();
        new Phone().launch();
        CallEvent call = FarEnd.ring("+12025550123");
        Phone.idle();
        Instance.Calls.answerIncoming(call, Call.DesiredMedia.voiceOnly());
        Phone.idle();
        // The conference is kept so that the one restored later can be compared with it.
        String conference = Instance.Calls.Conferences.getActive();
        assertNotNull(conference);

        cellular(TelephonyManager.CALL_STATE_RINGING);
        assertNull(Instance.Calls.Conferences.getActive());
        cellular(TelephonyManager.CALL_STATE_OFFHOOK);
        // Off-hook and then idle model a cellular call that is answered and then hung up.
        cellular(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(conference, Instance.Calls.Conferences.getActive());
    }

    /**
     * Sets the shadow TelephonyManager's call state first and only then broadcasts the change, so
     * that a receiver reading the state sees the new value. It then idles so the receiver's work
     * is finished before the caller asserts.
     */
    private static void cellular(int state) {
        Context app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Phone.idle();
    }
}
