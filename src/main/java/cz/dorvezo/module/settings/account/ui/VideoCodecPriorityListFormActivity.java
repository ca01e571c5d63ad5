package cz.dorvezo.module.settings.account.ui;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.CodecInfo;

/**
 * Video codec priority list, filled from the engine's video codecs.
 */
public class VideoCodecPriorityListFormActivity extends CodecsPriorityListFormActivity {

    @Override
    protected CodecInfo[] getCodecs() {
        return Instance.System.getVideoCodecs();
    }
}
