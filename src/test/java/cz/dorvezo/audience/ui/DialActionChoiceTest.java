/*
 * Checks which action the call button of an open conversation takes for a smart and a plain
 * contact under the local and internet dial methods, and with no network. The call helper presses
 * the button and reports the dialAction stored on the engine's first call, or CallThrough when the
 * engine holds no call; call-throughs are confirmed by the telecom service's outgoing calls to the
 * account's access number.
 */
package cz.dorvezo.audience.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telecom.TelecomManager;

import com.cyderex.audience.AddressBook;
import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cz.dorvezo.ali.XML;
import cz.dorvezo.audience.util.DialMethodUtils;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.stubs.Engine;

/**
 * J14, the call button's choice: a voice call for smart contacts or with the internet dial method,
 * else, and always without a network, a call-through to the account's access number.
 */
@RunWith(RobolectricTestRunner.class)
public class DialActionChoiceTest {

    private static String call(Phone phone, Activity main) {
        main.findViewById(R.id.stream_action_btn).performClick();
        phone.follow();
        // An empty engine call list counts as a call-through, since those are checked through the
        // telecom service rather than the engine.
        String action = Engine.calls.isEmpty() ? "CallThrough" : (String) Engine.calls.get(0).transients.get("dialAction");
        // A second press ends the engine call, so the next check starts with no call in progress.
        if (!Engine.calls.isEmpty())
            main.findViewById(R.id.stream_action_btn).performClick();
        phone.follow();
        return action;
    }

    @Test
    public void voiceCallForSmartOrInternetElseCallThrough() {
        // cth_dialString is the access number the call-throughs must dial, as asserted against the
        // telecom service below.
        Instance.Registration.saveAccount(XML.parse("<account><username>12025550101</username>"
                + "<cth_dialString>+12025550100</cth_dialString></account>"));
        AddressBook.addContact("Alice Brown", "+12025550123");
        AddressBook.addContact("Sam Smart", "+12025550111");
        Phone phone = new Phone();
        Activity main = phone.launch();

        // Under the local method only the smart contact still gets a voice call.
        DialMethodUtils.getInstance().setDialMethod(DialMethodUtils.DialMethod.LOCAL);
        PlaceCallTest.openConversation(phone, main, "Sam");
        assertEquals("VoiceCall", call(phone, main));
        // The ended call leaves the call button of the local dial method.
        StringBuilder button = new StringBuilder();
        Phone.texts(main.findViewById(R.id.stream_action_btn), button);
        assertEquals("  " + main.getString(R.string.lbl_local_call) + "\n", button.toString());
        PlaceCallTest.openConversation(phone, main, "Alice");
        assertEquals("CallThrough", call(phone, main));
        TelecomManager telecom = (TelecomManager) main.getSystemService(Context.TELECOM_SERVICE);
        assertEquals("+12025550100", Shadows.shadowOf(telecom).getLastOutgoingCall().address.getSchemeSpecificPart());

        // Switching to internet gives the plain contact, still open, a voice call.
        DialMethodUtils.getInstance().setDialMethod(DialMethodUtils.DialMethod.INTERNET);
        assertEquals("VoiceCall", call(phone, main));
        // With no active network even the internet method falls back to a call-through.
        Shadows.shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("CallThrough", call(phone, main));
        // Two telecom calls in all: Alice's under the local method and the one made without a
        // network.
        assertEquals(2, Shadows.shadowOf(telecom).getAllOutgoingCalls().size());
    }
}
