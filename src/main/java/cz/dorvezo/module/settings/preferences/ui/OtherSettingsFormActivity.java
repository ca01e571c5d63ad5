/*
 * A preferences form that checks for a proximity sensor before the form is built. After each save
 * of the rebootStart key it copies that preference into a separate private SharedPreferences file.
 */
package cz.dorvezo.module.settings.preferences.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.ModificationProps;
import cz.dorvezo.util.Util;

public class OtherSettingsFormActivity extends PreferencesFormActivity {

    /**
     * Defines whether proximity sensor is present on device.
     */
    boolean mCanUseProximity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This is set before super.onCreate, so any code that runs during the parent's setup
        // already sees the flag.
        mCanUseProximity = Util.isProximitySensor();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void saveFormValue(String elemKey, String prefName, ModificationProps aModificationProps) {
        super.saveFormValue(elemKey, prefName, aModificationProps);
        if (elemKey.equals("rebootStart")) {
            // The value is read back from the app preferences after the parent save, and commit
            // writes it to this separate file synchronously.
            final SharedPreferences sp = this.getSharedPreferences("BOOT_RECEIVER_PREFERENCES", MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("rebootStart", Instance.preferences.new Key<Boolean>("rebootStart").get());
            editor.commit();
        }
    }
}
