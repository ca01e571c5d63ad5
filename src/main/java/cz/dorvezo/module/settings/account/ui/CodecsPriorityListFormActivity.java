/*
 * Turns the codec array from getCodecs into the two parallel arrays the priority list form needs:
 * payload numbers as stored values and display names as titles, matched by index.
 */
package cz.dorvezo.module.settings.account.ui;

import cz.dorvezo.libsoftphone.data.CodecInfo;
import cz.dorvezo.module.settings.account.data.FormElement;

public abstract class CodecsPriorityListFormActivity extends PriorityListFormActivity {

    @Override
    protected String[] getPriorityListValues(FormElement e) {
        CodecInfo codecs[] = getCodecs();
        String result[] = new String[codecs.length];
        for (int i = 0; i < codecs.length; ++i)
            result[i] = codecs[i].payloadNumber;
        return result;
    }
    
    @Override
    protected String[] getPriorityListTitles(FormElement e) {
        CodecInfo codecs[] = getCodecs();
        String result[] = new String[codecs.length];
        for (int i = 0; i < codecs.length; ++i)
            result[i] = codecs[i].displayName;
        return result;
    }
    
    
    /**
     * Each of the two arrays calls this separately, so titles line up with values only while it
     * returns the codecs in the same order each time.
     */
    protected abstract CodecInfo[] getCodecs(); 

}
