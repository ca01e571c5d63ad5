/*
 * Feeds checkForUpdate an update description written to a local file, and checks that a
 * notification appears only for a version the app counts as newer. Each check overwrites the same
 * file and idles the looper before the notification is looked up. The test expects no notification
 * for "1.0" or "1.0-beta" and one for "1.0.1", carrying the description as its text and the
 * download URL in its content intent.
 */
package cz.dorvezo.gui;

import static org.junit.Assert.assertEquals;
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
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** J58: an update description (from a file: URL here) is announced only when its version is newer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateNotificationTest {

    @Test
    public void announcesOnlyNewerVersions() throws IOException {
        // Makes AsyncTask work run on the calling thread, so the fetch has finished before
        // Phone.idle() delivers its result.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        check("1.0");
        assertNull(notifications().getNotification(Application.NOTIFICATION_NEW_UPDATE_ID));
        // A version with a non-numeric part must not produce a notification either.
        check("1.0-beta");
        assertNull(notifications().getNotification(Application.NOTIFICATION_NEW_UPDATE_ID));
        check("1.0.1");
        Notification n = notifications().getNotification(Application.NOTIFICATION_NEW_UPDATE_ID);
        assertEquals("Better calls", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification is expected to open the download URL from the description.
        assertEquals("https://my.provider.example/app.apk", Shadows.shadowOf(n.contentIntent).getSavedIntent().getDataString());
    }

    /**
     * Writes the update XML with the given version and checks it through a file: URL, so that no
     * network is involved.
     */
    private static void check(String version) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "update.xml");
        Files.write(file.toPath(), ("<update><ver>" + version + "</ver><url>https://my.provider.example/app.apk</url>"
                + "<description>Better calls</description></update>").getBytes("UTF-8"));
        Application.sInstance.checkForUpdate("file:" + file.getAbsolutePath());
        Phone.idle();
    }

    /**
     * The shadow notification manager, which records notifications by id.
     */
    private static ShadowNotificationManager notifications() {
        return Shadows.shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
