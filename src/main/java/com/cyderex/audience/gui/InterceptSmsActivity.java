/*
 * Watches incoming SMS while the activity exists and pulls a numeric code out of any message whose
 * sender matches the app_name string, then hands it to a JavaScript function in the subclass's
 * WebView. Parsing first tries the text between a colon and the next period, then falls back to
 * scanning for a four-digit run of digits.
 */
package com.cyderex.audience.gui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cyderex.audience.android.R;

import cz.dorvezo.gui.Activity;

/**
 * If activity has intercept SMS in background, it should inherit from this
 * activity
 * 
 */
public abstract class InterceptSmsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.registerReceiver(mRegistrationCodeReceiver, new IntentFilter(REGISTRATION_CODE_SMS_RECEIVER_ACTION));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate, so the receiver only runs between the two
		// calls; unregistering a receiver that was never registered throws.
		this.unregisterReceiver(mRegistrationCodeReceiver);
	}

	private static final String REGISTRATION_CODE_SMS_RECEIVER_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private BroadcastReceiver mRegistrationCodeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			Object[] pdus = (Object[]) bundle.get("pdus");
			for (Object pdu : pdus) {
				SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
				// A multi-part message is checked part by part, and each matching part sends its
				// own code to the page.
				if (smsMessage.getOriginatingAddress().equalsIgnoreCase(getString(R.string.app_name))) {
					String msgBody = smsMessage.getMessageBody();
					int regCode = getRegistrationCode(msgBody);
					// A code of 0 is sent when nothing could be parsed.
					getWebView().loadUrl("javascript:populateVerificationCode(" + regCode + ")");
				}
			}
		}
	};

	private int getRegistrationCode(String message) {
		if (TextUtils.isEmpty(message)) {
			return 0;
		}
		// Example: "Your code: 1234." gives start 10 and stop 15, so " 1234" trims to 1234. With
		// no colon the start is 0; with no later period the stop is -1, substring throws, and
		// getCode takes over.
		int startIndex = message.indexOf(":") + 1;
		int stopIndex = message.indexOf(".", startIndex+1);
		try {
			return Integer.parseInt(message.substring(startIndex, stopIndex).trim());
		} catch (Exception e) {
			return getCode(message);
		}
	}

	private int getCode(String message) {
		char[] chars;
		StringBuffer digits = new StringBuffer();
		chars = message.toCharArray();
		// A non-digit clears any run that is not exactly four long and ends the scan at a run of
		// four, so "PIN 12 and 5678 ok" yields 5678; a run at the very end of the text is kept
		// whatever its length.
		for (char c : chars) {
			if (Character.isDigit(c)) {
				digits.append(c);
			} else {
				if (digits.length() != 4) {
					digits.delete(0, digits.length());
				} else if (digits.length() == 4) {
					break;
				}
			}
		}
		try {
			// No digits, or a run too long for an int, fails to parse and yields 0.
			return Integer.parseInt(digits.toString());
		} catch (NumberFormatException e) {
			return 0;
		}

	}
	
	public abstract WebView getWebView() ;
}
