/*
 * Works the dial pad of the main screen after sign-in with one address-book contact, Ann Smith at
 * +12025550123. It types with long-press and keys, deletes by tapping or holding the cross, reads
 * the field and the labels, and places a call that opens the conversation and rings in the engine.
 * Each step starts from the field left by the step before, so the order matters. The delete helper
 * sends raw touch events, so a tap and a hold differ only in how far the looper runs between press
 * and release.
 */
package com.cyderex.audience.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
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
import org.robolectric.Shadows;

import cz.dorvezo.audience.ui.StreamDetailFragment;
import cz.dorvezo.components.TextWithSwKeyboardLayout;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.stubs.Engine;

/**
 * J12: keys, long-press 0, IDD prefix, delete, the contact match with its country, Call (a voice
 * call with the internet method), the last number on an empty field, the call menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DialerTest {
    private FlashMainActivity mMain;

    @Test
    public void dialsNumberOnKeypad() {
        AddressBook.addContact("Ann Smith", "+12025550123");
        Phone.signIn();
        Phone phone = new Phone();
        mMain = (FlashMainActivity) phone.launch();
        Phone.back(mMain);
        // A tap on the empty contact label opens nothing.
        mMain.findViewById(R.id.contact).performClick();
        // A click on the label while nothing is typed starts no activity.
        assertNull(Shadows.shadowOf(mMain).getNextStartedActivity());

        // A long-press on the 0 key types "+" instead of a digit.
        mMain.findViewById(R.id.dial_buttons).findViewWithTag("0").performLongClick();
        assertEquals("+", field());
        delete(false);
        assertEquals("", field());
        Phone.keys(mMain, "0044");
        // The typed leading 0044 is shown as +44; trim ignores spacing around it.
        assertEquals("+44", field().trim());
        delete(true);
        Phone.keys(mMain, "2025550199");
        Phone.idle();
        // 2025550199 matches no contact, so the label offers to add one.
        assertEquals("Add to contacts", text(R.id.contact));
        delete(true);
        Phone.keys(mMain, "2025550123");
        // Idling before the checks lets posted updates to the field and labels run.
        Phone.idle();
        // The ten digits match Ann's +12025550123, so the field is formatted as a US number and
        // the country reads USA.
        assertEquals("(202) 555-0123", field());
        assertEquals("USA", text(R.id.dial_country));
        assertEquals("Ann Smith Mobile", text(R.id.contact));

        mMain.findViewById(R.id.dial_button_call).performClick();
        phone.follow();
        assertTrue(mMain.getSupportFragmentManager().findFragmentById(R.id.stream_frame) instanceof StreamDetailFragment);
        // The engine gets the digits as typed, without the formatting shown in the field.
        assertEquals("2025550123", Engine.calls.get(0).getRemoteUser(0).getTransportUri());
        assertEquals(Call.State.Ringing, Instance.Calls.getState(Engine.calls.get(0)));

        Phone.back(mMain);
        // After going back, Call puts the last dialled number into the field instead of calling.
        mMain.findViewById(R.id.dial_button_call).performClick();
        assertEquals("(202) 555-0123", field());
        mMain.findViewById(R.id.keypad_menu_button).performClick();
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.keypad_menu).getVisibility());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.call_item).getVisibility());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.call_item_local).getVisibility());
        // Of the four call menu items, only video is hidden.
        assertEquals(View.GONE, mMain.findViewById(R.id.call_item_video).getVisibility());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.message_item).getVisibility());
    }

    /** A tap deletes one character; holding the key deletes them all. */
    private void delete(boolean hold) {
        View cross = mMain.findViewById(R.id.dial_cross);
        long now = SystemClock.uptimeMillis();
        // Both events use the same down time, so the later up ends this same gesture.
        cross.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Runs the tasks already due on the main looper, which is all a short tap allows before
        // release.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        if (hold)
            Phone.idle();
        cross.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private String field() {
        // The text lives in the EditText inside the custom layout, not in the layout itself.
        return ((TextWithSwKeyboardLayout) mMain.findViewById(R.id.dial_text)).getEditText().getText().toString();
    }

    private String text(int id) {
        return ((TextView) mMain.findViewById(id)).getText().toString();
    }
}
