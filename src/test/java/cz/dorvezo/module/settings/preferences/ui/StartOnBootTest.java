/*
 * Opens the Other settings form and clicks the first CompoundButton found in its view tree. The
 * switch's value must reach both the rebootStart key in the BOOT_RECEIVER_PREFERENCES shared
 * preferences and the app's own preference of that name. A second click must set the shared copy
 * back to false. toggle searches depth-first and returns null when there is no button.
 */
package cz.dorvezo.module.settings.preferences.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.libsoftphone.Instance;

/** J42: the Start on boot switch of the Other form is copied to the boot receiver's preferences. */
@RunWith(RobolectricTestRunner.class)
public class StartOnBootTest {

    @Test
    public void switchIsCopiedForBootReceiver() {
        Phone.signIn();
        Phone phone = new Phone();
        Activity main = phone.launch();
        Activity other = phone.settingsRow(main, "Other");
        SharedPreferences boot = other.getSharedPreferences("BOOT_RECEIVER_PREFERENCES", Context.MODE_PRIVATE);

        assertTrue(Phone.screen(other).contains("Start on boot"));
        CompoundButton toggle = toggle(other.getWindow().getDecorView());
        toggle.performClick();
        // The defaults are opposite to the expected value, false here and true at the end, so a
        // missing key fails the check.
        assertTrue(boot.getBoolean("rebootStart", false));
        // The same value must also be readable through the app's own preference key.
        assertEquals(true, Instance.preferences.new Key<Object>("rebootStart").get());
        toggle.performClick();
        assertFalse(boot.getBoolean("rebootStart", true));
    }

    private static CompoundButton toggle(View view) {
        if (view instanceof CompoundButton)
            return (CompoundButton) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CompoundButton found = toggle(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
