/*
 * Checks the rate labels of the dialer's call menu and of a conversation's menus for two typed
 * numbers. dialAndOpenMenu types a number and opens the keypad menu, and rate reads one menu row's
 * label. The first number belongs to a smart contact, so its message rate reads as the free label;
 * the second shows paid call and message rates, which the conversation opened from the menu must
 * repeat.
 */
package com.cyderex.audience.gui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.components.TextWithSwKeyboardLayout;

/**
 * J32: the dialer's call menu shows the call and message rates of the typed number (by the
 * provider's longest prefix), messages to a smart contact free; the conversation's menus show the
 * same rates.
 */
@RunWith(RobolectricTestRunner.class)
public class RatesTest {

    /**
     * Finds the menu row first and then its extra_item_text child, because every row carries a
     * label with that same id.
     */
    private static String rate(Activity main, int item) {
        return ((TextView) main.findViewById(item).findViewById(R.id.extra_item_text)).getText().toString();
    }

    /**
     * Phone.idle after typing and after the click lets the menu reflect the new number before rate
     * reads it.
     */
    private static void dialAndOpenMenu(Activity main, String number) {
        ((TextWithSwKeyboardLayout) main.findViewById(R.id.dial_text)).setText(number);
        Phone.idle();
        main.findViewById(R.id.keypad_menu_button).performClick();
        Phone.idle();
    }

    @Test
    public void menusShowRates() {
        Phone.signIn();
        Phone phone = new Phone();
        Activity main = phone.launch();
        // Back from the first-run screen closes the menu that is open on start, leaving the keypad
        // usable.
        Phone.back(main);

        dialAndOpenMenu(main, "+12025550111"); // smart
        assertEquals("$0.01/min", rate(main, R.id.call_item));
        assertEquals(main.getString(R.string.lbl_free_cap), rate(main, R.id.message_item));
        // Clicking the menu button again closes the menu, so the second number is typed with the
        // menu shut and dialAndOpenMenu can reopen it.
        main.findViewById(R.id.keypad_menu_button).performClick();
        dialAndOpenMenu(main, "+447700900123");
        assertEquals("$0.09/min", rate(main, R.id.call_item));
        assertEquals("$0.05", rate(main, R.id.message_item));

        // Message in the menu opens the conversation with the typed number, whose own menus must
        // show the same call and message rates.
        main.findViewById(R.id.message_item).performClick();
        phone.follow();
        assertEquals("$0.09/min", rate(main, R.id.internet_call_item));
        assertEquals("$0.05", rate(main, R.id.compose_menu_item));
    }
}
