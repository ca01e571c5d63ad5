package cz.dorvezo.gui;

import static org.junit.Assert.assertNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cz.dorvezo.libsoftphone.data.Voicemail;
import cz.dorvezo.stubs.Engine;

/** J57: a voicemail event while the app is in the background clears notification 3. */
@RunWith(RobolectricTestRunner.class)
public class VoicemailNotificationTest {

    @Test
    public void voicemailClearsItsNotification() {
        // Started without a screen, as after a reboot or a push: the app is in the background.
        Application.start(null);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(Application.NOTIFICATION_VOICEMAIL_ID, new Notification());
        Engine.post(o -> o.onVoicemail("1001", new Voicemail.Record()));
        Phone.idle();
        assertNull(Shadows.shadowOf(manager).getNotification(Application.NOTIFICATION_VOICEMAIL_ID));
    }
}
