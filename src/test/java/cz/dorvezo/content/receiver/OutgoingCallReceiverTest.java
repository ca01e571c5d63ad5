package cz.dorvezo.content.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.widget.Spinner;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;
import com.cyderex.audience.gui.FlashMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import cz.dorvezo.audience.ui.OutgoingCallDialog;
import cz.dorvezo.stubs.Engine;

/**
 * J18 with "ask" set in the settings: a call from the system dialer to another country than the
 * account's is cancelled and the app asks; "Yes" places it in the app, "No" lets the phone dial it,
 * and "always" takes the next one without asking, also after the settings page, which shows it.
 * Calls within the account's country pass.
 */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallReceiverTest {
    private final Phone mPhone = new Phone();
    private String mResult;

    @Test
    public void interceptsCallsAbroad() {
        Phone.signIn();
        FlashMainActivity main = (FlashMainActivity) mPhone.launch();
        main.findViewById(R.id.settingsViewId).performClick();
        Phone.idle();
        ((Spinner) main.findViewById(R.id.intercept_calls_selector)).setSelection(1);
        Phone.idle();
        main.findViewById(R.id.keypadViewId).performClick();

        assertEquals("2025550123", dial("2025550123"));
        assertNull(dial("+442079460000"));
        Activity ask = mPhone.top();
        assertTrue(ask instanceof OutgoingCallDialog);
        ask.findViewById(R.id.do_call_button).performClick();
        assertTrue(mPhone.follow() instanceof FlashMainActivity);
        assertEquals("+442079460000", Engine.calls.get(0).getRemoteUser(0).getTransportUri());

        assertNull(dial("+442079460001"));
        mPhone.top().findViewById(R.id.do_gsm_call_button).performClick();
        TelecomManager telecom = (TelecomManager) main.getSystemService(Context.TELECOM_SERVICE);
        assertEquals("+442079460001", Shadows.shadowOf(telecom).getLastOutgoingCall().address.getSchemeSpecificPart());
        assertEquals("+442079460001", dial("+442079460001"));

        assertNull(dial("+442079460002"));
        mPhone.top().findViewById(R.id.use_always_switch).performClick();
        Phone.back(mPhone.top());
        assertNull(dial("+442079460003"));
        assertEquals(2, Engine.calls.size());
        assertEquals("+442079460003", Engine.calls.get(1).getRemoteUser(0).getTransportUri());

        main.findViewById(R.id.settingsViewId).performClick();
        Phone.idle();
        assertEquals("always", ((Spinner) main.findViewById(R.id.intercept_calls_selector)).getSelectedItem());
        main.findViewById(R.id.keypadViewId).performClick();
        assertNull(dial("+442079460004"));
        assertEquals(3, Engine.calls.size());
    }

    /** The system dialer's broadcast; returns the number the phone then dials (null: none). */
    private String dial(String number) {
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(call, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mResult = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        mPhone.follow();
        return mResult;
    }
}
