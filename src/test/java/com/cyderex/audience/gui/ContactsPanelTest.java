package com.cyderex.audience.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.cyderex.audience.AddressBook;
import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import cz.dorvezo.audience.ui.ContactsFragment;
import cz.dorvezo.audience.ui.StreamDetailFragment;

/**
 * J26: the contacts panel lists the address book by name with a letter index, a smart contact in
 * its own colour; search filters; the context menu adds a favorite and copies the number; add opens
 * the system's insert screen; a tap opens the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsPanelTest {

    @Test
    public void listsSearchesAndOpensContacts() {
        // A mail account on the phone does not hide the contacts kept on the phone itself.
        Shadows.shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("bob@mail.example", "com.example.mail"));
        AddressBook.addContact("Alice", "+1 202-555-0111"); // smart in provider.xml
        AddressBook.addContact("Bob", "+1 202-555-0123");
        for (int i = 10; i < 35; i++)
            AddressBook.addContact("Carol " + i, "+1 202-555-03" + i);
        AddressBook.addContact("Zed", "+1 202-555-0400");
        Phone.signIn();
        Phone phone = new Phone();
        FlashMainActivity main = (FlashMainActivity) phone.launch();
        main.findViewById(R.id.main_right_menu_button).performClick();
        phone.follow();

        // Alice, the welcome contact "Audience Info", Bob, 25 Carols, Zed; index sections " #ABC...".
        ListView list = (ListView) main.findViewById(R.id.contacts_list);
        assertEquals(29, list.getCount());
        SectionIndexer index = (SectionIndexer) list.getAdapter();
        assertEquals(2, index.getPositionForSection(3));
        // The fast scroller's letter for a row past the 28th is that row's own.
        assertEquals("Z", index.getSections()[index.getSectionForPosition(28)].toString());
        TextView alice = (TextView) list.getChildAt(0).findViewById(R.id.contact_name);
        TextView bob = (TextView) list.getChildAt(2).findViewById(R.id.contact_name);
        assertEquals(main.getResources().getColor(R.color.smart_contact_text_color), alice.getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.contact_text_color), bob.getCurrentTextColor());

        ((EditText) main.findViewById(R.id.contact_search_field)).setText("bo");
        phone.follow();
        assertEquals(1, list.getCount());
        list.getChildAt(0).showContextMenu();
        Shadows.shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertEquals("[+1 202-555-0123]", ((ContactsFragment) main.getSupportFragmentManager().findFragmentByTag(ContactsFragment.TAG.name)).getFavoriteNumbers().toString());
        list.getChildAt(0).showContextMenu();
        Shadows.shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("+1 202-555-0123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        main.findViewById(R.id.add_buddy).performClick();
        assertEquals(Intent.ACTION_INSERT, Shadows.shadowOf(main).getNextStartedActivity().getAction());
        list.performItemClick(list.getChildAt(0), 0, 0);
        phone.follow();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.stream_frame) instanceof StreamDetailFragment);
        assertTrue(Phone.screen(main).contains("Bob"));
    }
}
