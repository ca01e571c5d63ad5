package cz.dorvezo.module.settings.preferences.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.cyderex.audience.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.module.settings.ui.PlistSettingsActivity;

/** J43: the ZRTP form's button clears the engine's ZRTP cache once the user confirms. */
@RunWith(RobolectricTestRunner.class)
public class ZrtpCacheResetTest {

    @Test
    public void cacheIsClearedAfterConfirmation() {
        Phone.signIn();
        Phone phone = new Phone();
        Activity main = phone.launch();
        Instance.preferences.trafficLogging.set(true);
        Instance.Log.clear();
        main.startActivity(new Intent(main, PreferencesFormActivity.class)
                .putExtra(PlistSettingsActivity.INTENT_EXTRA_PLIST_ASSETS, "Preferences.plist"));
        Phone.tap(phone.follow(), "ZRTP");
        Activity zrtp = phone.follow();

        Phone.tap(zrtp, "Clear ZRTP cache");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        assertEquals("", Instance.Log.get());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(Instance.Log.get().contains("zrtp cache cleared"));
    }
}
