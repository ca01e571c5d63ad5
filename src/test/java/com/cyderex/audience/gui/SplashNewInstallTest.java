package com.cyderex.audience.gui;

import static org.junit.Assert.assertTrue;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: a new install, with no account, goes from the splash to the welcome pager. */
@RunWith(RobolectricTestRunner.class)
public class SplashNewInstallTest {

    @Test
    public void routesToRegistration() {
        Phone phone = new Phone();
        assertTrue(phone.launch() instanceof RegistrationActivity);
        assertTrue(phone.started.get(0) instanceof Splash);
        assertTrue(phone.started.get(0).isFinishing());
    }
}
