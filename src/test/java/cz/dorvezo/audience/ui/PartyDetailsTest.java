/*
 * Opens a contact's conversation, lists that contact's numbers from the header arrow, and picks
 * the second number, which opens its own conversation in the main activity. Then it opens a
 * conversation with a number that is no contact, where the details screen shows an add button that
 * starts an intent carrying a tel URI. Phone here is the contacts provider's phone data kind, so
 * the app's Phone class is written in full.
 */
package cz.dorvezo.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.ListView;

import com.cyderex.audience.AddressBook;
import com.cyderex.audience.android.R;
import com.cyderex.audience.gui.FlashMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cz.dorvezo.stubs.FarEnd;

/**
 * J25: the arrow of a conversation's header lists the contact's numbers, and the number picked
 * opens its own conversation; for a number that is no contact it offers to add one.
 */
@RunWith(RobolectricTestRunner.class)
public class PartyDetailsTest {

    @Test
    public void pickAnotherNumberOrAddContact() {
        com.cyderex.audience.Phone.signIn();
        AddressBook.addContact("Ann Smart", "+12025550111");
        // Adds a work number to raw contact 1, the contact just created, so it has two numbers.
        ContentValues work = new ContentValues();
        work.put(Data.RAW_CONTACT_ID, 1);
        work.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        work.put(Phone.NUMBER, "+12025550112");
        work.put(Phone.TYPE, Phone.TYPE_WORK);
        com.cyderex.audience.Phone phone = new com.cyderex.audience.Phone();
        FlashMainActivity main = (FlashMainActivity) phone.launch();
        main.getContentResolver().insert(Data.CONTENT_URI, work);
        // The unknown number writes first and idle keeps the order, so the contact's message is
        // the newest and heads history.
        FarEnd.message("+12025550130", "who is this");
        com.cyderex.audience.Phone.idle();
        FarEnd.message("+12025550111", "hi, Ann here");
        main.onHistoryClicked();
        phone.follow();

        ListView history = (ListView) main.findViewById(R.id.streamExpandableListView);
        history.performItemClick(history.getChildAt(0), 0, 0);
        phone.follow();
        main.findViewById(R.id.arrow_icon).performClick();
        Activity details = phone.follow();
        ListView numbers = (ListView) details.findViewById(android.R.id.list);
        // Two numbers: the one added with the contact and the work number.
        assertEquals(2, numbers.getCount());
        // Row 1 is the work number.
        numbers.performItemClick(numbers.getChildAt(1), 1, 0);
        // The chosen number opens in the same main activity.
        assertTrue(phone.follow() == main);
        assertEquals("+12025550112", main.getSupportFragmentManager().findFragmentById(R.id.stream_frame).getTag());

        main.onHistoryClicked();
        phone.follow();
        history = (ListView) main.findViewById(R.id.streamExpandableListView);
        // Row 1 is the older conversation, with the number that is no contact.
        history.performItemClick(history.getChildAt(1), 1, 0);
        phone.follow();
        main.findViewById(R.id.arrow_icon).performClick();
        details = phone.follow();
        assertEquals(View.VISIBLE, details.findViewById(R.id.btn_add_to_contacts).getVisibility());
        details.findViewById(R.id.btn_add_to_contacts).performClick();
        Intent add = Shadows.shadowOf(details).getNextStartedActivity();
        // The add intent carries the unknown number as a tel URI.
        assertEquals("tel:+12025550130", add.getDataString());
    }
}
