package com.cyderex.audience;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.ali.XML;
import cz.dorvezo.libsoftphone.Instance;

/**
 * The program's start (README): Robolectric creates the application from the manifest, the phone
 * launches the launcher activity, runs the main looper, follows each started activity and prints
 * each screen. With -Daccount=NUMBER the install already holds one account for that number at the
 * provider's SIP host.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

    @Test
    public void start() {
        String number = System.getProperty("account");
        if (number != null && !number.isEmpty())
            Instance.Registration.saveAccount(XML.parse(
                    "<account><username>" + number + "</username><cli>" + number + "</cli><host>sip.provider.example</host></account>"));
        Phone phone = new Phone();
        phone.launch();
        for (Activity activity : phone.started)
            System.out.print(Phone.screen(activity));
    }
}
