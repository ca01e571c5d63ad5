package com.cyderex.audience.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * J1 with one account: the splash starts the engine and goes to the main screen; once the engine
 * runs, the splash routes at once.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashSignedInTest {

    @Test
    public void routesToMainScreen() {
        Phone.signIn();
        Phone phone = new Phone();
        assertTrue(phone.launch() instanceof FlashMainActivity);
        assertTrue(phone.started.get(0) instanceof Splash);

        Phone again = new Phone();
        assertTrue(again.launch() instanceof FlashMainActivity);
        assertEquals(2, again.started.size());
    }
}
