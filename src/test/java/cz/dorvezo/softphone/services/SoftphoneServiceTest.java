package cz.dorvezo.softphone.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;

import cz.dorvezo.gui.Application;
import cz.dorvezo.libsoftphone.Instance;

/**
 * J51: the service starts the app without a screen; the engine hears when the app comes on screen
 * and when it leaves; ending the service ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftphoneServiceTest {

    @Test
    public void serviceAndForegroundState() {
        Phone.signIn();
        ServiceController<SoftphoneService> service = Robolectric.buildService(SoftphoneService.class).create();
        assertTrue(Application.isRunning());

        Phone phone = new Phone();
        phone.launch();
        assertTrue(Instance.System.isApplicationActive());
        phone.home();
        Phone.idle();
        Phone.idle();
        assertTrue(Instance.System.isApplicationInBackground());

        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        service.destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
