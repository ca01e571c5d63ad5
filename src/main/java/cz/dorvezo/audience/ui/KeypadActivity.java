/*
 * A tone keypad for an active call. Each key sends the character in its view tag: pressing starts
 * a tone for it, and release or cancel stops the tone and appends the character to the entered
 * text. The screen closes on the hide action or when a finish broadcast arrives. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package cz.dorvezo.audience.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cz.dorvezo.gui.Activity;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.libsoftphone.Instance;

public class KeypadActivity extends Activity implements View.OnTouchListener {
	private static final String TAG = KeypadActivity.class.getSimpleName();

	private TextView mEnteredText;
	private View mButton0;
	private View mButton1;
	private View mButton2;
	private View mButton3;
	private View mButton4;
	private View mButton5;
	private View mButton6;
	private View mButton7;
	private View mButton8;
	private View mButton9;
	private View mButtonStar;
	private View mButtonHash;

	@Override
	public String getTrackingTag() {
		return TAG;
	}

	/**
	 * Lets other components close the keypad by broadcasting the finish action.
	 */
	BroadcastReceiver mFinishBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.keypad_screen);

        mEnteredText = (TextView)findViewById(R.id.txt_entered_text);
        mButton0 = findViewById(R.id.keypad_button_0);
        mButton1 = findViewById(R.id.keypad_button_1);
        mButton2 = findViewById(R.id.keypad_button_2);
        mButton3 = findViewById(R.id.keypad_button_3);
        mButton4 = findViewById(R.id.keypad_button_4);
        mButton5 = findViewById(R.id.keypad_button_5);
        mButton6 = findViewById(R.id.keypad_button_6);
        mButton7 = findViewById(R.id.keypad_button_7);
        mButton8 = findViewById(R.id.keypad_button_8);
        mButton9 = findViewById(R.id.keypad_button_9);
        mButtonStar = findViewById(R.id.keypad_button_star);
        mButtonHash =  findViewById(R.id.keypad_button_hash);
        mButton0.setOnTouchListener(this);
        mButton1.setOnTouchListener(this);
        mButton2.setOnTouchListener(this);
        mButton3.setOnTouchListener(this);
        mButton4.setOnTouchListener(this);
        mButton5.setOnTouchListener(this);
        mButton6.setOnTouchListener(this);
        mButton7.setOnTouchListener(this);
        mButton8.setOnTouchListener(this);
        mButton9.setOnTouchListener(this);
        mButtonStar.setOnTouchListener(this);
        mButtonHash.setOnTouchListener(this);
		// Must stay paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mFinishBroadcastReceiver, new IntentFilter("cz.dorvezo.audience.finish.activity.broadcast.ACTION"));

    }

	/**
	 * Closes the keypad.
	 */
	public void onHideClicked(View v){
		finish();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The tag must be a non-empty String. Its first char is cast to a byte as the tone code;
		// for example, tag "5" gives 53.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
            Instance.Audio.dtmfOn((byte) ((String) v.getTag()).charAt(0));
		} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			Instance.Audio.dtmfOff();
            mEnteredText.setText(mEnteredText.getText() + (String) v.getTag());
		}
		// Returning false leaves the event unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate.
        unregisterReceiver(mFinishBroadcastReceiver);
    }
}
