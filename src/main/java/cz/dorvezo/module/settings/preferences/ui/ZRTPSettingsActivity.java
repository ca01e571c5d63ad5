/*
 * Adds a confirmation step for clearing the ZRTP cache to a preferences form. A button tagged
 * "resetZrtpCache" opens the DIALOG_CLEAR_CACHE dialog, and only its Clear button calls
 * Instance.Security.ZRTP.clearCache, since Cancel has no listener. Other buttons and dialog ids go
 * to the superclass.
 */
package cz.dorvezo.module.settings.preferences.ui;

import android.app.Dialog;
import android.content.DialogInterface;

import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.module.settings.ui.components.FormButton;
import cz.dorvezo.util.Util;

public class ZRTPSettingsActivity extends PreferencesFormActivity {

	/**
	 * Ties showDialog in onButtonClicked to the matching case in onCreateDialog.
	 */
	private static final int DIALOG_CLEAR_CACHE = 1000;

	@Override
	protected Dialog onCreateDialog(final int id) {
		switch (id) {
			case DIALOG_CLEAR_CACHE:
				return Util.createAlertDialog(this,
						R.string.clear_zrtp_cache,
						R.string.are_you_sure,
						R.string.cancel, null,
						R.string.clear, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Instance.Security.ZRTP.clearCache();
							}
						});

			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
    protected void onButtonClicked(FormButton formButton)
    {
		if (formButton.getTag().equals("resetZrtpCache"))
			showDialog(DIALOG_CLEAR_CACHE);
		else
			super.onButtonClicked(formButton);
    }

}
