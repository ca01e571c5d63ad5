/*
 * Opens PreferencesFormActivity on the Preferences.plist asset and checks its rows. Ringtone
 * shows, and SIP log stays hidden while traffic logging is off. The Sound row opens
 * SoundSettingsFormActivity on Sound.plist. After traffic logging is switched on, a newly started
 * form shows SIP log, which leads to SipLogActivity.
 */
package cz.dorvezo.module.settings.preferences.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.module.settings.ui.PlistSettingsActivity;
import cz.dorvezo.module.settings.ui.SipLogActivity;

/**
 * J39: the settings form from plists/Preferences.plist opens its child forms and screens; the SIP
 * log row shows only with traffic logging.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferencesFormTest {

    @Test
    public void formOpensChildPanesAndFollowsConditions() {
        Phone.signIn();
        Phone phone = new Phone();
        Activity main = phone.launch();
        Intent preferences = new Intent(main, PreferencesFormActivity.class)
                .putExtra(PlistSettingsActivity.INTENT_EXTRA_PLIST_ASSETS, "Preferences.plist");
        main.startActivity(preferences);
        Activity form = phone.follow();
        assertTrue(Phone.screen(form).contains("Ringtone"));
        assertFalse(Phone.screen(form).contains("SIP log"));

        Phone.tap(form, "Sound");
        Activity sound = phone.follow();
        assertTrue(sound instanceof SoundSettingsFormActivity);
        // The child form receives its own plist through the same intent extra the parent was
        // opened with.
        assertEquals("Sound.plist", sound.getIntent().getStringExtra(PlistSettingsActivity.INTENT_EXTRA_PLIST_ASSETS));
        assertTrue(Phone.screen(sound).contains("Output volume"));

        Instance.preferences.trafficLogging.set(true);
        // A new form instance is started after logging is turned on, so the SIP log row is checked
        // on a form built with the new value.
        main.startActivity(preferences);
        Phone.tap(phone.follow(), "SIP log");
        assertTrue(phone.follow() instanceof SipLogActivity);
    }
}
