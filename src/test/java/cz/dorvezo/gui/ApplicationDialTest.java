/*
 * Checks how Application.dial turns a number into a call, depending on the account and the
 * network. Three accounts are saved: a plain main account, an office account with a rewriting rule
 * keyed on 0044, and a "gsm" cellular account. The calls are then made in order, first by taps
 * through DialOnTouchListener and then by direct dial calls. Internet calls are read back from the
 * engine stub's call list, and cellular ones from the shadow TelecomManager's last outgoing call.
 * The network is taken away partway through and never restored, so the last two dials both run
 * without a network.
 */
package cz.dorvezo.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.view.MotionEvent;
import android.view.View;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTelecomManager;

import cz.dorvezo.ali.XML;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.DialAction;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.softphone.ui.DialOnTouchListener;
import cz.dorvezo.stubs.Engine;

/**
 * J20, Application.dial: a tap on a number places a voice call from the default account; an account
 * whose rules override the dial-out account is offered first and chosen after 4 s, and the call
 * goes out from it, the number rewritten to canonical form; a voice call with no network falls
 * back to the option dialog; a "gsm" account's voice call is a cellular call.
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationDialTest {

    @Test
    public void dialDispatchesAction() {
        Instance.Registration.saveAccount(XML.parse("<account id='main'><username>12025550101</username><cth_dialString>+12025550100</cth_dialString></account>"));
        Instance.Registration.saveAccount(XML.parse("<account id='office'><title>Office</title><rewriting><rule>"
                + "<condition type='1'>0044</condition><action type='5'/></rule></rewriting></account>"));
        Instance.Registration.saveAccount(XML.parse("<account id='cell' type='gsm'><title>Cellular</title></account>"));
        Activity main = new Phone().launch();
        ShadowTelecomManager telecom = Shadows.shadowOf((TelecomManager) main.getSystemService(Context.TELECOM_SERVICE));

        CallEvent home = call("+12025550123");
        tap(main, home);
        // A plain number goes out as an internet call from the main account, with video off.
        assertEquals(home, Engine.calls.get(0));
        assertEquals("main", home.getAccountId());
        assertFalse(Instance.Calls.getDesiredMedia(home).outgoingVideoEnabled);

        CallEvent abroad = call("00442079460000");
        tap(main, abroad);
        // The office account's rule matches the 00-prefixed number, so a "Select account" dialog
        // appears before dialling.
        assertEquals("Select account", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // No item is clicked; repeated idling lets the dialog's timed default choice run and close
        // it.
        for (int i = 0; i < 3; i++)
            Phone.idle();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The number is sent rewritten: 00442079460000 becomes +442079460000.
        assertEquals("+442079460000", abroad.getRemoteUser(0).getTransportUri());
        assertEquals(abroad, Engine.calls.get(1));
        assertEquals("office", abroad.getAccountId());

        // A voice call from the "gsm" account is placed as a cellular call and never reaches the
        // engine stub.
        Application.sInstance.dial(main, call("+442079460001"), DialAction.VoiceCall, "cell");
        assertEquals("+442079460001", telecom.getLastOutgoingCall().address.getSchemeSpecificPart());

        // A null active network means the app sees no connection for every dial that follows.
        Shadows.shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Application.sInstance.dial(main, call("+442079460002"), DialAction.VoiceCall, "main");
        ShadowAlertDialog options = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // With no network, a voice call from the main account opens these two options instead of
        // dialling.
        assertArrayEquals(new CharSequence[] {"Mobile call", "Call through"}, options.getItems());
        // Item 0, "Mobile call", places the number as a cellular call.
        options.clickOnItem(0);
        assertEquals("+442079460002", telecom.getLastOutgoingCall().address.getSchemeSpecificPart());

        // Still with no network, ShowGsmOptions on the office account goes straight to a cellular
        // call, with no dialog left to answer.
        Application.sInstance.dial(main, call("+442079460003"), DialAction.ShowGsmOptions, "office");
        assertEquals("+442079460003", telecom.getLastOutgoingCall().address.getSchemeSpecificPart());
    }

    /** A tap on a view that dials through DialOnTouchListener. */
    private static void tap(Activity activity, CallEvent call) {
        // A bare view carrying only the dial listener, so that the call is started only by the
        // touch sequence below.
        View number = new View(activity);
        number.setOnTouchListener(new DialOnTouchListener(activity, call));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same time and the same point make a tap with no movement and no
        // long press.
        number.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        number.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // Lets the dial's posted work run before the caller checks the engine stub or the dialog.
        Phone.idle();
    }

    /**
     * Wraps a number in a new call event with one remote user, the form that dial and
     * DialOnTouchListener take.
     */
    private static CallEvent call(String number) {
        CallEvent call = CallEvent.create();
        call.addRemoteUser(new StreamParty(number).toRemoteUser());
        return call;
    }
}
