package com.cyderex.audience;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start (README): Robolectric creates the application from the manifest, the phone
 * launches the launcher activity, runs the main looper, follows each started activity and prints
 * each screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    @Test
    public void start() {
        Phone phone = new Phone();
        phone.launch();
        for (Activity activity : phone.started)
            System.out.print(Phone.screen(activity));
    }
}
