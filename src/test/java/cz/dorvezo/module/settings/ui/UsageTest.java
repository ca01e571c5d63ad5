package cz.dorvezo.module.settings.ui;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.stubs.FarEnd;

/** J44: the Usage form shows the engine's talk time in whole units; Reset reads it again. */
@RunWith(RobolectricTestRunner.class)
public class UsageTest {

    @Test
    public void usageShowsTalkTimeAndReloads() {
        Phone.signIn();
        Phone phone = new Phone();
        Activity main = phone.launch();
        Activity usage = phone.settingsRow(main, "Usage");
        assertTrue(Phone.screen(usage).contains("Incoming calls\n  0 seconds"));

        // An answered call of an hour and two minutes (its start set back, as the clock stands still).
        CallEvent call = FarEnd.ring("+12025550199");
        Instance.Calls.answerIncoming(call, Call.DesiredMedia.voiceOnly());
        call.mEstablished -= 3720 * 1000L;
        FarEnd.end("+12025550199");
        Phone.tap(usage, "Reset");
        assertTrue(Phone.screen(usage).contains("Incoming calls\n  1 hour"));
    }
}
