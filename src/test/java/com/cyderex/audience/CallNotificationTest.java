/*
 * Drives one signed-in phone through an answered outgoing call and then two unanswered incoming
 * calls, reading the posted notifications after each step. A Phone.idle() follows each far-end
 * event so the app's looper and background work have posted or removed the notification before it
 * is checked. The helpers read the notification manager's shadow by notification id.
 */
package com.cyderex.audience;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import cz.dorvezo.components.TextWithSwKeyboardLayout;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.stubs.FarEnd;

/**
 * J55: a call placed or answered shows notification 4 until it ends; missed calls show 159753
 * with their count and callers, opening the conversation when only one caller missed.
 */
@RunWith(RobolectricTestRunner.class)
public class CallNotificationTest {

    @Test
    public void callNotifications() {
        Phone.signIn();
        Phone phone = new Phone();
        android.app.Activity main = phone.launch();
        ((TextWithSwKeyboardLayout) main.findViewById(R.id.dial_text)).setText("+12025550130");
        Phone.idle();
        main.findViewById(R.id.dial_button_call).performClick();
        // follow() starts and settles the screen the call button asks for, so the outgoing-call
        // notification exists before it is read.
        phone.follow();
        assertEquals("Outgoing call", text(4));
        assertEquals(MFlashApplication.ACTION_IN_CALL, tap(4).getAction());
        FarEnd.answer("+12025550130");
        Phone.idle();
        assertEquals("Call in progress", text(4));
        FarEnd.end("+12025550130");
        Phone.idle();
        assertNull(notifications().getNotification(4));

        // The returned event's stream key is what a tap must open while only this one caller has
        // missed.
        CallEvent first = FarEnd.ring("+12025550123");
        // Ending a call that was never answered is what makes it a missed call.
        FarEnd.end("+12025550123");
        Phone.idle();
        assertEquals("Missed call", notifications().getNotification(159753).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(first.getStreamKey(), tap(159753).getStringExtra(MFlashApplication.EVENT_STREAM_KEY));
        FarEnd.ring("+12025550124");
        FarEnd.end("+12025550124");
        Phone.idle();
        Notification missed = notifications().getNotification(159753);
        assertEquals("2 missed calls", text(159753));
        // The first line repeats the count, then the callers follow newest first.
        assertArrayEquals(new CharSequence[] {"2 missed calls", "+12025550124", "+12025550123"},
                missed.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES));
        assertEquals(MFlashApplication.ACTION_MISSED_CALL, tap(159753).getAction());
    }

    private static ShadowNotificationManager notifications() {
        return Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * With no notification under that id this fails with a NullPointerException rather than an
     * assertion.
     */
    private static String text(int id) {
        return notifications().getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /**
     * The saved intent is the one wrapped in the notification's PendingIntent, the intent a tap
     * would send.
     */
    private static Intent tap(int id) {
        return Shadows.shadowOf(notifications().getNotification(id).contentIntent).getSavedIntent();
    }
}
