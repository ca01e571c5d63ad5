/*
 * Shows usage counters as a read-only form that is reloaded on every resume: each loaded value is
 * taken as a count of seconds and rewritten as a single rounded-down unit. Saving is ignored, and
 * the button tagged reset reloads the values instead of reaching the parent handler.
 */
package cz.dorvezo.module.settings.ui;

import android.content.res.Resources;

import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.data.ModificationProps;
import cz.dorvezo.module.settings.preferences.ui.PreferencesFormActivity;
import cz.dorvezo.module.settings.ui.components.FormButton;

public class UsageActivity extends PreferencesFormActivity {

    @Override
    protected void onResume() {
        super.onResume();
        reloadValues();
    }

    @Override
    protected void saveFormValue(String key, String value, ModificationProps props) {
        // Form should not be saved
    }

    @Override
    protected String loadFormValue(String key) {
        String value = super.loadFormValue(key);
        return getTimeString(value);
    }

    @Override
    protected void onButtonClicked(FormButton button) {
        if (button.getTag().equals("reset")) {
            reloadValues();
        } else {
            super.onButtonClicked(button);
        }
    }

    /**
     * Picks the largest unit whose threshold is reached and truncates, e.g. 7200 s gives 120 min,
     * then 2 h; 119 s gives 1 min; text that is not a number counts as 0 s.
     */
    private String getTimeString(String seconds) {
        Resources res = getResources();
        int s;
        try {
            s = Integer.valueOf(seconds);
        } catch (Exception e) {
            s = 0;
        }

        if (s < 60) {
            return res.getQuantityString(R.plurals.second, s, s);
        }
        int m = s / 60;
        if (m < 60) {
            return res.getQuantityString(R.plurals.minute, m, m);
        }
        int h = m / 60;
        if (h < 24) {
            return res.getQuantityString(R.plurals.hour, h, h);
        }
        int d = h / 24;
        return res.getQuantityString(R.plurals.day, d, d);
    }
}
