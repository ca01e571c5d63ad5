/*
 * Places calls from a contact's conversation and checks each outcome. An answered call shows
 * Connected and the action button ends it. A refused call shows Busy. A call ended before
 * answering shows the not-available text, and its retry button rings again. openConversation is
 * also used by InCallControlsTest.
 */
package cz.dorvezo.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyderex.audience.AddressBook;
import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.stubs.Engine;
import cz.dorvezo.stubs.FarEnd;

/**
 * J14: a call placed from a conversation, followed through ringing, answer and hang-up, a busy
 * far end, and an unanswered call (SIP 480) with retry.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceCallTest {

    /** Opens the contacts panel, finds the contact by name and opens its conversation. */
    static void openConversation(Phone phone, Activity main, String name) {
        main.findViewById(R.id.main_right_menu_button).performClick();
        ((EditText) main.findViewById(R.id.contact_search_field)).setText(name);
        // The search filters the contacts list; follow lets it update before the first row is
        // tapped.
        phone.follow();
        ListView contacts = main.findViewById(R.id.contacts_list);
        // The first row after filtering is taken to be the searched contact.
        contacts.performItemClick(contacts.getChildAt(0), 0, 0);
        phone.follow();
    }

    @Test
    public void callRingsIsAnsweredAndEnds() {
        Phone.signIn();
        AddressBook.addContact("Alice Brown", "+12025550123");
        Phone phone = new Phone();
        Activity main = phone.launch();
        openConversation(phone, main, "Alice");

        // The action button starts the call to the conversation's number.
        main.findViewById(R.id.stream_action_btn).performClick();
        phone.follow();
        // The engine's first call targets the contact's number.
        assertEquals("+12025550123", Engine.calls.get(0).getRemoteUser(0).getTransportUri());
        assertTrue(Phone.screen(main).contains("Ringing…"));
        // Call controls show as soon as the call rings.
        assertEquals(View.VISIBLE, main.findViewById(R.id.call_controls).getVisibility());
        FarEnd.answer("+12025550123");
        phone.follow();
        assertTrue(Phone.screen(main).contains("Connected"));
        // During the call the same button ends it.
        TextView action = main.findViewById(R.id.stream_action_btn).findViewById(R.id.action_text);
        assertEquals("End call", action.getText().toString());
        main.findViewById(R.id.stream_action_btn).performClick();
        phone.follow();
        // Ending leaves no call in the engine; the conversation logs it as Accepted and the button
        // reverts.
        assertTrue(Engine.calls.isEmpty());
        assertTrue(Phone.screen(main).contains("Accepted"));
        assertEquals("Internet call", action.getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.call_controls).getVisibility());

        main.findViewById(R.id.stream_action_btn).performClick();
        // Refusing before an answer shows Busy.
        FarEnd.refuse("+12025550123");
        phone.follow();
        assertTrue(Phone.screen(main).contains("Busy"));

        main.findViewById(R.id.stream_action_btn).performClick();
        // Ending a call that is still ringing shows the not-available text.
        FarEnd.end("+12025550123");
        phone.follow();
        assertTrue(Phone.screen(main).contains("Contact not available"));
        // Retry places a new call, which is ringing again.
        main.findViewById(R.id.retry_call_action_button).performClick();
        phone.follow();
        assertEquals(Call.State.Ringing, Engine.calls.get(0).mState);
        assertTrue(Phone.screen(main).contains("Ringing…"));
    }
}
