/*
 * Extends the account id and call event pair with public references to the views of one call
 * display, covering caller details, photo, recording, security and key verification, DTMF input
 * and a more-calls indicator.
 */
package cz.dorvezo.module.dial.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

class CallViewHolder extends ViewCall {

	public TextView account, balance, codec, country, duration, name, state;
	public TextView exchangeKeyText, exchangeKeyVerification;
	public ImageView photo;
	public View record, layoutPhoto, dtmfXButton;
	public CheckedTextView recording;
	public ImageView secureImage, signal;
	public View secureLayout;
	public View dtmfLayout;
	public TextView dtmfText;
	public Button verificationButton;
	public TextView secureText;
	public View moreCallsIndicator;
}
