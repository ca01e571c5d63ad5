/*
 * A preferences form whose checkbox changes are saved immediately: each toggle passes the element
 * key and prefName to saveFormValue, and checkValue is not used.
 */
package cz.dorvezo.module.settings.preferences.ui;

import cz.dorvezo.libsoftphone.data.ModificationProps;

public class ControlsFormActivity extends PreferencesFormActivity {

    @Override
    protected void onCheckboxChanged(String elemKey, boolean checkValue, String prefName, ModificationProps aModificationProps) {
        saveFormValue(elemKey, prefName, aModificationProps);
    }
}
