/*
 * Presses Call on the dial pad of the main screen under several settings of network, dial method
 * and access-type switch, and reports which kind of call each press made. The single saved account
 * carries the call-through access number +12025550100. The helper call counts engine calls and the
 * telecom shadow's outgoing calls before and after each press, so the count that grew tells the
 * kind of call. Each setting stays as set for the steps after it, so the order of the checks
 * matters.
 */
package com.cyderex.audience.gui;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telecom.TelecomManager;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowTelecomManager;

import cz.dorvezo.ali.XML;
import cz.dorvezo.audience.util.DialMethodUtils;
import cz.dorvezo.content.AudienceGuiContext;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.stubs.Engine;

/**
 * J12 Call: a call-through (the phone dials the access number) with no network, or with the local
 * method for a number that is no smart contact; else a voice call. Without the access-type switch
 * the dial method alone decides.
 */
@RunWith(RobolectricTestRunner.class)
public class DialerCallRulesTest {
    /**
     * Shared with call, which needs mMain set by the launch before its first use.
     */
    private final Phone mPhone = new Phone();
    private FlashMainActivity mMain;

    @Test
    public void callPicksCallThroughOrVoiceCall() {
        // cth_dialString is the access number, so a call-through shows up as an outgoing phone
        // call to +12025550100.
        Instance.Registration.saveAccount(XML.parse("<account><username>12025550101</username><cth_dialString>+12025550100</cth_dialString></account>"));
        mMain = (FlashMainActivity) mPhone.launch();
        Phone.back(mMain);
        ConnectivityManager connectivity = (ConnectivityManager) mMain.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after it is set to null below.
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = Shadows.shadowOf(connectivity);

        // A null active network means no network, so even a plain number goes out as a
        // call-through.
        network.setActiveNetworkInfo(null);
        assertEquals("+12025550100", call("2025550177"));
        network.setActiveNetworkInfo(connected);
        // With the local method, 2025550177 still goes out as a call-through while 2025550111 gets
        // a voice call.
        DialMethodUtils.getInstance().setDialMethod(DialMethodUtils.DialMethod.LOCAL);
        assertEquals("+12025550100", call("2025550177"));
        assertEquals("voice", call("2025550111"));

        // With the switch off, the LOCAL method set above turns 2025550111 into a call-through as
        // well.
        AudienceGuiContext.instance().accessTypeSwitchEnabled.set(false);
        assertEquals("+12025550100", call("2025550111"));
        DialMethodUtils.getInstance().setDialMethod(DialMethodUtils.DialMethod.INTERNET);
        network.setActiveNetworkInfo(null);
        // The internet method with no network adds neither an engine call nor a phone call.
        assertEquals("none", call("2025550177"));
    }

    /** Types the number and presses Call: "voice" for an engine call, else the number the phone dialled. */
    private String call(String number) {
        ShadowTelecomManager telecom = Shadows.shadowOf((TelecomManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELECOM_SERVICE));
        // Baselines taken before the press, since earlier presses in the same test leave their
        // calls in both lists.
        int calls = Engine.calls.size(), gsmCalls = telecom.getAllOutgoingCalls().size();
        Phone.keys(mMain, number);
        Phone.idle();
        mMain.findViewById(R.id.dial_button_call).performClick();
        mPhone.follow();
        // Going back returns to the keypad so the next call starts from the same screen.
        Phone.back(mMain);
        // The engine count is checked first, so a press that added both kinds reports "voice".
        if (Engine.calls.size() > calls)
            return "voice";
        // getSchemeSpecificPart drops the address's scheme and leaves only the dialled number.
        return telecom.getAllOutgoingCalls().size() > gsmCalls ? telecom.getLastOutgoingCall().address.getSchemeSpecificPart() : "none";
    }
}
