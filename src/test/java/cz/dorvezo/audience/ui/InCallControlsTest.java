/*
 * Places a call from a conversation and, once the far end answers, works the in-call buttons. Mute
 * relabels its button. Speaker switches the route directly, but offers a chooser when a wired
 * headset is present. Hold clears the active conference and a second tap restores it. The DTMF
 * keypad writes its digit into the traffic log. Ending the call finishes the keypad and clears
 * mute, and the next call shows fresh labels.
 */
package cz.dorvezo.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyderex.audience.AddressBook;
import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.stubs.Engine;
import cz.dorvezo.stubs.FarEnd;

/**
 * J15: mute, audio route (toggle, chooser with a headset), hold and resume, the DTMF keypad (its
 * digits go into the call, as the traffic log shows), and what the end of the call undoes: the next
 * call starts active and unmuted.
 */
@RunWith(RobolectricTestRunner.class)
public class InCallControlsTest {

    @Test
    public void controlsDuringAnEstablishedCall() {
        Phone.signIn();
        AddressBook.addContact("Alice Brown", "+12025550123");
        Phone phone = new Phone();
        Activity main = phone.launch();
        // Reuses the contact search and conversation opening from PlaceCallTest.
        PlaceCallTest.openConversation(phone, main, "Alice");
        main.findViewById(R.id.stream_action_btn).performClick();
        FarEnd.answer("+12025550123");
        phone.follow();

        main.findViewById(R.id.btn_mute).performClick();
        assertTrue(Instance.Audio.isMuted());
        assertEquals("Unmute", ((TextView) main.findViewById(R.id.btn_mute)).getText().toString());
        // Without a headset, one tap changes the route straight to the speaker.
        main.findViewById(R.id.btn_speaker).performClick();
        assertEquals(AudioRoute.Speaker, Instance.Audio.getCallAudioRoute());
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        main.findViewById(R.id.btn_speaker).performClick();
        phone.follow();
        AlertDialog routes = (AlertDialog) ShadowDialog.getLatestDialog();
        // List position 2 in the chooser is the headset route.
        routes.getListView().performItemClick(null, 2, 2);
        assertEquals(AudioRoute.Headset, Instance.Audio.getCallAudioRoute());

        main.findViewById(R.id.btn_hold).performClick();
        phone.follow();
        // While on hold no conference is active; the second tap resumes the engine's first call.
        assertEquals(null, Instance.Calls.Conferences.getActive());
        assertTrue(Phone.screen(main).contains("On hold"));
        main.findViewById(R.id.btn_hold).performClick();
        phone.follow();
        assertEquals(Engine.calls.get(0).mConference, Instance.Calls.Conferences.getActive());

        // Logging must be on before the key is pressed, or the dtmf line is never written.
        Instance.preferences.trafficLogging.set(true);
        main.findViewById(R.id.btn_key_pad).performClick();
        Activity keypad = phone.follow();
        View five = keypad.findViewById(R.id.keypad_button_5);
        long now = SystemClock.uptimeMillis();
        // The key is pressed with down and up touch events rather than a click.
        five.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        five.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals("5", ((TextView) keypad.findViewById(R.id.txt_entered_text)).getText().toString());
        assertTrue(Instance.Log.get().contains("dtmf +12025550123 5\n"));

        // Hold is tapped again, and mute is still on when the far end ends the call, so the
        // asserts below show what ending undoes.
        main.findViewById(R.id.btn_hold).performClick();
        FarEnd.end("+12025550123");
        phone.follow();
        assertTrue(keypad.isFinishing());
        assertFalse(Instance.Audio.isMuted());
        assertEquals(View.GONE, main.findViewById(R.id.call_controls).getVisibility());

        main.findViewById(R.id.stream_action_btn).performClick();
        FarEnd.answer("+12025550123");
        phone.follow();
        // Both labels are back to their starting text on the new call, and the last hold tap shows
        // hold works on it.
        assertEquals("Hold", ((TextView) main.findViewById(R.id.btn_hold)).getText().toString());
        assertEquals("Mute", ((TextView) main.findViewById(R.id.btn_mute)).getText().toString());
        main.findViewById(R.id.btn_hold).performClick();
        phone.follow();
        assertEquals(null, Instance.Calls.Conferences.getActive());
    }
}
