package com.cyderex.audience;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.stubs.FarEnd;

/**
 * J56: unread messages show notification 1 with counts and lines cut at 65 characters; reading a
 * conversation refreshes it, and a tap on it with one conversation left opens that one.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageNotificationTest {

    @Test
    public void messageNotification() throws PendingIntent.CanceledException {
        Phone.signIn();
        Phone phone = new Phone();
        phone.launch();
        MessageEvent message = FarEnd.message("+12025550125",
                "Are you coming to the meeting tomorrow at ten, or should we move it to the afternoon?");
        Phone.idle();
        // The first start's welcome message (J8) is unread too.
        Notification n = notification();
        assertEquals("2 new messages in 2 conversations", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("+12025550125: Are you coming to the meeting tomorrow at ten, or \u2026",
                n.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString());
        assertFalse(Shadows.shadowOf(n.contentIntent).getSavedIntent().hasExtra(MFlashApplication.EVENT_STREAM_KEY));

        // The conversation is read, as a tap on a one-conversation notification opens it.
        phone.top().startActivity(new Intent(MFlashApplication.ACTION_INCOMING_MESSAGE)
                .putExtra(MFlashApplication.EVENT_STREAM_KEY, message.getStreamKey()));
        phone.follow();
        n = notification();
        assertEquals("Audience Info", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New message", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        n.contentIntent.send();
        phone.follow();
        assertNull(notification());
    }

    private static Notification notification() {
        return Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }
}
