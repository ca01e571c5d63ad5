/*
 * Activity that shows an alert whose message is a resource id passed in the MESSAGE extra, and
 * whose single button throws Terminator.
 */
package cz.dorvezo.softphone.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cz.dorvezo.gui.R;

public class ErrorDialogActivity extends Activity
{
	public static final String MESSAGE = "cz.dorvezo.util.ErrorDialogActivity.MESSAGE";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		// The extra carries a string resource id, not text, and reads as 0 when absent.
		int message = getIntent().getIntExtra(MESSAGE, 0);
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(message)
		.setTitle(R.string.loading_error_title)
		.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// This unchecked exception leaves the click callback on the UI thread rather than
				// just closing the dialog.
				throw new Terminator();
			}
		}).create();
		
		dialog.show();
	}

	public static class Terminator extends RuntimeException
	{
		private static final long serialVersionUID = 1L;
	}
}
