package cz.dorvezo.gui;

import static org.junit.Assert.assertNotNull;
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

import cz.dorvezo.ali.XML;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.stubs.FarEnd;

/**
 * J57: new voicemail while the app is in the background keeps notification 3 for an account that
 * asks for voicemail pushes, and clears it when no account does.
 */
@RunWith(RobolectricTestRunner.class)
public class VoicemailNotificationTest {

    @Test
    public void voicemailKeepsOrClearsItsNotification() {
        Phone.signIn();
        String account = Instance.Registration.getAccountId(0);
        // Started without a screen, as after a reboot or a push: the app is in the background.
        Application.start(null);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(Application.NOTIFICATION_VOICEMAIL_ID, new Notification());
        FarEnd.voicemail(account, 1);
        Phone.idle();
        assertNull(Shadows.shadowOf(manager).getNotification(Application.NOTIFICATION_VOICEMAIL_ID));

        XML pushed = Instance.Registration.getAccount(0);
        pushed.setChildValue("pushVoicemail", "on");
        Instance.Registration.saveAccount(pushed);
        manager.notify(Application.NOTIFICATION_VOICEMAIL_ID, new Notification());
        FarEnd.voicemail(account, 1);
        Phone.idle();
        assertNotNull(Shadows.shadowOf(manager).getNotification(Application.NOTIFICATION_VOICEMAIL_ID));
    }
}
