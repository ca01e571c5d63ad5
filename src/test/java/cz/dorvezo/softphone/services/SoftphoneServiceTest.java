package cz.dorvezo.softphone.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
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
 * J51: the service starts the app without a screen; the engine hears when the app comes on screen,
 * when it leaves and when a new launch brings it back; ending the service ends the process.
 */
@RunWith(RobolectricTestRunner.class)
public class SoftphoneServiceTest {

    @Test
    public void serviceAndForegroundState() {
        Phone.signIn();
        ServiceController<SoftphoneService> service = Robolectric.buildService(SoftphoneService.class).create();
        assertTrue(Application.isRunning());

        Phone phone = new Phone();
        Activity main = phone.launch();
        assertTrue(Instance.System.isApplicationActive());
        phone.home();
        Phone.idle();
        Phone.idle();
        assertTrue(Instance.System.isApplicationInBackground());
        assertSame(main, phone.launch());
        assertTrue(((cz.dorvezo.gui.Activity) main).isActive());
        assertTrue(Instance.System.isApplicationActive());

        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        service.destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
