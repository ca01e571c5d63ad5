/*
 * Has the far end ring the app three times and drags the incoming call screen's handle to answer
 * or reject. settle performs the drag, checks that the screen finishes and follows to the next
 * activity. An answered call opens in the main activity that was already running. A rejected call
 * leaves the engine with no calls. When the app was in the background, rejecting destroys the main
 * activity and the app stays in the background.
 */
package cz.dorvezo.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.cyderex.audience.AddressBook;
import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.stubs.Engine;
import cz.dorvezo.stubs.FarEnd;

/**
 * J17: the far end rings the app; the incoming call screen shows the caller; dragging its handle
 * left answers and opens the conversation, dragging it up rejects; rejected while the app was in
 * the background, the app closes again.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {

    /** Drags the handle of the incoming call screen on top to (x, y), fractions of the widget's size. */
    static void settle(Phone phone, float x, float y) {
        Activity screen = phone.top();
        View widget = screen.findViewById(R.id.incomingCallWidget);
        long now = SystemClock.uptimeMillis();
        // Each drag starts at the widget's centre; x = 0, y = 0.5 ends at the left edge at mid
        // height, and x = 0.5, y = 0 ends at the top edge at the centre.
        int w = widget.getWidth(), h = widget.getHeight();
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, w / 2f, h / 2f, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, w * x, h * y, 0));
        widget.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, w * x, h * y, 0));
        // The screen must be finishing once the handle is released; follow then moves to whatever
        // comes next.
        assertTrue(screen.isFinishing());
        phone.follow();
    }

    @Test
    public void answerThenReject() {
        Phone.signIn();
        AddressBook.addContact("Alice Brown", "+12025550123");
        Phone phone = new Phone();
        Activity main = phone.launch();

        CallEvent call = FarEnd.ring("+12025550123");
        assertTrue(phone.follow() instanceof IncomingCallScreen);
        // The caller's contact name, then the number on an indented line.
        assertTrue(Phone.screen(phone.top()).contains("Alice Brown\n  +12025550123"));
        settle(phone, 0, 0.5f);
        assertEquals(Call.State.Established, call.mState);
        // Answering returns to the existing main activity rather than a new one.
        assertSame(main, phone.top());
        assertTrue(Phone.screen(main).contains("Connected"));
        FarEnd.end("+12025550123");
        phone.follow();

        CallEvent second = FarEnd.ring("+12025550124");
        phone.follow();
        settle(phone, 0.5f, 0);
        assertEquals(Call.State.IncomingRejected, second.mState);
        // Rejecting leaves no call in the engine.
        assertTrue(Engine.calls.isEmpty());
        // The first call's entry still reads Answered after the rejection.
        assertTrue(Phone.screen(main).contains("Answered"));

        // Going home and idling puts the app in the background before the third ring.
        phone.home();
        Phone.idle();
        assertTrue(Instance.System.isApplicationInBackground());
        CallEvent third = FarEnd.ring("+12025550125");
        assertTrue(phone.follow() instanceof IncomingCallScreen);
        settle(phone, 0.5f, 0);
        assertEquals(Call.State.IncomingRejected, third.mState);
        // The main activity is destroyed rather than brought back, and the app stays in the
        // background.
        assertTrue(main.isDestroyed());
        assertTrue(Instance.System.isApplicationInBackground());
    }
}
