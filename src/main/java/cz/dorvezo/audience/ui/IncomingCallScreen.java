/*
 * Shows an incoming call over the lock screen and lets the user answer or reject it. onCreate
 * picks a call that is still waiting in the softphone's conferences and fills in the caller's
 * number, contact name and photo. It starts a timer that pings the call widget. The target the
 * user triggers on the widget decides between answer with video, answer and reject. If the call
 * ends some other way first, the state listener closes the screen with CALL_NOT_ACCEPTED. Both
 * paths return the decision and the call's stream key through setResultData, which finishes the
 * activity.
 */
package cz.dorvezo.audience.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cz.dorvezo.audience.util.DrawableUtils;
import cz.dorvezo.audience.widget.IncomingCallWidget;
import cz.dorvezo.content.URL;
import cz.dorvezo.gui.Activity;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.softphone.Softphone;

import java.util.Timer;
import java.util.TimerTask;

public class IncomingCallScreen extends Activity implements IncomingCallWidget.OnTriggerListener,
		Softphone.CallStateListener {

	public static final String TAG = IncomingCallScreen.class.getSimpleName();
	IncomingCallWidget mCallWidget;
	private TextView mCalleeNameView;
	private TextView mCalleeNumberView;
	private DropCallTimer mDropCallTimer;
	private Timer mTimer;
	/**
	 * Used in milliseconds as both the first delay and the repeat period of the ping timer.
	 */
	private final int INTERVAL_TIME = 800;
	/**
	 * Created on the thread that builds the activity, so runnables posted from the timer thread
	 * run on the UI thread.
	 */
	Handler mHandler = new Handler();
	public static final String STREAM_KEY = "stream_key";
	public static final String CALL_DECISION = "call_decision";

	/**
	 * onTrigger compares widget targets with these codes, and the chosen code is returned as
	 * CALL_DECISION. CALL_NOT_ACCEPTED is sent only from onCallStateChanged, and
	 * CALL_REJECT_WITH_MESSAGE falls into the reject branch.
	 */
	public static final int CALL_REJECTED = 1;
	public static final int CALL_ACCEPTED = 2;
	public static final int CALL_REJECT_WITH_MESSAGE = 3;
	public static final int CALL_NOT_ACCEPTED = 4;
	public static final int VIDEO_CALL_ACCEPTED = 0;
	private CallEvent mCallEvent;
	private boolean mOffersVideo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// These flags show the window over the keyguard and wake the screen, so the call can be
		// seen without unlocking.
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.incoming_call_screen);

		mCalleeNameView = (TextView)findViewById(R.id.callee_name);
		mCalleeNumberView = (TextView)findViewById(R.id.callee_number);
		mCallWidget = (IncomingCallWidget)findViewById(R.id.incomingCallWidget);
		mCallWidget.setOnTriggerListener(this);

		String[] conferences = Instance.Calls.Conferences.list();
		// With no conferences there is no call to present, so the screen closes before any view is
		// filled.
		if(conferences == null || conferences.length == 0){
			finish();
			return;
		}

		// find an incoming call that is still waiting for an answer
		for(String conferenceId : conferences){
			CallEvent[] callEvents = Instance.Calls.Conferences.getCalls(conferenceId);
			// Inside one conference each matching event overwrites mCallEvent, so the last waiting
			// event of the first conference that has one is kept; the outer break then stops the
			// search.
			for(CallEvent event : callEvents){
				Call.State state = Instance.Calls.getState(event);
				switch (state) {
					case IncomingRinging:
					case IncomingTrying:
					case IncomingIgnored:
						mCallEvent = event;
					break ;
					default:
						break;
				}
			}
			if(mCallEvent!=null){
				break ;
			}
		}
		// The stream and its first party are required because the remote number is read from party
		// 0.
		if (mCallEvent == null || mCallEvent.getStream() == null
				|| mCallEvent.getStream().getStreamParty(0) == null) {
			finish();
			return;
		} else {
			// A call that offers video switches the widget to the target set with a video answer
			// and sets mOffersVideo for onTrigger.
			if(Instance.Calls.offersIncomingVideo(mCallEvent)) {
				mCallWidget.setTargetResources(R.array.incoming_call_widget_with_video_targets);
				mOffersVideo = true;
			}
		}

    	String remoteNumber = mCallEvent.getStream().getStreamParty(0).currentTransportUri;
		mCalleeNumberView.setText(remoteNumber);
		final ContentResolver cr = getContentResolver();
		// PhoneLookup matches the encoded number against contacts; only the first matching row is
		// used for the name and photo.
		Cursor c = cr.query(Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,Uri.encode(remoteNumber)), new String[]{ContactsContract.PhoneLookup._ID,ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
		Bitmap photoBitmap = null;
		String name = null;
		int dim = (int)getResources().getDimension(R.dimen.dimen_stream_icon);
		if (c != null && c.moveToFirst()){
			long id = c.getLong(c.getColumnIndex(ContactsContract.PhoneLookup._ID));
			photoBitmap = DrawableUtils.getContactBitmap(cr, id);
			if(photoBitmap!=null){
				photoBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, dim, dim);
			}
			name = c.getString(c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			mCalleeNameView.setText(name);
		}
		// Falls back to the number when no contact matched or the contact's display name is empty.
		if(TextUtils.isEmpty(name)) {
		    mCalleeNameView.setText(remoteNumber);
        }
		if(c!=null){
			c.close();
		}
		if(photoBitmap==null){
			// Without a contact photo, the themed default image is scaled to the same square size
			// so the handle looks the same either way.
			photoBitmap = (new URL("theme:default_person.png")).asBitmap();
			photoBitmap = ThumbnailUtils.extractThumbnail(photoBitmap, dim, dim);
		}

		mCallWidget.setHandleDrawable(photoBitmap);
		// The timer is cancelled in onTrigger, on a terminal call state and in onDestroy.
		mDropCallTimer = new DropCallTimer();
		mTimer = new Timer();
		mTimer.schedule(mDropCallTimer, INTERVAL_TIME,INTERVAL_TIME);
		Softphone.setCallStateListener(this);
    }

	@Override
	public void onGrabbed(View v, int handle) {
	}

	@Override
	public void onReleased(View v, int handle) {
	}

    @Override
    public void onTrigger(View v, int target) {
    	// The widget is reset and the pings are stopped before the call is answered or rejected.
    	mCallWidget.reset(true);
    	mTimer.cancel();

		// Media for a plain answer, also used by the video target when the call offers no video.
		Call.DesiredMedia desiredMedia = new Call.DesiredMedia(true, false);
    	switch(target){
    	case VIDEO_CALL_ACCEPTED:
			Instance.Calls.answerIncoming(mCallEvent, mOffersVideo ? Call.DesiredMedia.videoBothWays() : desiredMedia);
    		break;
    	case CALL_ACCEPTED:
			Instance.Calls.answerIncoming(mCallEvent, desiredMedia);
    		break;
    	case CALL_REJECTED:
    	// CALL_REJECT_WITH_MESSAGE and any unknown target also reject the call.
    	default:
			Instance.Calls.rejectIncoming(mCallEvent);
    		break;
    	}
		// Returns the triggered target as the decision and closes the screen.
		setResultData(target);
    }

	@Override
	public String getTrackingTag() {
		return TAG;
	}

    /**
     * Back is ignored, so the screen is left only through the widget or a call state change.
     */
    @Override
    public void onBackPressed() {
    	//do nothing
    }

    /**
     * TimerTask runs on the Timer's own thread, so the widget ping is posted to mHandler.
     */
    class DropCallTimer extends TimerTask{
		@Override
		public void run() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mCallWidget.ping();
				}
			});
		}
    }

	@Override
	public void onGrabbedStateChange(View v, int handle) {
		//do nothing
	}

	@Override
	public void onFinishFinalAnimation() {
		//do nothing
	}

	@Override
	public void onCallStateChanged(CallEvent event, Call.State state) {
		// Events for other streams are ignored. A null event is not filtered and is handled by its
		// state alone.
		if (event != null && !TextUtils.equals(event.getStreamKey(), mCallEvent.getStreamKey())) {
			return;
		}
		// These states end the incoming call, so the screen closes as not accepted. Any other
		// state leaves it open.
		switch(state){
		case IncomingAnsweredElsewhere:
		case IncomingForwarded:
		case IncomingMissed:
		case IncomingRejected:
		case Unauthorized:
		case Error:
		case Terminated:
			mTimer.cancel();
			setResultData(CALL_NOT_ACCEPTED);
			break;
		default:
			//do nothing
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// The null check covers the early finish() paths in onCreate, which return before the
		// timer is created.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	private void setResultData(int decision) {
		Bundle bundle = new Bundle();
		bundle.putInt(CALL_DECISION, decision);
		bundle.putString(STREAM_KEY, mCallEvent.getStreamKey());
		Intent data = new Intent();
		data.putExtras(bundle);
		// An activity embedded in a parent reports the result through the parent. The stream key
		// tells the receiver which call the decision is for.
		if (getParent() == null) {
			setResult(RESULT_OK, data);
		} else {
			getParent().setResult(RESULT_OK, data);
		}
		finish();
	}
}
