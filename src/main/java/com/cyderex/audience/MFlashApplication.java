/*
 * Builds and posts the app's status-bar notifications for calls and messages on top of the
 * audience application base, and sets up crash reporting and a font handler at startup. Outgoing
 * and established calls get a fixed notification, while missed calls and unread messages first
 * trigger a full rescan of every event stream. That rescan refills shared lists, counters and
 * representative-event fields, which the notification builders then read. So a scan must run
 * before its builder: each builder either scans first itself or is only reached through a method
 * that does. It also supplies a browser intent whose URL carries values from the default account.
 */
package com.cyderex.audience;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.cyderex.audience.content.MFlashContext;
import com.cyderex.audience.font.FontHandler;
import com.cyderex.audience.gui.BrowserActivity;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.XML;
import cz.dorvezo.audience.AudienceApplication;
import cz.dorvezo.audience.util.DrawableUtils;
import cz.dorvezo.content.URL;
import cz.dorvezo.gui.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.MessageAttachment;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.libsoftphone.event.history.FetchConstraint;
import cz.dorvezo.libsoftphone.event.history.StreamFetchConstraint;
import cz.dorvezo.libsoftphone.event.history.StreamFetchResult;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Application class. Also responsible for notifications.
 */
public class MFlashApplication extends AudienceApplication {
	/**
	 * First unread missed call found by the last missed-call scan; it becomes the subject when a
	 * missed-call notification is built with a null event.
	 */
	private CallEvent mCallEvent;
	/**
	 * First unread message whose sender matches the reference transport URI in the last message
	 * scan; updateSMSNotification shows it as the latest message.
	 */
	private MessageEvent mMessageEvent;
	/**
	 * Number of streams holding at least one unread missed call, not the number of calls; a
	 * contact photo and stream key are attached only when it is exactly 1.
	 */
	private int mCallerCount;
	public static final String ACTION_INCOMING_CALL = "com.cyderex.audience.android.INCOMING_CALL";
	public static final String ACTION_MISSED_CALL = "com.cyderex.audience.android.MISSED_CALL";
	public static final String ACTION_IN_CALL = "com.cyderex.audience.android.IN_CALL";
	public static final String ACTION_INCOMING_MESSAGE = "com.cyderex.audience.android.INCOMING_MESSAGE";
	public static final String EVENT_STREAM_KEY = "event_stream_key";
	public static final String EVENT_DIRECTION = "event_direction";
	public static final String APP_BACKGROUND = "app_background";
	/**
	 * Cleared when any unread message comes from a transport URI other than the reference one; it
	 * decides whether the message intent carries a stream key.
	 */
	private boolean isOnlyOneConversationUnread;
	/**
	 * Streams with at least one unread message; above 1 the message notification switches to a
	 * summary title and prefixes each line with its sender.
	 */
	private int mConversationCount;
	private List<MessageEvent> mUnreadSmsList;
	private List<CallEvent> mUnreadMissedCallList;


	private FontHandler mFontHandler;

	/**
	 * The two lists are created here and only cleared afterwards, so they must exist before any
	 * notification method runs its scan.
	 */
	@Override
	public void onCreate() {
        Fabric.with(getApplicationContext(), new Crashlytics());
		super.onCreate();
		mUnreadSmsList = new ArrayList<MessageEvent>();
		mUnreadMissedCallList = new ArrayList<CallEvent>();
		mFontHandler = new FontHandler(this);
	}

	@Override
	public void checkNatives() {
		super.checkNatives();
		AndroidUtil.checkNativesRegistered("com.cyderex.audience");
	}

	/**
	 * Opens the incoming-call screen at once with the new-task flag, which starting an activity
	 * from a non-activity context needs. It then posts the same intent under id 4, the id also
	 * used for outgoing and in-call notifications, so it replaces them.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onIncomingCall(CallEvent event) {
			final Intent intent = new Intent();
			intent.setAction(ACTION_INCOMING_CALL);
			intent.putExtra(EVENT_STREAM_KEY, event.getStreamKey());
			intent.putExtra(EVENT_DIRECTION, event.getDirection());
			intent.putExtra(APP_BACKGROUND, Instance.System.isApplicationInBackground());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			String message = getString(R.string.incoming_call);
			showNotification(
				intent,
				getString(com.cyderex.audience.android.R.string.app_name),
				message, message, null,
				false, 4,
				AndroidUtil.getBitmap(com.cyderex.audience.android.R.drawable.ico_inout),
				com.cyderex.audience.android.R.drawable.ico_inout,
				true);
	}

	/**
	 * Dispatches by runtime type; events of any other type, including null, match neither branch
	 * and post nothing.
	 */
	@Override
	public void doNotification(final Event event, Call.State state) {
		if (event instanceof CallEvent) {
			doNotification((CallEvent) event, state);
		} else if (event instanceof MessageEvent) {
			doNotification((MessageEvent) event);
		}
	}

	/**
	 * Defaults describe an in-call notification under id 4. Call states not handled by the switch
	 * leave canNotify false, so no notification is posted and any existing one is left as is.
	 */
	public void doNotification(final CallEvent event, final Call.State state) {
		mState = state;
		Bitmap contactPhoto = null;
		String title = getString(com.cyderex.audience.android.R.string.app_name);
		String message = "";
		String tickerMessage = "";
		boolean canNotify = false;
		boolean cancelable = true;
		int id = 4;
		int icon = com.cyderex.audience.android.R.drawable.ico_inout;
		NotificationCompat.InboxStyle style = null;
		String intentAction = ACTION_IN_CALL;
		CallEvent switchCall = event;

		switch (state) {
			case Trying://outgoing call
				canNotify = true;
				message = getString(R.string.outgoing_call);
				tickerMessage = message;
				contactPhoto = AndroidUtil.getBitmap(com.cyderex.audience.android.R.drawable.ico_inout);
				break;

			case Established://in call
				canNotify = true;
				message = getString(cz.dorvezo.gui.audience.R.string.call_in_progress);
				tickerMessage = message;
				contactPhoto = AndroidUtil.getBitmap(com.cyderex.audience.android.R.drawable.ico_inout);
				break;

			// Missed calls always rescan every stream, so the notification reflects all unread
			// missed calls and not just this event.
			case IncomingMissed://missed call
				final int unreadCalls = getUnreadMissedCallCount();

				if (switchCall == null) {
					switchCall = mCallEvent;
				}

				// With no unread missed calls nothing is posted; updateMissedCallNotification has
				// already cleared the old notification, so it disappears.
				if (unreadCalls > 0) {
					canNotify = true;
					cancelable = false;
					intentAction = ACTION_MISSED_CALL;
					icon = R.drawable.ic_call_missed;

					// Example: two missed calls in one stream give mCallerCount 1 and still show
					// that contact's photo, while one call in each of two streams falls back to
					// the app icon.
					if (switchCall.getStream().getStreamParty(0).contactId > 0 && mCallerCount == 1) {
						contactPhoto = DrawableUtils.getContactBitmap(getContentResolver(), switchCall.getStream().getStreamParty(0).contactId);
					} else {
						contactPhoto = null;
					}

					// Fixed id shared with the clear in updateMissedCallNotification, so each
					// rebuild replaces the previous missed-call notification.
					id = 159753;
					if (unreadCalls > 1) {
						// The plural label is formatted with an empty argument and trimmed for the
						// title, while the ticker below formats the same label with the count and
						// lowercases it.
						title = getString(R.string.lbl_missed_calls, "").trim();
					} else {
						title = getString(R.string.lbl_missed_call);
					}

					message = getString(R.string.lbl_missed_call_msg, getEventAddress(switchCall));

					final Locale currentLocale = getResources().getConfiguration().locale;
					if (unreadCalls > 1) {
						tickerMessage = getString(R.string.lbl_missed_calls, unreadCalls).toLowerCase(currentLocale);
					} else {
						tickerMessage = getEventAddress(switchCall);
					}

					if (contactPhoto == null) {
						contactPhoto = AndroidUtil.getBitmap(cz.dorvezo.gui.audience.R.drawable.app_icon);
					}

					// For several calls the inbox lists the lowercased count line first, then one
					// address per missed call in scan order.
					if (unreadCalls > 1) {
						style = new NotificationCompat.InboxStyle();
						style.addLine(tickerMessage.toLowerCase(currentLocale));
						for (CallEvent e : mUnreadMissedCallList) {
							style.addLine(getEventAddress(e));
						}
					}
				}

				break;
		}

		if (canNotify) {
			final android.content.Intent intent = new android.content.Intent();
			intent.setAction(intentAction);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Calls in progress always carry the stream key; missed calls carry it only when they
			// all come from one stream.
			if (state != Call.State.IncomingMissed || mCallerCount == 1) {
				intent.putExtra(EVENT_STREAM_KEY, switchCall.getStreamKey());
			}
			showNotification(intent, title, tickerMessage, message, style, false, id, contactPhoto, icon, cancelable);
		}
	}

	/**
	 * The incoming event's first party sets the reference sender for the scan; if nothing is
	 * unread, message notification id 1 is cleared.
	 */
	public void doNotification(final MessageEvent event) {
		final int unreadSmsCount = getUnreadSmsCount(event.getStream().getStreamParty(0).currentTransportUri);
		if (unreadSmsCount > 0) {
			doNotification(event, unreadSmsCount, true);
		} else {
			clearNotification(1);
		}

	}

	/**
	 * toastNotification is true for a newly arrived message and false when updateSMSNotification
	 * refreshes; it is passed through to showNotification unchanged.
	 */
	private void doNotification(final MessageEvent event, final int unreadCount, boolean toastNotification) {
		Intent intent = new Intent();
		intent.setAction(ACTION_INCOMING_MESSAGE);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		final NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
		final String title;
		final String tickerMessage;
		Bitmap contactPhoto = null;

		if (mConversationCount > 1) {
			title = getString(com.cyderex.audience.android.R.string.app_name);
			tickerMessage = getString(R.string.lbl_msg_conversation, unreadCount, mConversationCount);
		} else {
			title = getEventAddress(event);
			if (event.getStream().getStreamParty(0).contactId > 0) {
				contactPhoto = DrawableUtils.getContactBitmap(getContentResolver(), event.getStream().getStreamParty(0).contactId);
			}
			if (unreadCount > 1) {
				// Example: three unread messages in one conversation give "3 " followed by the
				// plural new-messages label.
				tickerMessage = unreadCount + " " + getString(R.string.lbl_newmessages);
			} else {
				tickerMessage = getString(R.string.lbl_newmessage);
			}
		}

		if (contactPhoto == null) {
			contactPhoto = AndroidUtil.getBitmap(cz.dorvezo.gui.audience.R.drawable.app_icon);
		}

		// One inbox line per unread message in scan order; the sender is prefixed only when
		// several conversations are unread.
		for (MessageEvent e : mUnreadSmsList) {
			style.addLine(getMessage(e, mConversationCount > 1));
		}

		style.setSummaryText(tickerMessage);

		// Only when every unread message shares the reference transport URI does the intent point
		// at a single stream.
		if (isOnlyOneConversationUnread) {
			intent.putExtra(EVENT_STREAM_KEY, event.getStreamKey());
		}

		showNotification(intent, title, tickerMessage, tickerMessage, style, toastNotification, 1, contactPhoto, R.drawable.ic_sms_incoming, false);
	}

	/**
	 * A default constraint fetches the stream list, then each stream's events are fetched with
	 * direction mask 1. All shared message state is reset first. An empty senderTransportUri makes
	 * the first unread message's URI the reference. Example: unread messages in stream A then
	 * stream B with empty input give reference A, mMessageEvent the first A message, the
	 * single-conversation flag false, and conversation count 2.
	 */
	private int getUnreadSmsCount(final String senderTransportUri) {
		final StreamFetchConstraint fetchConstraints = new StreamFetchConstraint();
		final StreamFetchResult smsStream = Instance.Events.fetch(fetchConstraints);
		String transportUri = senderTransportUri;

		mUnreadSmsList.clear();
		mConversationCount = 0;
		mMessageEvent = null;
		isOnlyOneConversationUnread = true;

		for (EventStream stream : smsStream.streams) {
			final FetchConstraint fetch = new FetchConstraint();
			fetch.streamKey = stream.streamKey;
			fetch.directionMask = 1;
			final Event[] events = Instance.Events.fetch(fetch).events;
			boolean canUpdateConversation = false;

			for (Event event : events) {
				if (event instanceof MessageEvent) {
					// newer than the last time the stream was seen
					if (event.getStream().getLastSeenTimestamp().value < event.getTimestamp().value) {
						mUnreadSmsList.add((MessageEvent) event);

						if (TextUtils.isEmpty(transportUri)) {
							transportUri = event.getStream().getStreamParty(0).currentTransportUri;
						}

						if (!transportUri.equals(event.getStream().getStreamParty(0).currentTransportUri)) {
							isOnlyOneConversationUnread = false;
						} else if (mMessageEvent == null) {
							mMessageEvent = (MessageEvent) event;
						}

						canUpdateConversation = true;
					}
				}
			}

			// A stream adds one conversation however many unread messages it holds.
			if (canUpdateConversation) {
				mConversationCount++;
			}
		}

		return mUnreadSmsList.size();
	}

	/**
	 * Same scan shape as the message scan: mUnreadMissedCallList collects every match, mCallEvent
	 * keeps the first, and mCallerCount counts matching streams.
	 */
	private int getUnreadMissedCallCount() {
		final StreamFetchConstraint fetchConstraints = new StreamFetchConstraint();
		final StreamFetchResult sfr = Instance.Events.fetch(fetchConstraints);

		mUnreadMissedCallList.clear();
		mCallEvent = null;
		mCallerCount = 0;

		for (EventStream stream : sfr.streams) {
			final FetchConstraint fetch = new FetchConstraint();
			fetch.streamKey = stream.streamKey;
			fetch.directionMask = 1;
			final Event[] events = Instance.Events.fetch(fetch).events;
			boolean canUpdateCaller = false;

			for (Event event : events) {
				if (event instanceof CallEvent) {
					// unseen and missed
					if (event.getStream().getLastSeenTimestamp().value < event.getTimestamp().value && ((CallEvent) event).getCallResult() == 2) {
						mUnreadMissedCallList.add((CallEvent) event);

						if (mCallEvent == null) {
							mCallEvent = (CallEvent) event;
						}

						canUpdateCaller = true;
					}
				}
			}

			if (canUpdateCaller) {
				mCallerCount++;
			}
		}

		return mUnreadMissedCallList.size();
	}

	@Override
	public void updateNotification() {
		// Messages are refreshed before missed calls; each does its own rescan, so neither depends
		// on the other's results.
		updateSMSNotification();
		updateMissedCallNotification();
	}
	public void updateMissedCallNotification() {
		clearNotification(159753);
		// The null literal resolves at compile time to the more specific CallEvent overload, whose
		// missed-call branch then falls back to mCallEvent.
		doNotification(null, Call.State.IncomingMissed);
	}

	public void updateSMSNotification() {
		// An empty reference makes the first unread message's sender the reference, so
		// mMessageEvent is set whenever the count is above zero.
		final int unreadSmsCount = getUnreadSmsCount("");

		if (unreadSmsCount == 0) {
			clearNotification(1);
		} else {
			doNotification(mMessageEvent, unreadSmsCount, false);
		}
	}

	/**
	 * Only the first attachment is checked, by content-type prefix; other types give empty text,
	 * and the body is used only when there is no attachment.
	 */
	private String getMessage(MessageEvent event, boolean withAddress) {
		String message = "";
		if (event.getAttachmentCount() > 0) {
			MessageAttachment attachment = event.getAttachmentAt(0);
			if (attachment.contentType.startsWith("image")) {
				message = getString(R.string.image);
			} else if (attachment.contentType.startsWith("video")) {
				message = getString(R.string.video);
			}
		} else {
			message = event.getBody();
		}
		if (withAddress) {
			return getAbbreviatedMessage(getEventAddress(event), message);
		} else {
			return getAbbreviatedMessage(message);
		}
	}

	private String getAbbreviatedMessage(String sender, String message) {
		String result = String.format(AndroidUtil.getString(R.string.sms_recipient_message), sender, message);

		// Results up to 65 characters are kept whole; longer ones keep their first 64 characters
		// inside the ellipsis template, so a 70-character line becomes 64 characters plus that
		// template's text.
		if (result.length() > 65) {
			result = String.format(AndroidUtil.getString(R.string.ellipsis), result.substring(0, 64));
		}

		return result;
	}

	/**
	 * Falls back to the first party's transport URI when it has no display name.
	 */
	private String getEventAddress(Event event) {
		final StreamParty sender = event.getStream().getStreamParty(0);

		return TextUtils.isEmpty(sender.displayName) ? sender.currentTransportUri : sender.displayName;
	}

	/**
	 * Same 65/64 cut as the sender variant, applied to the bare message text.
	 */
	private String getAbbreviatedMessage(String message) {
		String result = message;

		if (message.length() > 65) {
			result = String.format(AndroidUtil.getString(R.string.ellipsis), message.substring(0, 64));
		}

		return result;
	}

	@Override
	protected boolean isLandscapeModeEnabled() {
		// Read from the shared context on each call, so a changed setting applies without
		// restarting.
		return MFlashContext.instance().enableLandscapeOrientationSupport.get();
	}

	@Override
	public void setCustomFont(TextView textView) {
		mFontHandler.applyFont(textView);
	}

	@Override
	public android.content.Intent getBrowserIntent() {
		String appUrl = getString(com.cyderex.audience.android.R.string.url_to_replace);
		int idx = Instance.Registration.getDefaultAccountIndex();
		XML xml = Instance.Registration.getAccount(idx);
		StringBuffer url = new StringBuffer()
				.append("https://")
				.append(appUrl)
				.append("?token=")
				.append(URL.encode(xml.getChildValue("cli")))
				.append(":")
				.append(URL.encode(xml.getChildValue("mFlashToken")))
				.append("&dev=phone");
		Intent intent = new Intent(this, BrowserActivity.class);
		intent.putExtra("_url", url.toString());
		return intent;
	}

}
