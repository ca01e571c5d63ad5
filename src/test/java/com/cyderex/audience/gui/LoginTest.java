/*
 * Walks through signing in with a SIM whose country is gb. The login screen preselects that
 * country's code 44 and refuses the number with a wrong-PIN toast. The first entry of the country
 * picker then switches the code to 1, and the next Log in opens the main screen. Success is seen
 * as the main screen following and the registration holding exactly one account, for 12025550101.
 */
package com.cyderex.audience.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import cz.dorvezo.libsoftphone.Instance;

/**
 * J3 "Log in" and J4: the SIM's country is preselected, a wrong PIN is refused, the country comes
 * from the picker, the right PIN signs in and the main screen follows.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void signsInWithNumberAndPin() {
        Shadows.shadowOf((TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("gb");
        Phone phone = new Phone();
        Phone.tap(phone.launch(), "Log in");
        Activity login = phone.follow();
        TextView code = login.findViewById(R.id.country_code);
        assertEquals("44", code.getText().toString());
        // The opened-countries setting is read back under its private keys and compared as the
        // exact comma-separated list.
        assertEquals("1,1,44,420,421,49", Instance.Settings.getPrivateValue("hiveOpenedCountries", "keyOpenedCountries"));

        ((TextView) login.findViewById(R.id.number_view)).setText("2025550101");
        ((TextView) login.findViewById(R.id.password_view)).setText("1234");
        Phone.tap(login, "Log in");
        // With code 44 the number is refused; the toast shows and the login screen stays open.
        assertEquals("Wrong phone number or PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        code.performClick();
        ListView countries = phone.follow().findViewById(R.id.country_list);
        // Position 0 of the picker is the entry with code 1.
        countries.performItemClick(null, 0, 0);
        // Picking closes the picker and returns to the same login instance.
        assertSame(login, phone.follow());
        assertEquals("1", code.getText().toString());

        Phone.tap(login, "Log in");
        assertTrue(phone.follow() instanceof FlashMainActivity);
        assertEquals(1, Instance.Registration.getAccountCount());
        // The stored username joins the picked code 1 and the typed number.
        assertEquals("12025550101", Instance.Registration.getAccount(0).getChildValue("username"));
    }
}
