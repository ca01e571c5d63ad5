/*
 * Opens the invite list and checks which address-book contacts it offers: numbers in national form
 * or of an opened country, but not smart contacts. It filters the list by name, then picks one
 * contact and sends the invitations. The SMS goes to that contact's number in normalised form, and
 * the engine receives the number as the address book stores it. Replaying the SMS sent intent with
 * an OK result makes the status receiver post a success notification.
 */
package cz.dorvezo.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cyderex.audience.AddressBook;
import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;

import cz.dorvezo.audience.ui.listener.InviteSmsStatusReceiver;
import cz.dorvezo.stubs.Engine;

/**
 * J28: the invite list holds contacts with a number of an opened country or in national form who
 * are not smart; the picked one gets the invitation SMS and is reported to the engine, and the
 * SMS's sent status becomes a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteFriendsTest {

    @Test
    public void invitesPickedContactBySms() {
        AddressBook.addContact("Alice", "+1 202-555-0111"); // smart: not offered
        AddressBook.addContact("Bob", "+1 202-555-0123");
        AddressBook.addContact("Dana", "0601 123 456"); // national form
        AddressBook.addContact("Kenji", "+81 3-1234-5678"); // country not opened
        // The telephony feature is declared before the app launches.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        Phone.signIn();
        Phone phone = new Phone();
        Activity main = phone.launch();
        main.findViewById(R.id.main_right_menu_button).performClick();
        main.findViewById(R.id.inviteFriendView).performClick();
        phone.follow();

        String screen = Phone.screen(main);
        // The screen text is the failure message, so a failing assert shows what was listed.
        assertTrue(screen, screen.contains("Bob") && screen.contains("Dana"));
        assertTrue(screen, !screen.contains("Alice") && !screen.contains("Kenji"));
        ListView list = (ListView) main.findViewById(android.R.id.list);
        View invite = list;
        // Climbing from the list stops at the nearest ancestor with a search field, which belongs
        // to the invite panel, not the contacts panel.
        while (invite.findViewById(R.id.contact_search_field) == null) // the contacts panel has one too
            invite = (View) invite.getParent();
        TextView search = invite.findViewById(R.id.contact_search_field);
        // The filter is a name prefix here: "Da" keeps only the contact in national form.
        search.setText("Da");
        phone.follow();
        screen = Phone.screen(main);
        assertTrue(screen, screen.contains("Dana") && !screen.contains("Bob"));
        // Clearing the filter brings every offered row back before picking.
        search.setText("");
        phone.follow();
        // Rows are matched by the shown name, not by position.
        for (int i = 0; i < list.getChildCount(); i++)
            if (((TextView) list.getChildAt(i).findViewById(R.id.contact_name)).getText().toString().equals("Bob"))
                list.getChildAt(i).performClick();
        main.findViewById(R.id.button_send_invites).performClick();
        phone.follow();

        ShadowSmsManager.TextMultipartParams sms = Shadows.shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        // The destination is normalised while the engine below gets the number exactly as stored.
        assertEquals("+12025550123", sms.getDestinationAddress());
        assertEquals(Arrays.asList(main.getString(R.string.invite_sms_text)), sms.getParts());
        assertEquals(Arrays.asList("+1 202-555-0123"), Engine.invited);
        // The SMS service reports the message sent.
        main.sendOrderedBroadcast(Shadows.shadowOf(sms.getSentIntents().get(0)).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
        Phone.idle();
        // The notification is looked up by the receiver's simple class name as tag and id 0.
        Notification sent = Shadows.shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(InviteSmsStatusReceiver.class.getSimpleName(), 0);
        assertEquals(main.getString(R.string.invite_sent_success), sent.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}
