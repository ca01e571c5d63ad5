/*
 * Launches the app and checks what the splash's engine start left behind: the preferences object,
 * the defaults of both context classes, the default ringtone and one started softphone service. It
 * then calls Application.start again and checks that neither the preferences nor the service are
 * created a second time.
 */
package cz.dorvezo.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cyderex.audience.Phone;
import com.cyderex.audience.content.MFlashContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cz.dorvezo.content.AudienceGuiContext;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.Preferences;
import cz.dorvezo.softphone.services.SoftphoneService;

/** J2: the splash starts the engine once per process, with the app's context and defaults. */
@RunWith(RobolectricTestRunner.class)
public class EngineStartTest {

    @Test
    public void startsOnceWithTheAppsPreferences() {
        Activity top = new Phone().launch();

        // The engine's preferences are the app's MFlashContext, so its default overrides apply.
        assertTrue(Instance.preferences instanceof MFlashContext);
        // MFlashContext's and AudienceGuiContext's default overrides ran.
        assertFalse(MFlashContext.instance().enableLandscapeOrientationSupport.get());
        assertTrue(AudienceGuiContext.instance().verifyCertificates.get());
        assertEquals("ringtone_dd", Instance.Ringtones.getDefaultCallHandle());
        // getNextStartedService removes the intent it returns, so this call takes away the record
        // of the first start.
        Intent service = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SoftphoneService.class.getName(), service.getComponent().getClassName());

        Preferences first = Instance.preferences;
        Application.start(top);
        assertSame(first, Instance.preferences);
        // With the first record already taken, null means the second start did not start the
        // service again.
        assertEquals(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
