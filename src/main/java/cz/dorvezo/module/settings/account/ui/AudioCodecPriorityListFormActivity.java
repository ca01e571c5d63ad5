/*
 * Feeds the softphone's audio codec list into the shared codec priority form, and locks G.729a
 * unless the G.729 add-on is enabled.
 */
package cz.dorvezo.module.settings.account.ui;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Addon;
import cz.dorvezo.libsoftphone.data.CodecInfo;

public class AudioCodecPriorityListFormActivity extends CodecsPriorityListFormActivity {

    
    @Override
    protected CodecInfo[] getCodecs() {
        return Instance.System.getAudioCodecs();
    }

    @Override
    public boolean isItemLocked(String code) {
        // G.729a is locked when "G.729" add-on is not enabled.
        if ( code.equals("G.729a") && !Instance.Settings.isAddonEnabled(Addon.G729))
            return true;
        return false;
    }
}
