/*
 * Tests the call-through path from the keypad. An account with a cth_dialString is saved, a number
 * is typed and the keypad menu's local-call item is tapped. The test then expects the stream
 * detail fragment, two rows in the contacts panel and the access number as the single outgoing
 * telecom call. It also expects a contacts entry named for that number. It then marks the device
 * as one without cellular telephony and repeats the same steps, which must add no further outgoing
 * call.
 */
package cz.dorvezo.softphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.cyderex.audience.android.R;
import com.cyderex.audience.gui.FlashMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowTelecomManager;

import cz.dorvezo.ali.XML;
import cz.dorvezo.audience.ui.StreamDetailFragment;
import cz.dorvezo.libsoftphone.Instance;

/**
 * J19: "Local call" from the keypad's call menu: the engine answers with the account's access
 * number, the phone dials it and the conversation keeps it as a contact, which the open contacts
 * panel then lists. A device that cannot place cellular calls dials nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class CallThroughTest {
    private final com.cyderex.audience.Phone mPhone = new com.cyderex.audience.Phone();
    private FlashMainActivity mMain;

    @Test
    public void localCallDialsAccessNumber() {
        // Because the account has a cth_dialString, Registration.readyForCallThrough is true for
        // it. Events.post then answers a call-through by passing that number to
        // onCallThroughResult instead of placing a call.
        Instance.Registration.saveAccount(XML.parse("<account><username>12025550101</username><cth_dialString>+12025550100</cth_dialString></account>"));
        mMain = (FlashMainActivity) mPhone.launch();
        com.cyderex.audience.Phone.back(mMain);
        // The telecom shadow is taken once and kept, so the final count still includes the call
        // made in the first pass.
        ShadowTelecomManager telecom = Shadows.shadowOf((TelecomManager) mMain.getSystemService(Context.TELECOM_SERVICE));

        mMain.findViewById(R.id.main_right_menu_button).performClick();
        mPhone.follow();
        localCall();
        assertTrue(mMain.getSupportFragmentManager().findFragmentById(R.id.stream_frame) instanceof StreamDetailFragment);
        ListView panel = (ListView) mMain.findViewById(R.id.contacts_list);
        assertEquals(2, panel.getCount());
        assertTrue(com.cyderex.audience.Phone.screen(mMain).contains("Audience Local Call"));
        // getOnlyOutgoingCall expects a single outgoing call, so this also checks that the number
        // was dialled once. The scheme-specific part of the tel address is the dialled number
        // itself.
        assertEquals("+12025550100", telecom.getOnlyOutgoingCall().address.getSchemeSpecificPart());
        // try-with-resources closes the cursor even when an assert inside it fails.
        try (Cursor contact = mMain.getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.DISPLAY_NAME},
                Phone.NUMBER + " = ?", new String[] {"+12025550100"}, null)) {
            assertTrue(contact.moveToFirst());
            assertEquals("Audience Local Call", contact.getString(0));
        }

        com.cyderex.audience.Phone.back(mMain);
        com.cyderex.audience.Phone.back(mMain);
        // With PHONE_TYPE_NONE set, the repeat of localCall must leave the outgoing-call count at
        // the one from the first pass.
        Shadows.shadowOf((TelephonyManager) mMain.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        localCall();
        assertEquals(1, telecom.getAllOutgoingCalls().size());
    }

    /**
     * Types a number, lets posted work run, then opens the keypad menu and picks its local-call
     * item. Both passes use these same steps.
     */
    private void localCall() {
        com.cyderex.audience.Phone.keys(mMain, "2025550177");
        com.cyderex.audience.Phone.idle();
        mMain.findViewById(R.id.keypad_menu_button).performClick();
        mMain.findViewById(R.id.call_item_local).performClick();
        mPhone.follow();
    }
}
