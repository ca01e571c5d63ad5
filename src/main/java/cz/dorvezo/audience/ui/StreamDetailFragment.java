/*
 * Shows one event stream, a conversation with a single remote party, as a scrolling list of
 * message and call events, and lets the user send text or media messages, place and control calls,
 * and view call video. updateData loads the EventStream, takes its first StreamParty and fills the
 * header from it. loadEvents refills mEvents, a list shared with the EventAdapter, and then
 * notifies the adapter. Softphone callbacks, chiefly onCallStateChanged, switch the screen between
 * normal and in-call layouts through showCallControls and hideCallControls. The lifecycle order
 * matters: onAttach captures MainActivity, onCreateView builds the views and calls updateData, and
 * onActivityCreated creates the adapter and does the first full load.
 */
package cz.dorvezo.audience.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cz.dorvezo.audience.AudienceApplication;
import cz.dorvezo.audience.util.CallUtils;
import cz.dorvezo.audience.util.DialMethodUtils;
import cz.dorvezo.audience.util.DrawableUtils;
import cz.dorvezo.audience.util.MediaUtils;
import cz.dorvezo.audience.util.Utils;
import cz.dorvezo.audience.widget.AudienceIncomingVideoCallView;
import cz.dorvezo.audience.widget.CallControlsView;
import cz.dorvezo.audience.widget.EventActionControlsView;
import cz.dorvezo.audience.widget.EventAdapter;
import cz.dorvezo.audience.widget.EventHeaderView;
import cz.dorvezo.audience.widget.StreamMenuItem;
import cz.dorvezo.audience.widget.TouchLayout;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.libsoftphone.CanonizedPhoneNumber;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.callback.RateCallback;
import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.DialAction;
import cz.dorvezo.libsoftphone.data.Network;
import cz.dorvezo.libsoftphone.data.Rate;
import cz.dorvezo.libsoftphone.data.StreamAvailability;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.MessageAttachment;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.RemoteUser;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.libsoftphone.event.history.FetchConstraint;
import cz.dorvezo.libsoftphone.event.history.FetchResult;
import cz.dorvezo.libsoftphone.video.IncomingVideoCallView;
import cz.dorvezo.softphone.Softphone;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Implements the Softphone, widget and rate callbacks itself, so every registration passes this.
 * The audio route, network, media status and smart contacts listeners registered in onCreateView
 * are released in onDestroyView, and the dial method listener added in onAttach is removed in
 * onDetach.
 */
public class StreamDetailFragment extends BaseEventFragment implements Softphone.AudioRouteListener,
CallControlsView.CallActionListener, Softphone.CallStateListener, DialMethodUtils.DialMethodChangeListener, EventActionControlsView.EventActionListener, Chronometer.OnChronometerTickListener, StreamMenuItem.OnStreamMenuItemClickListener, RateCallback, Softphone.CallHoldListener, Softphone.NetworkStateListener, IncomingVideoCallView.IncomingVideoListener,
Softphone.MediaStatusListener, EventHeaderView.VideoViewListener, EventHeaderView.StreamPartyDetailListener, Softphone.SmartContactsListener, Softphone.GsmDirectDialListener {
	public static final String TAG = "StreamDetailFragment";
	public static final int VOICE_CALL = 1;
	public static final int VIDEO_CALL = 2;
	public static final int IMAGE_SHARE = 3;
	public static final int AUDIO_SHARE = 4;
	public static final int LOCATION_SHARE = 5;
	public static final int EVENTS_PER_REQUEST = 15;
	/**
	 * onActivityResult uses the request codes 100, 101 and 102 to tell which flow returned: the
	 * image picker, the video picker or the stream party details screen.
	 */
	private static final int REQUEST_STREAMPARTY_DETAIL = 102;
	private static final int REQUEST_CODE_PICK_VIDEO = 101;
	private static final int REQUEST_CODE_PICK_IMAGE = 100;
	private EventStream mEventStream;
	private String mNumber;
	private MainActivity mMainActivity;
	private boolean mShowMessageControlonStart;
	private DialAction mDialAction;
	AudienceApplication mApplication;
	String mStreamName;
	EventHeaderView mEventHeaderView;
	EventActionControlsView mEventActionControlsView;
	/**
	 * Used as a pair by the menu arrow animation. Their order is swapped depending on whether the
	 * menu is opening or closing.
	 */
	final static int FROM_DEGREES = 360;
	final static int TO_DEGREES = 180;
	Drawable mCheckImageOn;
	Drawable mCheckImageOff;
	private View mStreamMenu;
	ListView mEventListView;
	private List<Event> mEvents;
	InputMethodManager mInputMethodManager;
	Bitmap mStreamBitmap;
	/**
	 * Starts at -1. loadEvents refreshes the header from an event only when that event's id equals
	 * this value.
	 */
	private long mEventIdToUse = -1;
	private String mStreamKey;
	private TouchLayout mTouchLayout;
	/**
	 * Holds the last call state seen for this stream, or null when no call is tracked.
	 * onCallStateChanged sets it and hideCallControls clears it. Several checks read it to tell
	 * whether Ringing, Trying or Established is in progress.
	 */
	private Call.State mCallState;
	private AudienceIncomingVideoCallView mAudienceIncomingVideoCallView;
	private TextView mDismissVideo;
	private TextView mEndVideoCall;
	private StreamParty mStreamParty;
	private String mInternetCallStr;
	private String mLocalCallStr;
	private int mMessageTextColor;
	private boolean mPostCallEvent;
	private boolean isSmart;
	private final int EVENT_ITEM_DELETE = 0;
	private final int EVENT_ITEM_COPY = 1;
	private final int EVENT_ITEM_RESEND = 2;

	/**
	 * Guards showCallControls so the in-call layout and its animation are set up only once per
	 * call. It also hides the call rate in onRateReceived and gates audio route icon updates.
	 */
	boolean mCallControlAlreadyShown;
	CallControlsView mCallControlView;
	EventAdapter mEventAdapter;
	OnStreamDetailClickListener mOnStreamDetailClickListener;


	/**
	 * Sends clicks on context menu items straight to onContextItemSelected, so every item added in
	 * onCreateView's context menu is handled in one place.
	 */
	MenuItem.OnMenuItemClickListener  mOnMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			onContextItemSelected(item);
			return true;
		}
	};

	/**
	 * The framework re-creates fragments through this public no-argument constructor. In that case
	 * the fields set by the other constructor keep their defaults.
	 */
	public StreamDetailFragment() {
		super();
	}

	/**
	 * Stores the dial action and two one-shot flags. updateData and onResume consume these later,
	 * once the views exist.
	 */
	public StreamDetailFragment(DialAction dialaction, boolean showMessageControl, boolean postCallEvent) {
		super();
		mShowMessageControlonStart = showMessageControl;
		mPostCallEvent = postCallEvent;
		mDialAction = dialaction;
	}

	public void setStreamKey(String streamKey) {
		mStreamKey = streamKey;
	}

	public void setDialAction(DialAction action) {
		this.mDialAction = action;
	}

	public void setEventIdToUse(long id) {
		mEventIdToUse = id;
	}

	public void setStreamName(String streamName) {
		this.mStreamName = streamName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets the window resize for the soft keyboard while this screen is shown. onDestroyView
		// restores pan mode.
		this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mInputMethodManager = (InputMethodManager) this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		mEvents = new ArrayList<Event>();
		// Starts as true so that nothing shows call controls before onResume. onResume resets it
		// to false once the stream is known to exist.
		mCallControlAlreadyShown = true;
		Softphone.setCallStateListener(this);
		Softphone.setCallHoldListener(this);
		Softphone.setGsmDirectDialListener(this);
		mInternetCallStr = getActivity().getString(R.string.lbl_internet_call);
		mLocalCallStr = getActivity().getString(R.string.lbl_local_call);
		mMessageTextColor = getActivity().getResources().getColor(R.color.stream_message_text_color);
	}

	@Override
	public void onResume() {
		super.onResume();
		clearStreamFlags();
		// The set-style listeners are applied again on every resume. The add-style listeners are
		// registered in onCreateView and removed in onDestroyView.
		Softphone.setCallStateListener(this);
		Softphone.setCallHoldListener(this);
		((MainActivity) getActivity()).updateNotification();
		// The stream can be gone, for example after updateData failed to load it. The fragment
		// then leaves the back stack instead of running the draft and call logic below against a
		// null stream.
		if (mEventStream == null) {
			getFragmentManager().popBackStack();
			return;
		}

		Softphone.setCallStateListener(this);
		mCallControlAlreadyShown = false;
		// Restores unsent text saved by onPause into the compose field. An empty draft body leaves
		// the field as it is.
		MessageEvent draftEvent = (MessageEvent) Instance.Events.fetchDraft(mStreamKey);
		if (draftEvent != null) {
			String body = draftEvent.getBody();
			if (!TextUtils.isEmpty(body))
				mEventActionControlsView.setCurrentMessageText(body);
		}
		// Opens the compose controls only on the first resume after the flag was set, because the
		// flag is cleared right away.
		if (mShowMessageControlonStart) {
			mEventActionControlsView.openSendMessageControls();
			mShowMessageControlonStart = false;
		}

		// Rebuilds the in-call layout when a call for this stream is already running, for example
		// after returning from another screen.
		ifAlreadyInCall();
	}

	@Override
	public void onPause() {
		super.onPause();
		clearStreamFlags();
		// Read the text before hiding the keyboard, so that anything typed is saved as a draft.
		// When the field is empty, any stored draft is removed instead.
		String messageToSave = mEventActionControlsView.getCurrentMessageText();
		showSoftInput(false);
		if (!TextUtils.isEmpty(messageToSave)) {
			StreamParty sp = new StreamParty();
			sp.currentTransportUri = mNumber;
			// Matches the party against the first account, the same way getRemoteUser builds
			// recipients for real sends.
			sp.match(Instance.Registration.getAccountId(0));
			MessageEvent event = MessageEvent.create();
			RemoteUser rm = sp.toRemoteUser();
			event.addRemoteUser(rm);
			event.setBody(messageToSave);
			event.setStream(mEventStream);
			event.setDirection(2);
			Instance.Events.saveDraft(event);
		} else {
			Instance.Events.removeDraft(mStreamKey);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Restores the pan input mode that onCreate replaced with resize, and shows the main
		// header again in case fullscreen incoming video had hidden it.
		this.getActivity().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		((MainActivity) getActivity()).setMainHeaderVisibility(View.VISIBLE);
		// Clears the set-style listeners and removes the add-style ones registered in
		// onCreateView, so no callbacks reach views that are being destroyed.
		Softphone.setCallStateListener(null);
		Softphone.setAudioRouteListener(null);
		Softphone.setCallHoldListener(null);
		Softphone.removeNetworkStateListener(this);
		Softphone.removeMediaStatusListener(this);
		mEventHeaderView.setVideoViewListener(null);
		// When the view is torn down while incoming video is available and the local hold state is
		// Active, the desired media for the call is replaced with DesiredMedia(false, true) before
		// both video views are stopped.
		CallEvent callEvent = CallUtils.getCurrentCall(mStreamKey);
		if (callEvent != null) {
			StreamAvailability currentAvailability = Instance.Calls.isVideoAvailable(callEvent);
			Call.HoldStates holdState = Instance.Calls.isHeld(callEvent);
			if (currentAvailability.incoming && holdState.local == Call.HoldState.Active)
				Instance.Calls.setDesiredMedia(callEvent, new Call.DesiredMedia(false, true));
		}

		stopHeaderVideo();
		stopIncomingVideo();
		Softphone.removeSmartContactsListener(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The position can point past the loaded events, for example at a footer row, and then no
		// menu is built.
		if (info.position < mEvents.size()) {
			Event event = mEvents.get(info.position);
			menu.add(0, EVENT_ITEM_DELETE, 0, this.getString(R.string.lbl_event_delete));
			// Delete is always added first, so it is at index 0. Items added later are reached
			// through menu.size() - 1.
			menu.getItem(0).setOnMenuItemClickListener(mOnMenuItemClickListener);
			if (event instanceof MessageEvent) {
				MessageEvent msgEvent = (MessageEvent) event;
				// Copy is offered only for plain text messages, because onContextItemSelected
				// copies just the body.
				if (msgEvent.getAttachmentCount() <= 0) {
					menu.add(0, EVENT_ITEM_COPY, 0, this.getString(R.string.lbl_event_copy));
					menu.getItem(menu.size() - 1).setOnMenuItemClickListener(mOnMenuItemClickListener);
				}

				// Resend is offered only when the message result code equals 4.
				if (msgEvent.getMessageResult() == 4) {
					menu.add(0, EVENT_ITEM_RESEND, 0, this.getString(R.string.lbl_event_resend));
					menu.getItem(menu.size() - 1).setOnMenuItemClickListener(mOnMenuItemClickListener);
				}
			}

			menu.setHeaderTitle(this.getString(R.string.lbl_event_heading));
		}
	}



	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu info carries the list position the long-press came from, which indexes the same
		// mEvents list the adapter shows.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		Event event = mEvents.get(info.position);
		switch (item.getItemId()) {
		case EVENT_ITEM_DELETE:
			// Removes the event from the store and then rebuilds mEvents from a fresh fetch, so
			// the list shows what is stored.
			Instance.Events.remove(event);
			loadEvents(false);
			mEventAdapter.notifyDataSetChanged();
			return true;
		case EVENT_ITEM_COPY: {
			MessageEvent msgEvent = (MessageEvent) event;
			// Before Honeycomb only the text-based clipboard service exists. From Honeycomb on, a
			// ClipData with a fixed label is set as the primary clip.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setText(msgEvent.getBody());
			} else {
				android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
				android.content.ClipData clip = android.content.ClipData.newPlainText("label", msgEvent.getBody());
				clipboard.setPrimaryClip(clip);
			}

			return true;
		}
		case EVENT_ITEM_RESEND: {
			// Clears the stream's attention flag and resets the toast state for this message
			// before reposting it, so the repost behaves like a fresh send.
			clearStreamFlags();
			Utils.setToastShown((MessageEvent) event, null);
			Instance.Events.repost(event);
			return true;
		}
		default:
			return super.onContextItemSelected(item);
		}


	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Builds the views, wires the widget listeners, and calls updateData once the header view
		// exists. The adapter is not created here, so loadEvents skips its notify until
		// onActivityCreated.
		View view = inflater.inflate(R.layout.stream_detail, container, false);
		mEventHeaderView = (EventHeaderView) view.findViewById(R.id.event_header);
		mEventHeaderView.setVideoViewListener(this);
		mEventHeaderView.setStreamPartyDetailListener(this);
		mEventActionControlsView = (EventActionControlsView)view.findViewById(R.id.event_action_controls);
		mCallControlView = (CallControlsView)view.findViewById(R.id.call_controls);
		mEventListView = (ListView)view.findViewById(R.id.event_list);
		mAudienceIncomingVideoCallView = (AudienceIncomingVideoCallView) view.findViewById(R.id.video_incoming);
		mDismissVideo = (TextView) view.findViewById(R.id.dismiss_video);
		mEndVideoCall = (TextView) view.findViewById(R.id.end_video_call);
		mAudienceIncomingVideoCallView.setIncomingVideoListener(this);
		// Long-press on an event row opens the menu built in onCreateContextMenu.
		registerForContextMenu(mEventListView);
		mCallControlView.setCallActionListener(this);
		mEventActionControlsView.setEventActionListener(this);
		mEndVideoCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				endCall();
			}
		});

		// Leaves fullscreen incoming video and, if a call for this stream is still current, shows
		// the video in the header instead.
		mDismissVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				stopIncomingVideo();
				CallEvent callEvent = CallUtils.getCurrentCall(mStreamKey);
				if (callEvent != null)
					startHeaderVideo(callEvent);
			 }
		});
		// Sets the action button for the current dial method before any change callback arrives.
		onDialMethodChanged(DialMethodUtils.getInstance().getCurrentDialMethod());
		final ImageView arrowIcon = (ImageView) view.findViewById(R.id.stream_menu_btn);
		arrowIcon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				int toDegrees = TO_DEGREES;
				int fromDegrees = FROM_DEGREES;
				Animation animation;
				// The animation is chosen from the visibility before the toggle below. A visible
				// menu slides down and gets hidden, a hidden menu slides up and gets shown.
				if (mStreamMenu.getVisibility() == View.VISIBLE) {
					animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_down);
				} else {
					animation = AnimationUtils.loadAnimation(getActivity(), R.anim.bottom_up);
					toDegrees = FROM_DEGREES;
					fromDegrees = TO_DEGREES;
				}
				mStreamMenu.startAnimation(animation);
				// Visibility flips after the animation starts. Each click therefore alternates
				// between the open and closed state.
				mStreamMenu.setVisibility(mStreamMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
				animation.setDuration(300);
				animation.setFillAfter(false);
				// Rotates the arrow around its centre. When closing it turns from 180 to 360
				// degrees, and when opening it turns from 360 to 180, reversing the last turn.
				RotateAnimation rotate = new RotateAnimation(toDegrees, fromDegrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
						RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(300);
				rotate.setFillAfter(false);
				arrowIcon.startAnimation(rotate);
			}
		});
		mTouchLayout = (TouchLayout) view.findViewById(R.id.stream_view);
		// The intercept listener lets the action controls react to every touch on the screen. The
		// keyboard listener hides or shows outgoing video and the call controls.
		mTouchLayout.setOnInterceptTouchEventListener(mOnInterceptTouchEventListener);
		mTouchLayout.setOnSoftKeyboardStateListener(mOnSoftKeyboardStateListener);
		// Must run after mEventHeaderView is found, because updateData writes the stream key and
		// party data into it.
		updateData(false, mStreamKey, mEventIdToUse, mShowMessageControlonStart, mPostCallEvent);

		mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Tapping a message with attachments opens only its first attachment, as a file
				// URI. Image and video types get a matching viewer. Any other content type is
				// ignored.
				Event event = mEvents.get(position);
				if (event instanceof MessageEvent) {
					MessageEvent msgEvent = (MessageEvent) event;
					if (msgEvent.getAttachmentCount() > 0) {
						MessageAttachment attachment = msgEvent.getAttachmentAt(0);
						Intent intent = new Intent(Intent.ACTION_VIEW);
						if (attachment.contentType.startsWith("image"))
							intent.setDataAndType(Uri.parse("file://" + attachment.path), "image/*");
						else if (attachment.contentType.startsWith("video"))
							intent.setDataAndType(Uri.parse("file://" + attachment.path), "video/*");
						else
							return;

						startActivity(intent);
					}
				}
			}
		});

		// Dismisses the not-available retry state. It restores the normal header, hides the retry
		// controls and clears the header state text.
		mEventHeaderView.setCrossButtonClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEventHeaderView.switchHeaderCallToNormal();
				mEventActionControlsView.hideRetryControls();
				onCancelRetryClicked();
			}
		});
		// These four registrations are released in onDestroyView.
		Softphone.setAudioRouteListener(this);
		Softphone.addNetworkStateListener(this);
		Softphone.addMediaStatusListener(this);
		Softphone.addSmartContactsListener(this);
		return view;
	}

	TouchLayout.OnSoftKeyboardStateListener mOnSoftKeyboardStateListener = new TouchLayout.OnSoftKeyboardStateListener() {

		@Override
		public void onSoftKeyboardOpened() {
			// The keyboard would cover the outgoing video preview, so it is hidden while typing.
			mMainActivity.hideOutgoingCallVideo();
		}

		@Override
		public void onSoftKeyboardHide() {
			// When the keyboard closes, the action buttons, the call controls (if a call is
			// active) and the outgoing video are restored.
			mEventActionControlsView.toggleToActionViews();
			manageCallControlsOnMessageCompose(false);
			mMainActivity.showOutgoingCallVideo();
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Cached here because the soft keyboard listener and several callbacks use it without a
		// cast.
		mMainActivity = (MainActivity) activity;
		mApplication = (AudienceApplication) getActivity().getApplicationContext();
		DialMethodUtils.getInstance().addDialMethodChangeListener(this);
		try {
			// The host activity must implement OnStreamDetailClickListener. Any other activity
			// makes attachment fail with a ClassCastException that names it.
			mOnStreamDetailClickListener = (OnStreamDetailClickListener) activity;
			mOnStreamDetailClickListener.setMainTitleClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Tapping the main title expands or collapses the stream header.
					mEventHeaderView.toggleHeader();
				}
			});
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnStreamDetailClickListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Pairs with the dial method listener added in onAttach.
		DialMethodUtils.getInstance().removeDialMethodChangeListener(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mEventListView.setDividerHeight(0);
		// Keeps the list scrolled to the newest event whenever data changes.
		mEventListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		// The adapter holds the same mEvents list that loadEvents clears and refills. Changes
		// appear only after a notifyDataSetChanged call.
		mEventAdapter = new EventAdapter(getActivity(), mEvents, getLayoutInflater(), mEventActionControlsView);
		mEventListView.setAdapter(mEventAdapter);
		loadEvents(true);
		// Posted so the selection is applied after the list has laid out its items. Selecting
		// count - 1 scrolls to the last event.
		mEventListView.post(new Runnable() {

			@Override
			public void run() {
				mEventListView.setSelection(mEventAdapter.getCount() - 1);
			}
		});
	}

	/**
	 * Loads the stream, refreshes the header from its first party, and can place a call and reload
	 * events. It finishes with an asynchronous rate query that answers through onRateReceived. A
	 * missing stream pops the fragment and skips the rest.
	 */
	public void updateData(boolean reloadEvent, String streamKey, long eventId, boolean showMessageControls, boolean postCallEvent) {
		mEventStream = EventStream.load(streamKey);
		if (mEventStream == null) {
			getFragmentManager().popBackStack();
			return;
		}
		mEventIdToUse = eventId;
		// The first party is the one shown in the header, used for calls and used to build message
		// recipients.
		mStreamParty = mEventStream.getStreamParty(0);
		mEventHeaderView.setStreamKey(streamKey);
		updateUIFromStreamParty();

		mPostCallEvent = postCallEvent;
		// A requested call is started once: with the stored dial action if there is one, otherwise
		// through the same logic as the action button. The flag is then cleared so later updates
		// do not dial again.
		if (mPostCallEvent){
			if (mDialAction == null)
				onCallActionClick();
			else
				makeCall(mDialAction);
			mPostCallEvent = false;
		}
		if (reloadEvent)
			loadEvents(true);
		// Rates are always queried for account index 0 with the canonized party number.
		int accId = 0;
		CanonizedPhoneNumber canonizedUri = CanonizedPhoneNumber.create(mNumber);
		Instance.Registration.queryRate(accId, canonizedUri.getNumber(), this);
	}

	private void updateUIFromStreamParty() {
		// Refreshes the name, number and icon. When the party is a known contact, the contact
		// photo is loaded. The icon text shows the name only when no photo exists.
		mStreamName = mStreamParty.displayName;
		mNumber = mStreamParty.currentTransportUri;
		setDefaultCallOption();
		if (mStreamParty.contactId > 0) {
			mStreamBitmap = DrawableUtils.getContactBitmap(getActivity().getContentResolver(), mStreamParty.contactId);
			mEventHeaderView.setEventName(mNumber);
			mEventHeaderView.setNumberLable(mStreamParty.contactLabel);
			mEventHeaderView.setEventIconText(mStreamBitmap == null ? mStreamName : "");
		} else {
			// For a party with no contact id, the transport URI is used as the title.
			mStreamName = mStreamParty.currentTransportUri;
			mEventHeaderView.setEventName(mStreamName);
		}
		mEventHeaderView.setSelectedNumber(mNumber);
		mEventHeaderView.setEventIcon(mStreamBitmap);
		// When the party number canonizes to the same number as the app_info_cli string, the
		// action controls are hidden. After the hide, nothing here makes them visible again.
		CanonizedPhoneNumber callLocal = CanonizedPhoneNumber.create(getString(R.string.app_info_cli));
		CanonizedPhoneNumber currentNumber = CanonizedPhoneNumber.create(mNumber);
		if (callLocal.getNumber().equals(currentNumber.getNumber()))
			mEventActionControlsView.setVisibility(View.GONE);
	}

	/**
	 * Implemented by the host activity, which onAttach enforces. The activity also gives the
	 * fragment a way to register its title click handler.
	 */
	public interface OnStreamDetailClickListener {

		public void onStreamActionClicked();

		public void setMainTitleClickListener(View.OnClickListener onClickListener);

	}

	@Override
	public String getTitle() {
		return mStreamName;
	}

	@Override
	public String getTrackingTag() {
		return TAG;
	}

	@Override
	public void onEventStateChanged() {
		// The display name can change while the fragment is shown, so the title is refreshed
		// before the events are reloaded.
		mStreamName = mEventStream.getStreamParty(0).displayName;
		loadEvents(false);
	}

	TouchLayout.OnInterceptTouchEventListener mOnInterceptTouchEventListener = new TouchLayout.OnInterceptTouchEventListener() {

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			View currentfocus = StreamDetailFragment.this.getActivity()
					.getCurrentFocus();
			// Returns false so the touch still reaches the child views. The controls only get the
			// raw screen coordinates and the focused view, to decide what to do with the compose
			// field.
			mEventActionControlsView.handleTouchIntercept(currentfocus, (int)ev.getRawX(), (int)ev.getRawY());
			return false;
		}
	};

	public void loadEvents(boolean resetListener) {
		if (mEventStream == null) {
			getFragmentManager().popBackStack();
			return;
		}
		// The list is rebuilt from scratch on each load, so the adapter must be notified
		// afterwards. A fetch that returns no events leaves the list empty and notifies as well.
		mEvents.clear();
		// Fetches every stored event of this stream with sort order 0, in a single request with no
		// page limit set here.
		FetchConstraint constraint = new FetchConstraint();
		constraint.streamKey = mEventStream.streamKey;
		constraint.sortOrder = 0;
		FetchResult result = Instance.Events.fetch(constraint);
		if (result != null && result.events.length > 0) {
			for (int i = 0; i < result.events.length; i++) {
				Event event = result.events[i];
				// Moves the stream's last-seen mark forward for each event newer than it. This
				// happens only while the fragment is active or on a reset load, so background
				// reloads do not mark messages as seen.
				if (event.getStream().getLastSeenTimestamp().value < event.getTimestamp().value
						&& (this.isActive() || resetListener)) {
					mEventStream.setLastSeenTimestamp(event.getTimestamp());
					mEventStream.save();
				}
				mEvents.add(event);
				// Only the event whose id equals mEventIdToUse re-points the header to that
				// event's first remote user.
				if (event.getEventId() == mEventIdToUse)
					updateUIFromEvent(event);
			}
			((MainActivity) getActivity()).updateNotification();
		}
		// The adapter is null until onActivityCreated, so loads triggered earlier from
		// onCreateView only fill the list.
		if (mEventAdapter != null) {
			changeInEvents();
		}
	}

	private void updateUIFromEvent(Event event) {
		// Switches the header to the event's first remote user, for example a different number of
		// the same contact.
		mStreamParty = event.getRemoteUser(0).toStreamParty();
		updateUIFromStreamParty();
	}

	@Override
	public void onDialMethodChanged(DialMethodUtils.DialMethod method) {
		// Local mode shows the local-call button and hides the rate, passed as GONE. Internet mode
		// shows the internet-call button with the rate area VISIBLE.
		if (method == DialMethodUtils.DialMethod.LOCAL) {
			mEventActionControlsView.prepareActionButton(StreamMenuItem.Theme.loadDrawable("theme:localcall_off.png"), mLocalCallStr, mMessageTextColor, View.GONE);
		} else {
			mEventActionControlsView.prepareActionButton(StreamMenuItem.Theme.loadDrawable("theme:internetcall_off.png"), mInternetCallStr, mMessageTextColor, View.VISIBLE);
		}
		// Recomputes the default call option only once a number is known, so early calls from
		// onCreateView do nothing more.
		if (!TextUtils.isEmpty(mNumber))
			setDefaultCallOption();
	}

	/**
	 * Returns every piece of the in-call layout to the normal state. It also notifies other
	 * activities through a broadcast, resets the stored call time and stops both video views. Only
	 * a terminated call switches the header back to normal. A not-available failure keeps the call
	 * header so retry controls can show.
	 */
	public void hideCallControls(boolean callTerminated, String streamState) {
		mCallState = null;
		mEventAdapter.setCallState(null);
		final cz.dorvezo.gui.Activity activity = (cz.dorvezo.gui.Activity) this.getActivity();
		// Portrait was forced while in a call. Sensor orientation is given back only when
		// landscape is enabled for the activity.
		if (activity.isLandscapeModeEnabled())
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		Intent intent = new Intent("cz.dorvezo.audience.finish.activity.broadcast.ACTION");
		activity.sendBroadcast(intent);
		mCallControlView.hideViewAnimation();
		if (callTerminated) {
			mEventHeaderView.switchHeaderCallToNormal();
		}
		mEventHeaderView.setEventState(streamState);
		mEventActionControlsView.inCall(false, false);
		setDefaultCallOption();
		onDialMethodChanged(DialMethodUtils.getInstance().getCurrentDialMethod());
		// Clears the application's call start time so the next call starts timing from zero.
		mApplication.initCallTime();
		mCallControlAlreadyShown = false;
		mEventHeaderView.showOrHideSignalMeter(false);
		((MainActivity) getActivity()).callEnded();
		stopHeaderVideo();
		stopIncomingVideo();
	}

	/**
	 * Rebuilds the in-call screen when a call for this stream already exists, without the opening
	 * animation that showCallControls plays. Does nothing when there is no current call.
	 */
	public void ifAlreadyInCall() {
		CallEvent callEvent = CallUtils.getCurrentCall(mStreamKey);
		if (callEvent == null)
			return;

		int callResult = callEvent.getCallResult();
		// Shows the call layout when the current call has direction 2 with call result 0 or 512,
		// or when any established call exists.
		if (((callEvent.getDirection() == 2 && (callResult == 0 || callResult == 512))
				|| Softphone.existEstablishedCall())) {
			mCallControlAlreadyShown = true;
			final Activity activity = (Activity) this.getActivity();
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			mCallControlView.showControls();
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(mApplication.getCallStartTime());
			mEventHeaderView.switchHeaderToCall();
			boolean desiredVideo = false;
			// With an established call, outgoing video is re-enabled when it was desired, and
			// header video starts only when the local hold state is Active. Otherwise the stored
			// call state is replayed through onCallStateChanged.
			if (Softphone.existEstablishedCall()) {
				Call.DesiredMedia desiredMedia = Instance.Calls.getDesiredMedia(callEvent);
				if (desiredMedia.outgoingVideoEnabled) {
					Call.DesiredMedia outgoingMedia = new Call.DesiredMedia(true, true);
					Instance.Calls.setDesiredMedia(callEvent, outgoingMedia);
					if (Instance.Calls.isHeld(callEvent).local == Call.HoldState.Active)
						startHeaderVideo(callEvent);
					desiredVideo = true;
				}
				mEventAdapter.setCallState(getString(R.string.call_state_established));
				mEventAdapter.notifyDataSetChanged();
				if (callEvent != null && callEvent.getCallEstablishedDate() != null) {
					// Converts the wall-clock establish time to the elapsedRealtime base the
					// chronometer uses. For example, a call established 30000 ms ago gives
					// elapsedRealtime() - 30000.
					mEventHeaderView.startEventElapsedTime(SystemClock.elapsedRealtime()
							- System.currentTimeMillis()
							+ callEvent.getCallEstablishedDate().toDate().getTime());
				}
			} else {
				AudienceApplication appilication = (AudienceApplication) this.getActivity().getApplication();
				Call.State callState = appilication.getCallState();
				if (callState != null) {
					onCallStateChanged(callEvent, callState);
				}
			}
			// The end-call button replaces the call button while the call lasts.
			mEventActionControlsView.inCall(true, desiredVideo);
			mEventActionControlsView.prepareActionButton(StreamMenuItem.Theme.loadDrawable("theme:end_call.png"),
					this.getString(R.string.btn_end_call), getResources().getColor(R.color.end_call_bg_color), View.GONE);
			AudioRoute audioRoute = Instance.Audio.getCallAudioRoute();
			setAudioRouteIcon(audioRoute);
			Call.HoldStates callHoldStates = Instance.Calls.isHeld(callEvent);
			mCallControlView.changeHoldState(callHoldStates);
			mCallControlView.changeMuteState();
			((MainActivity) getActivity()).enableInCallSensorsListener();
		}
	}

	/**
	 * Enters the in-call layout with an animation, at most once per call, as guarded by
	 * mCallControlAlreadyShown. It also reads back the current audio route, hold and mute states
	 * so the controls match the call.
	 */
	public void showCallControls() {
		if (mCallControlAlreadyShown)
			return;
		mCallControlAlreadyShown = true;
		final Activity activity = (Activity) this.getActivity();
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mCallControlView.showViewAnimation();
		mEventHeaderView.switchHeaderNormalToCall();
		mEventActionControlsView.prepareActionButton(StreamMenuItem.Theme.loadDrawable("theme:end_call.png"),
				this.getString(R.string.btn_end_call), getResources().getColor(R.color.end_call_bg_color), View.GONE);
		AudioRoute audioRoute = Instance.Audio.getCallAudioRoute();
		setAudioRouteIcon(audioRoute);
		mCallControlView.changeHoldState(Instance.Calls.isHeld(CallUtils.getCurrentCall(mStreamKey)));
		mCallControlView.changeMuteState();
		((MainActivity) getActivity()).enableInCallSensorsListener();
	}

	private void endCall() {
		// Hangs up every call event of this stream, then tears down the layout as a terminated
		// call.
		ArrayList<CallEvent> events = CallUtils.getCallEvents(mStreamKey);
		for (CallEvent event : events) {
			Instance.Calls.hangup(event);
		}
		hideCallControls(true, "");
	}

	@Override
	public void onCallStateChanged(CallEvent event, Call.State status) {
		// The listener is global, so changes for other streams are ignored here.
		if (!event.getStreamKey().equals(mStreamKey))
			return;
		StreamAvailability availability = Instance.Calls.isVideoAvailable(event);
		mCallState = status;
		String callState = "";
		switch (status) {
		case Unknown:
		case Trying:
			mEventActionControlsView.inCall(true, availability.outgoing);
			// Unknown and Trying show the trying text and the controls only for direction 2. For
			// other directions, callState stays empty.
			if (event.getDirection() == 2) {
				callState = getString(R.string.call_state_trying);
				showCallControls();
			}
			break;
		case Ringing:
			mEventActionControlsView.inCall(true, availability.outgoing);
			callState = getString(R.string.call_state_ringing);
			showCallControls();
			break;
		case Established:
			mEventActionControlsView.inCall(true, availability.outgoing);
			callState = getString(R.string.call_state_established);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(mApplication.getCallStartTime());
			showCallControls();
			// The elapsed timer starts only once the call has an establish date, using the same
			// time conversion as ifAlreadyInCall.
			if (event.getCallEstablishedDate() != null) {
				mEventHeaderView.startEventElapsedTime(SystemClock.elapsedRealtime()
						- System.currentTimeMillis()
						+ event.getCallEstablishedDate().toDate().getTime());
			}
			// Each chronometer tick refreshes the signal meter. onCallHoldChanged clears and
			// restores this listener on hold changes.
			mEventHeaderView.setOnChronometerTickListener(this);
			mEventHeaderView.showOrHideSignalMeter(true);
			break;
		case Busy:
		case Error:
			mEventActionControlsView.inCall(false, availability.outgoing);
			int callResponseCode = -1;
			try {
				// A missing or non-numeric SIP response code leaves the value at -1, which leads
				// to the plain terminated path.
				callResponseCode = Integer.parseInt(event.getAttribute("x-sip-response-code"));
			} catch (NumberFormatException e) {
			}
			// Response codes 408 and 480 keep the call header and offer a retry. For example, a
			// 480 shows the not-available text with retry controls and the cross icon. Any other
			// code hides the controls as terminated.
			if (callResponseCode == 408 || callResponseCode == 480) {
				hideCallControls(false, getString(R.string.contact_not_available));
				callState = getString(R.string.contact_not_available);
				mEventActionControlsView.showRetryControls();
				mEventHeaderView.showOrHideCrossIcon(true);
			} else {
				hideCallControls(true, "");
			}
			break;
		case Terminated:
			mEventActionControlsView.inCall(false, availability.outgoing);
			hideCallControls(true, "");
			break;

		}
		// This runs for every state. The text computed above overrides the header state that
		// hideCallControls set, and the empty string clears it.
		mEventAdapter.setCallState(callState);
		changeInEvents();
		mEventHeaderView.setEventState(callState);
		((MainActivity) getActivity()).getMenuFragment().refreshStreams();
	}

	/**
	 * A forced call shows the keyboard only while the compose container is visible, and lets the
	 * layout watch for it closing. Any other call hides the keyboard from the focused view, and
	 * does nothing when no view has focus.
	 */
	public void showSoftInput(boolean force) {
		if (force && mEventActionControlsView.isComposeContainerVisible()) {
			mInputMethodManager.toggleSoftInput(
					InputMethodManager.SHOW_FORCED,
					0);
			mTouchLayout.registerGlobalLayoutListener();
		} else {
			if (this.getActivity().getCurrentFocus() != null)
				mInputMethodManager.hideSoftInputFromWindow(
						this.getActivity().getCurrentFocus()
						.getWindowToken(), 0);
		}
	}

	@Override
	public void onRateReceived(Rate.Record record) {
		if (record.call != null) {
			// The call rate is shown only before call controls appear and only in internet dial
			// mode.
			int visibility = !mCallControlAlreadyShown && DialMethodUtils.getInstance().getCurrentDialMethod() == DialMethodUtils.DialMethod.INTERNET ? View.VISIBLE : View.GONE;
			mEventActionControlsView.setCallRate(record.call.formatted, visibility);
		}

		// The message rate is skipped for smart contacts.
		if (record.message != null && !TextUtils.isEmpty(mNumber)) {
			if (!Instance.Contacts.Smart.check(CanonizedPhoneNumber
					.create(mNumber)))
				mEventActionControlsView
						.setMessageRate(record.message.formatted);
		}
	}

	@Override
	public void onAudioRouteChanged(final AudioRoute route) {
		// Route changes before the call layout is shown are ignored, because ifAlreadyInCall and
		// showCallControls read the route themselves.
		if (mCallControlAlreadyShown)
			setAudioRouteIcon(route);
	}

	/**
	 * Maps the route to the speaker button icon. Both Bluetooth routes share one icon. A route not
	 * listed leaves the icon as it was.
	 */
	private void setAudioRouteIcon(AudioRoute route) {
		switch (route) {
		case Speaker:
			mCallControlView.setSpeakerDrawable(StreamMenuItem.Theme.loadDrawable("theme:speaker_off.png"));
			break;
		case BluetoothA2DP:
		case BluetoothSCO:
			mCallControlView.setSpeakerDrawable(StreamMenuItem.Theme.loadDrawable("theme:bluetooth.png"));
			break;
		case Headset:
			mCallControlView.setSpeakerDrawable(StreamMenuItem.Theme.loadDrawable("theme:headphone.png"));
			break;
		case Receiver:
			mCallControlView.setSpeakerDrawable(StreamMenuItem.Theme.loadDrawable("theme:speaker_on.png"));
			break;

		}

	}

	@Override
	public void onKeypadClick() {
		startActivity(new Intent(getActivity(), KeypadActivity.class));
	}

	@Override
	public void onHoldClick() {
		// Acts only on the first call event of the stream. When its local hold state is Active,
		// the click stores the stream key if outgoing video is on, stops header video if incoming
		// video is on, and clears the active conference call. Otherwise it restarts video for the
		// stored stream key and makes this call active.
		CallEvent event;
		ArrayList<CallEvent> events = CallUtils.getCallEvents(mStreamKey);
		if (events.size() > 0) {
			event = events.get(0);
			StreamAvailability currentAvailability = Instance.Calls.isVideoAvailable(event);
			boolean isHoldOn = Instance.Calls.isHeld(events.get(0)).local == Call.HoldState.Active;
			if (isHoldOn) {
				if (currentAvailability.outgoing) {
					// The stored stream key lets the other branch know later that this call had
					// outgoing video to resume.
					Instance.Settings.setPrivateValue("hiveStreamKeyRunningCallWithVideo", "streamKeyRunningCallWithVideo", event.getStreamKey());
					((MainActivity) getActivity()).updateOutgoingDesiredMedia(event);
				}
				if (currentAvailability.incoming)
					stopHeaderVideo();
				Instance.Calls.Conferences.setActive((CallEvent) null);

			} else {
				String streamkey = Instance.Settings.getPrivateValue("hiveStreamKeyRunningCallWithVideo", "streamKeyRunningCallWithVideo");
				if (event.getStreamKey().equals(streamkey)) {
					((MainActivity) getActivity()).startOutgoingVideo(event);
					startHeaderVideo(event);
				}
				Instance.Calls.Conferences.setActive(events.get(0));
			}
		}
	}

	@Override
	public void onMuteClick() {
		// Flips the global mute flag and then redraws the button from the new state.
		boolean isMuted = !Instance.Audio.isMuted();
		Instance.Audio.setMuted(isMuted);
		mCallControlView.changeMuteState();

	}

	@Override
	public void onSpeakerClick() {
		AudioRoute[] audioRoutes = Instance.Audio.getAvailableCallAudioRoutes();
		// More than two routes open a selection dialog. Exactly two toggle between them. Fewer
		// than two do nothing.
		if (audioRoutes.length > 2) {
			new AudioRouteSelectionDialog().show(getFragmentManager(),
					AudioRouteSelectionDialog.TAG);
		} else if (audioRoutes.length == 2) {
			// If the current route equals the first entry the second is chosen, otherwise the
			// first. So with Receiver and Speaker, Receiver becomes Speaker and anything else
			// becomes Receiver.
			AudioRoute audioRoute = Instance.Audio.getCallAudioRoute();
			Instance.Audio
			.setCallAudioRoute(audioRoute == audioRoutes[0] ? audioRoutes[1]
					: audioRoutes[0]);
		}
	}

	@Override
	public void onEndCallClick(View view) {
		endCall();
	}

	@Override
	public void onEndCallClicked() {
		endCall();

	}

	@Override
	public void onCallActionClick() {
		// The same button ends a ringing, trying or established call and starts a call otherwise.
		// With no number known it does nothing.
		if (mCallState != null && (mCallState == Call.State.Ringing || mCallState == Call.State.Trying || mCallState == Call.State.Established)) {
			endCall();
		} else {
			if (!TextUtils.isEmpty(mNumber)) {
				isSmart = Instance.Contacts.Smart.check(
						CanonizedPhoneNumber.create(mNumber));
				// Smart contacts and internet dial mode use a VoiceCall, and other cases use
				// CallThrough. When no network is available, CallThrough is forced. For example, a
				// smart contact with no network still dials CallThrough.
				DialAction dialAction = (isSmart || DialMethodUtils.getInstance().getCurrentDialMethod() == DialMethodUtils.DialMethod.INTERNET) ? DialAction.VoiceCall : DialAction.CallThrough;
				dialAction = Instance.System.getCurrentNetworkType() == Network.Type.NoneAvailable
						? DialAction.CallThrough : dialAction;
						makeCall(dialAction);

			}
		}

	}

	@Override
	public void onCallClicked(DialAction action) {
		makeCall(action);
	}

	@Override
	public void onComposeClick(boolean open) {
		manageCallControlsOnMessageCompose(open);
		showSoftInput(open);
	}


	@Override
	public void onSendMessageClick(String msgBody) {
		// checkTitle runs first so the screen title follows the display name of the recipient the
		// message is addressed to.
		RemoteUser remoteUser = getRemoteUser();
		checkTitle(remoteUser);
		MessageEvent messageEvent = MessageEvent.create();
		messageEvent.addRemoteUser(remoteUser);
		messageEvent.setBody(msgBody);
		postMessageResult(messageEvent);
	}

	public void showMessageControls() {
		mEventActionControlsView.openSendMessageControls();
		manageCallControlsOnMessageCompose(true);
	}

	/**
	 * Offers a gallery pick of the matching media type. Every activity that answers the image or
	 * video capture action is added as an extra chooser entry, each targeted explicitly by package
	 * and component. The request code picks both the capture action and the type.
	 */
	private void fireMediaSelectionIntent(int requestCode) {
		String action = requestCode == REQUEST_CODE_PICK_IMAGE ? MediaStore.ACTION_IMAGE_CAPTURE :
				MediaStore.ACTION_VIDEO_CAPTURE;
		String type = requestCode == REQUEST_CODE_PICK_IMAGE ? "image/*" : "video/*";
		List<Intent> cameraIntents = new ArrayList<Intent>();
		Intent captureIntent = new Intent(action);
		PackageManager packageManager = this.getActivity().getPackageManager();
		List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
		for (ResolveInfo res : listCam) {
			String packageName = res.activityInfo.packageName;
			final Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
			intent.setPackage(packageName);
			cameraIntents.add(intent);
		}

		final Intent galleryIntent = new Intent();
		galleryIntent.setType(type);
		galleryIntent.setAction(Intent.ACTION_PICK);
		Intent chooserIntent = Intent.createChooser(galleryIntent, "");
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));
		startActivityForResult(chooserIntent, requestCode);
	}

	@Override
	public void onShareImageClicked() {
		fireMediaSelectionIntent(REQUEST_CODE_PICK_IMAGE);
	}

	@Override
	public void onShareVideoClicked() {
		fireMediaSelectionIntent(REQUEST_CODE_PICK_VIDEO);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A URI result is decoded from the content resolver. A null URI means the capture returned
		// its bitmap in the "data" extra instead.
		if (requestCode == REQUEST_CODE_PICK_IMAGE) {
			if (resultCode == Activity.RESULT_OK) {
				try {
					Bitmap thumbnail = null;
					Uri selectedImage = data.getData();
					if (selectedImage != null) {
						final InputStream imageStream = this.getActivity()
								.getContentResolver().openInputStream(
										selectedImage);
						try {
							thumbnail = BitmapFactory.decodeStream(imageStream);
						} finally {
							try {
								imageStream.close();
							} catch (IOException e) {
								Log.e(TAG, e.getMessage(), e);
							}
						}
					} else {
						Bundle extras = data.getExtras();
						thumbnail = (Bitmap) extras.get("data");
					}

					sendImage(thumbnail);
				} catch (FileNotFoundException e) {
					Log.e(TAG, e.getMessage(), e);
				}

			}
		} else if (requestCode == REQUEST_CODE_PICK_VIDEO) {
			if (resultCode == Activity.RESULT_OK) {
				// Only the video URI is passed on. sendVideo resolves its file path and builds the
				// thumbnail.
				Uri uri = data.getData();
				sendVideo(uri);
			}
		} else if (requestCode == REQUEST_STREAMPARTY_DETAIL) {
			// The details screen can return another stream key, and the activity then switches to
			// that stream.
			if (resultCode == Activity.RESULT_OK && data != null) {
				String streamKey = data.getStringExtra("streamKey");
				if (!TextUtils.isEmpty(streamKey))
					mMainActivity.onItemClicked(streamKey, null);
			}
		}
	}

	public void sendVideo(Uri videoUri) {
		// The file path comes from the media store DATA column and is used both for the attachment
		// and for a mini thumbnail. Any failure is logged and nothing is sent.
		String mediaFilePath = Utils.getFilePathFromMediaUri(this.getActivity(), videoUri, MediaStore.Video.Media.DATA);
		try {
			sendMessageWithAttachment(
					"video/mp4",
					videoUri,
					mediaFilePath,
					MediaUtils
					.getThumbnailPreview(ThumbnailUtils
							.createVideoThumbnail(mediaFilePath,
									MediaStore.Images.Thumbnails.MINI_KIND)));
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}

	}

	/**
	 * Re-encodes the bitmap as a JPEG at full quality into the pictures directory and sends that
	 * file with a preview thumbnail. The stream is closed even if compression fails.
	 */
	public void sendImage(Bitmap thumbnail) throws FileNotFoundException {
		String mediaFilePath = MediaUtils.getPicturesPath();
		Bitmap thumbnailBitmap = MediaUtils.getThumbnailPreview(thumbnail);
		// The name is "i" followed by the current milliseconds, so images saved in the same
		// millisecond would share a name.
		File imageFile = new File(mediaFilePath, "i"
				+ System.currentTimeMillis() + ".jpg");
		FileOutputStream imageOut = new FileOutputStream(imageFile);
		try {
			thumbnail.compress(Bitmap.CompressFormat.JPEG, 100,
					imageOut);
		} finally {
			try {
				imageOut.close();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
		sendMessageWithAttachment("image/jpeg",
				Uri.parse(imageFile.getAbsolutePath()),
				imageFile.getAbsolutePath(), thumbnailBitmap);
	}

	/**
	 * Returns the media store DATA column of the first row the content URI yields.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		android.database.Cursor cursor = this.getActivity()
				.getContentResolver().query(contentUri, proj, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Shares the recipient and title handling with text messages, and then the same post and draft
	 * handling.
	 */
	private void sendMessageWithAttachment(String mimetype, Uri mediaUri, String filepath, Bitmap thumbnailBitmap) throws FileNotFoundException {
		RemoteUser remoteUser = getRemoteUser();
		checkTitle(remoteUser);
		MessageEvent messageEvent = MediaUtils.getMessageWithAttachment(remoteUser, mimetype, mediaUri, filepath, thumbnailBitmap);
		postMessageResult(messageEvent);
	}

	private void checkTitle(RemoteUser remoteUser) {
		// When the recipient's display name differs from the current title, the title is updated.
		if (!getTitle().equals(remoteUser.getDisplayName())) {
			mStreamName = remoteUser.getDisplayName();
			setMainTitle();
		}
	}

	/**
	 * Builds the recipient from the current number, matched against the first account, rather than
	 * from the stream party object.
	 */
	private RemoteUser getRemoteUser() {
		StreamParty sp = new StreamParty();
		sp.currentTransportUri = mNumber;
		sp.match(Instance.Registration.getAccountId(0));
		return sp.toRemoteUser();
	}

	@Override
	public void onChronometerTick(Chronometer chronometer) {
		calculateAndUpdateSignalMeter();
	}

	/**
	 * Reads statistics for the first call event of the stream only. The meter is left unchanged
	 * when the stream has no call.
	 */
	private void calculateAndUpdateSignalMeter() {
		int signalStrength = 0;
		ArrayList<CallEvent> events = CallUtils.getCallEvents(mStreamKey);
		if (events.size() > 0) {
			Call.Statistics stats = Instance.Calls.getStatistics(events.get(0));
			int packetLoss = stats.jitterBufferPacketLossPercentage;
			signalStrength = getSignalBarsFromPacketLoss(packetLoss, stats.meteredNetworkJitter);
			mEventHeaderView.updateSignalMeter(signalStrength);
		}

	}


	/**
	 * Combines packet loss and jitter into a score and maps it to 1 to 5 bars. For example, loss
	 * 12 with jitter 150000 gives 12/5 + 150/66 = 2 + 2 = 4, which falls in the 4 to 5 range and
	 * yields 3 bars.
	 */
	private int getSignalBarsFromPacketLoss(int packetLoss, long meteredNetworkJitter) {
		int signalStrengthValue = 0;
		{
			// The metered jitter is divided by 1000 and truncated. Values of 1000 or more after
			// division are treated as 0 and do not lower the meter.
			int jitter = (int) (meteredNetworkJitter / 1000.0);
			if (jitter >= 1000)
				jitter = 0;
			packetLoss = packetLoss / 5 + jitter / 66;
		}
		if (packetLoss < 2)
			signalStrengthValue = 5;
		else if (packetLoss >= 2 && packetLoss < 4)
			signalStrengthValue = 4;
		else if (packetLoss >= 4 && packetLoss < 5)
			signalStrengthValue = 3;
		else if (packetLoss >= 5 && packetLoss < 6)
			signalStrengthValue = 2;
		else
			signalStrengthValue = 1;
		return signalStrengthValue;
	}

	/**
	 * Posts a new call event with every party of the stream and the dial action stored as a
	 * transient. The in-call layout is shown right away only when posting returns 0 and the action
	 * is not CallThrough.
	 */
	private void makeCall(DialAction dialAction) {
		CallEvent event = CallEvent.create();
		for (int i = 0, n = mEventStream.getStreamPartyCount(); i < n; i++) {
			event.addRemoteUser(mEventStream.getStreamParty(i).toRemoteUser());
		}
		event.transients.put("dialAction", dialAction.toString());
		if (dialAction == DialAction.CallThrough)
			Instance.Registration.getAccount(0).getChildValue("cth_dialString");
		int postResult = Instance.Events.post(event);
		if (postResult == 0
				&& dialAction != DialAction.CallThrough) {
			showCallControls();
		}
	}

	@Override
	public void onCancelRetryClicked() {
		mEventHeaderView.switchHeaderCallToNormal();
		mEventHeaderView.setEventState("");
	}

	/**
	 * Both hold states Active together with an established call restores the established text and
	 * the signal ticks. Any other combination shows on hold, pins the meter at 5 bars and stops
	 * tick updates.
	 */
	@Override
	public void onCallHoldChanged(CallEvent event, Call.HoldStates status) {
		mCallControlView.changeHoldState(status);
		if (status.remote == Call.HoldState.Active && status.local == Call.HoldState.Active) {
			if (mCallState != null && mCallState == Call.State.Established) {
				mEventHeaderView.setOnHold(false);
				mEventAdapter.setCallState(getString(R.string.call_state_established));
				changeInEvents();
				mEventHeaderView.setOnChronometerTickListener(StreamDetailFragment.this);
			}
		} else {
			mEventHeaderView.setOnHold(true);
			mEventAdapter.setCallState(getString(R.string.on_hold));
			changeInEvents();
			mEventHeaderView.updateSignalMeter(5);
			mEventHeaderView.setOnChronometerTickListener(null);
		}
		((MainActivity) getActivity()).getMenuFragment().refreshStreams();
	}

	/**
	 * A result of 0 clears the draft and the compose field. Any other result keeps the message as
	 * a draft and shows a toast: 1 gives the no-connectivity message, 1100 the processing-error
	 * message, and everything else the generic failure.
	 */
	private void postMessageResult(MessageEvent messageEvent) {
		int result = Instance.Events.post(messageEvent);

		if (result == 0) {
			Instance.Events.removeDraft(mStreamKey);
			mEventActionControlsView.setCurrentMessageText("");
		} else {
			Instance.Events.saveDraft(messageEvent);
			if (result == 1) {
				Toast.makeText(getActivity(), R.string.msg_failed_no_connectivity,
						Toast.LENGTH_LONG).show();}
			else {
				if (result == 1100) {
					Toast.makeText(getActivity(),
							R.string.msg_failed_processing_error,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), R.string.msg_failed,
							Toast.LENGTH_LONG).show();
				}
			}
		}
	}


	/**
	 * Call controls are hidden while composing and shown again afterwards, but only during a
	 * ringing, trying or established call.
	 */
	private void manageCallControlsOnMessageCompose(boolean show) {
		if (mCallState != null && (mCallState == Call.State.Ringing || mCallState == Call.State.Trying || mCallState == Call.State.Established)) {
			if (show)
				mCallControlView.hideControls();
			else
				mCallControlView.showControls();

		}
	}


	@Override
	public void onNetworkStateChanged() {
		CanonizedPhoneNumber canonizedUri = CanonizedPhoneNumber.create(mNumber);
		Instance.Registration.queryRate(0, canonizedUri.getNumber(), this);
		if (mEventActionControlsView != null && !TextUtils.isEmpty(mNumber))
			setDefaultCallOption();
	}


	private void changeInEvents() {
		mEventAdapter.notifyDataSetChanged();
	}

	@Override
	public void onMediaStatusChanged(CallEvent callEvent) {
		if (!callEvent.getStreamKey().equals(mStreamKey))
			return;
		StreamAvailability availability = Instance.Calls.isVideoAvailable(callEvent);
		mEventActionControlsView.inCall(true, availability.outgoing);
		if ((availability.incoming || availability.outgoing)
				&& Instance.Audio.getCallAudioRoute() == AudioRoute.Receiver)
			Instance.Audio.setCallAudioRoute(AudioRoute.Speaker);

		if (!availability.incoming)
			stopIncomingVideo();
		else
			mAudienceIncomingVideoCallView.start(callEvent);
		// When outgoing video is on while the fullscreen incoming view is visible, that view is
		// reset.
		boolean outgoingInHeader = availability.outgoing
				&& mAudienceIncomingVideoCallView.getVisibility() == View.VISIBLE;
		if (availability.outgoing && outgoingInHeader)
			mAudienceIncomingVideoCallView.reset();
	}

	@Override
	public void onIncomingVideoStarted() {
		mEndVideoCall.setVisibility(View.VISIBLE);
		mDismissVideo.setVisibility(View.VISIBLE);
		mTouchLayout.setVisibility(View.GONE);
		this.getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((MainActivity)getActivity()).setMainHeaderVisibility(View.GONE);
	}

	@Override
	public void onIncomingVideoStopped() {
		mEndVideoCall.setVisibility(View.GONE);
		mDismissVideo.setVisibility(View.GONE);
		mTouchLayout.setVisibility(View.VISIBLE);
		this.getActivity().getWindow()
		.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		((MainActivity)getActivity()).setMainHeaderVisibility(View.VISIBLE);

	}

	@Override
	public void onIncomingVideoViewClicked() {
		stopHeaderVideo();
		CallEvent callEvent = CallUtils.getCurrentCall(mStreamKey);
		if (callEvent != null) {
			onMediaStatusChanged(callEvent);
			onIncomingVideoStarted();
		}
	}


	private void stopIncomingVideo() {
		// The layout is restored only when the view was running, so repeated calls do nothing.
		if (mAudienceIncomingVideoCallView.isRunning()) {
			mAudienceIncomingVideoCallView.stop();
			onIncomingVideoStopped();
		}
	}

	private void stopHeaderVideo() {
		// The running flag makes start and stop idempotent. The mask covers the header while video
		// plays there.
		if (mEventHeaderView.isRunningInVideoMode()) {
			mEventHeaderView.setRunningInVideoMode(false);
			mEventHeaderView.getIncomingVideoCallView().stop();
			mEventHeaderView.hideMask();
		}
	}

	private void startHeaderVideo(CallEvent callEvent) {
		if (!mEventHeaderView.isRunningInVideoMode()) {
			mEventHeaderView.setRunningInVideoMode(true);
			mEventHeaderView.getIncomingVideoCallView().start(callEvent);
			mEventHeaderView.showMask();
		}
	}


	@Override
	public void onSwitchCameraClicked() {
		((MainActivity) getActivity()).switchCameraId();
	}

	@Override
	public void onStopVideoClicked() {
		stopHeaderVideo();
		stopIncomingVideo();
		CallEvent callEvent = CallUtils.getCurrentCall(mStreamKey);
		if (callEvent != null)
			((MainActivity) getActivity()).updateOutgoingDesiredMedia(callEvent);
		mEventActionControlsView.inCall(true, false);
	}

	@Override
	public void onStartVideoClicked() {
		CallEvent callEvent = CallUtils.getCurrentCall(mStreamKey);
		if (callEvent != null)
			((MainActivity) getActivity()).startOutgoingVideo(callEvent);
	}

	@Override
	public void onStreamPartyDetailViewClicked() {
		// Opens the details screen for this stream with the selected number. A stream key it
		// returns is handled in onActivityResult.
		Intent intent = new Intent(this.getActivity(), StreamPartyDetailsScreen.class);
		intent.putExtra("streamKey", mStreamKey);
		intent.putExtra("selectedNumberKey", mNumber);
		startActivityForResult(intent, REQUEST_STREAMPARTY_DETAIL);
		getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.no_slide);
	}

	@Override
	public void onSmartContactsResolved(String[] newlyResolvedStreamKeys) {
		updateData(true, mStreamKey, mEventIdToUse, false, false);
	}

	private void clearStreamFlags() {
		// Clears the stream's attention flag only when it is set.
		if (mEventStream != null && mEventStream.isAttentionNeeded())
			mEventStream.setAttentionFree();
	}

	private void setDefaultCallOption() {
		// While a call is established the call option is left as it is.
		if (mCallState != Call.State.Established)
			mEventActionControlsView.setDefaultCallOption(mNumber);
	}

	@Override
	public void onMenuItemClicked(int itemId) {

	}

	@Override
	public void onGsmDirectDial(String numbers) {
		if (!TextUtils.isEmpty(numbers)) {
			StringTokenizer splitter = new StringTokenizer(numbers, ",");
			String number = splitter.nextToken();
			Bitmap bitmap = DrawableUtils.getContactBitmap(this.getActivity().getContentResolver(), mStreamParty.contactId);
			bitmap = bitmap == null ? DrawableUtils.getDefaultBitmapWithTransparentBackground() : bitmap;
			Utils.addNativeContact(this.getActivity(), this.getString(R.string.local_call_number_name_first), this.getString(R.string.local_call_number_name_second), number, bitmap);
		}

	}
}
