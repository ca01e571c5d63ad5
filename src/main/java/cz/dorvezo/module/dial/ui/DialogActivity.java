/*
 * Shows one of two fixed informational alerts, chosen by an int extra in the starting intent, and
 * closes itself when that alert goes away. An extra that is missing or matches neither constant
 * finishes the activity at once without showing anything.
 */
package cz.dorvezo.module.dial.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cz.dorvezo.gui.Activity;
import cz.dorvezo.gui.R;

public final class DialogActivity extends Activity {

	public static final String INTENT_EXTRA_DIALOG = "dialog";
	public static final int DIALOG_CONCURRENT_CALL = 1;
	public static final int DIALOG_GOOGLEVOICE_CALL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		switch (getIntent().getIntExtra(INTENT_EXTRA_DIALOG, 0)) {
		case DIALOG_CONCURRENT_CALL:
			// The dialog cannot be cancelled with back, so the OK button, whose null listener just
			// dismisses it, is the way out; the dismiss listener then finishes the activity so no
			// empty screen is left behind.
			new AlertDialog.Builder(this)
			        .setTitle(getString(R.string.call_active))
			        .setMessage(getString(R.string.only_one_call))
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(getString(android.R.string.ok), null)
					.setCancelable(false)
					.show()
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							finish();
						}
					});
			break;
		case DIALOG_GOOGLEVOICE_CALL:
			new AlertDialog.Builder(this)
					.setTitle(getString(R.string.google_voice))
					.setMessage(
							getString(R.string.starting_google_voice_call))
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton(getString(android.R.string.ok), null)
					.setCancelable(false)
					.show()
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				});
			break;
		// Also covers 0, the value used when the extra is absent.
		default:
			finish();
		}
	}

	@Override
	public String getTrackingTag() {
		return "Dialog";
	}
}
