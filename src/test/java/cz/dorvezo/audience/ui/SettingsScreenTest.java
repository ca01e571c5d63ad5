/*
 * Checks how the settings page stores its choices and when it applies them. The Wi-Fi selector and
 * the speaker boost reach the shared GuiContext values as soon as the looper idles. The
 * call-interception choice changes the outgoing-call receiver's enabled state only after the page
 * is left for another one. The SIP log row's visibility follows the traffic-logging preference
 * each time the page is shown again.
 */
package cz.dorvezo.audience.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.cyderex.audience.Phone;
import com.cyderex.audience.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.content.GuiContext;
import cz.dorvezo.content.receiver.OutgoingCallReceiver;
import cz.dorvezo.libsoftphone.Instance;

/**
 * J34: the settings page of the left menu stores the Wi-Fi choice and the boosts at once, applies
 * the call interception when the page is left, shows the SIP log row only with traffic logging.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    @Test
    public void settingsPageStoresChoices() {
        Phone.signIn();
        Phone phone = new Phone();
        MainActivity main = (MainActivity) phone.launch();
        main.findViewById(R.id.settingsViewId).performClick();
        phone.follow();
        // Traffic logging is off at this point, so the SIP log controls start hidden.
        assertEquals(View.GONE, main.findViewById(R.id.sip_log_controls).getVisibility());

        ((Spinner) main.findViewById(R.id.wifi_selector)).setSelection(1);
        ((Spinner) main.findViewById(R.id.intercept_calls_selector)).setSelection(2);
        ((SeekBar) main.findViewById(R.id.speakerBoost)).setProgress(5);
        // Flushes the pending selection and progress callbacks, so their values are stored before
        // they are read back.
        Phone.idle();
        // The Wi-Fi selector's item 1 is expected to be stored as "on".
        assertEquals("on", GuiContext.instance().networkUse.get());
        assertEquals(5, (int) GuiContext.instance().volumeBoostPlayback.get());
        PackageManager pm = main.getPackageManager();
        ComponentName receiver = new ComponentName(main, OutgoingCallReceiver.class);
        // While the page is still open, the interception choice has not yet changed the receiver's
        // component state.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(receiver));

        main.findViewById(R.id.lbl_about).performClick();
        phone.follow();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.stream_frame) instanceof AboutFragment);
        // Leaving for the About page applies item 2 of the interception selector, which enables
        // the receiver.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));

        Instance.preferences.trafficLogging.set(true);
        // The preference is changed while the About page is up. Going back rebuilds the settings
        // page, which then shows the log row.
        Phone.back(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.sip_log_controls).getVisibility());
        assertTrue(Phone.screen(main).contains("Wi-Fi only"));
    }
}
