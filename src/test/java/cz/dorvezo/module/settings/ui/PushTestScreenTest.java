/*
 * Saves an account titled Main, opens the Push test row of the settings form and checks that
 * PushTestActivity shows that account. Tapping Immediate push must raise the "Push test scheduled"
 * toast.
 */
package cz.dorvezo.module.settings.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cz.dorvezo.ali.XML;
import cz.dorvezo.libsoftphone.Instance;

/** J37: the Push test row of the settings form schedules a test push for the default account. */
@RunWith(RobolectricTestRunner.class)
public class PushTestScreenTest {

    @Test
    public void immediatePushIsScheduled() {
        // This is the only saved account, so it is the one the push screen shows by its title.
        Instance.Registration.saveAccount(XML.parse("<account><username>12025550101</username><host>sip.provider.example</host><title>Main</title></account>"));
        Phone phone = new Phone();
        Activity main = phone.launch();
        Activity push = phone.settingsRow(main, "Push test");
        assertTrue(push instanceof PushTestActivity);
        assertTrue(Phone.screen(push).contains("Main"));

        Phone.tap(push, "Immediate push");
        assertEquals("Push test scheduled", ShadowToast.getTextOfLatestToast());
    }
}
