/*
 * Security subpage of the account form, opened for the SRTP child pane, which adds behaviour to
 * two spinners as the parent builds them. When the ZRTP add-on is off, outgoing ZRTP is forced to
 * its first entry and disabled. On a non-TLS transport, choosing SDES entry 1 shows dialog 3, and
 * entry 2 shows dialog 4 and resets the selection to entry 0.
 */
package cz.dorvezo.module.settings.account.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Addon;
import cz.dorvezo.module.settings.ui.components.FormSpinner;

public class AccountFormActivitySecure extends AccountFormActivity {

 @Override
    protected void customizePSMultiValueFieldSpecifier(final FormSpinner spinner, ImageView icon) {
        
        String key = spinner.getKey();
        if(key.equals("zrtpOutgoing")) {
        	if(!Instance.Settings.isAddonEnabled(Addon.ZRTP)) {
             // ZRTP is not enabled, force this combobox to show Disabled
	            spinner.setSelection(0);
	            spinner.setEnabled(false);
            }
        }
        if(key.equals("sdesOutgoing")) {
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int pos, long id) {
                // The transport is read from mAccount, the XML passed in by the parent form, not
                // from a live control; "tls" and "tls+sip:" skip the warnings.
                String transport = mAccount.getChildValue("transport");
                boolean isTls = transport != null
                && (transport.equals("tls") || transport.equals("tls+sip:"));
                if (isTls) {
                    return;
                }
                    switch(pos) {
                        case 1:
                        	showDialog(3);
                            break;
                        case 2:
                        	showDialog(4);
                            spinner.setSelection(0);
                            break;
                        default:
                            break;
                        }
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
}
