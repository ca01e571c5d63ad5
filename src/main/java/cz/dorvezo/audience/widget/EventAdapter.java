/*
 * Renders a conversation's call and message events as list rows and keeps visible rows in step
 * with attachment transfers. getView reuses or inflates a row holder, records which event it shows
 * in an id-to-holder map, and dispatches to a call or message binder. The binders toggle which of
 * the row's call, own-chat and other-chat sections is visible. The content callbacks registered in
 * the constructor look rows up in that map, so only rows currently bound react. Within getView,
 * the time format and current position are set before the row is bound, and the date header is
 * decided after, by comparing with the previous event.
 */
package cz.dorvezo.audience.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import cz.dorvezo.ali.Handle;
import cz.dorvezo.audience.AudienceApplication;
import cz.dorvezo.audience.util.DateTimeUtils;
import cz.dorvezo.audience.util.DrawableUtils;
import cz.dorvezo.audience.util.Utils;
import cz.dorvezo.content.URL;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.callback.ContentProgressCallback;
import cz.dorvezo.libsoftphone.callback.ContentStatusCallback;
import cz.dorvezo.libsoftphone.data.AttachmentProgressInfo;
import cz.dorvezo.libsoftphone.data.AttachmentStatusInfo;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.MessageAttachment;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.Timestamp;

import java.util.HashMap;
import java.util.List;

/**
 * Implements the content callbacks and the touch and long-click listeners itself, so one instance
 * serves as the listener for every row's chat text and for all registered content events.
 */
public class EventAdapter extends ArrayAdapter<Event> implements ContentProgressCallback, ContentStatusCallback, OnLongClickListener, OnTouchListener
{
	private static final String TAG = "EventAdapter";
	/**
	 * Event attribute carrying the SIP response code.
	 */
	public static final String SIP_HEADER_RESPONSE_CODE = "x-sip-response-code";
	/**
	 * SIP status codes matched in getEventError; each maps to its own message string, and any
	 * other code falls to the default branch there.
	 */
	public static final int SIP_ERROR_403 = 403;
	public static final int SIP_ERROR_402 = 402;
	public static final int SIP_ERROR_408 = 408;
	public static final int SIP_ERROR_480 = 480;
	/**
	 * Position of the row being bound; getView sets it just before setEventRow so the call binder
	 * can tell whether it is binding the last event.
	 */
	private int mPosition;
	private Context mContext;
	private List<Event> mEvents;
	private LayoutInflater mInflater;
	/**
	 * Timestamp of the event before the one being bound, or null for the first row; compared with
	 * the current event to decide whether the date header is shown.
	 */
	private Timestamp mPreviousTimestamp;
	private DateTimeUtils mDateTimeUtils;
	/**
	 * Call state text from setCallState; only the last row, when it is a call, shows it, and only
	 * if it equals one of four state strings ignoring case.
	 */
	private String mCallState;
	/**
	 * Side margin for call rows, and the widest a chat bubble may be: two thirds of the screen
	 * width, computed as (width*2)/3 in ints, e.g. 1080 gives 720.
	 */
	private int mItemSideMargin, mRequiredWithForChat;
	/**
	 * Pattern for row times, refreshed on every getView call from the device 24-hour setting
	 * before any row text is formatted.
	 */
	private String mTimeFormat;
	private LayoutParams mMyChatTextLayoutParams;
	private LayoutParams mUserChatTextLayoutParams;
	/**
	 * Event id to the holder currently showing it, so transfer callbacks can reach a visible row;
	 * a recycled holder's old id is removed before its new id is put.
	 */
	private HashMap<Long, EventViewHolder> mEventViewMappings;
	/**
	 * Handles returned when registering for content callbacks in the constructor.
	 */
	private Handle mDownloadProgressCallBackHandle;
	private Handle mUploadProgressCallBackHandle;
	/**
	 * Its send-message button is enabled or disabled as uploads progress, finish, or messages
	 * fail.
	 */
	EventActionControlsView mEventActionControlsView;
	private Handle mDownloadStatusCallBackHandle;
	/**
	 * Overlay merged onto video previews, loaded once here rather than per row.
	 */
	private Bitmap mVideoOverlayBitmap;

	public EventAdapter(Context context, List<Event> events, LayoutInflater inflater, EventActionControlsView eventActionControlsView)
	{
		super(context, R.layout.event_item, events);
		this.mContext = context;
		this.mEvents = events;
		this.mInflater = inflater;
		mDateTimeUtils = new DateTimeUtils();
		// getDimension returns pixels as a float; the cast truncates.
		mItemSideMargin = (int)mContext.getResources().getDimension(R.dimen.stream_item_side_margin);
		mRequiredWithForChat = (Utils.getScreenOrientationWidth()) * 2/3;
		mEventViewMappings = new HashMap<Long, EventAdapter.EventViewHolder>();
		// From here on, callbacks may arrive for any message; only those whose event id is in
		// mEventViewMappings touch a view.
		mDownloadProgressCallBackHandle = Instance.Events.addContentDownloadProgressCallback(this);
		mDownloadStatusCallBackHandle = Instance.Events.addContentDownloadStatusCallback(this);
		mUploadProgressCallBackHandle = Instance.Events.addContentUploadProgressCallback(this);
		mEventActionControlsView = eventActionControlsView;
		
		mVideoOverlayBitmap = new URL("theme:videooverlay.png").asBitmap();
	}

	@Override
	public int getCount()
	{
		// Reads the constructor's list on each call, so it reflects changes made to that list.
		return mEvents.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		EventViewHolder holder = null;
		if (convertView == null)
		{
			holder = new EventViewHolder();
			// Inflated without a parent, so the layout root's XML layout params are not applied.
			convertView = mInflater.inflate(R.layout.event_item, null);

			holder.mEventDate = (EventDate)convertView.findViewById(R.id.time_header);
			holder.mCallEvent = (RelativeLayout)convertView.findViewById(R.id.call_event);
			holder.mCallTimeText = (TextView)convertView.findViewById(R.id.call_time_text);
			holder.mCallEventText = (TextView)convertView.findViewById(R.id.call_event_text);
			holder.mCallDurationText = (TextView)convertView.findViewById(R.id.call_event_duration);
			holder.mCallIcon = (ImageView)convertView.findViewById(R.id.call_icon);

			holder.mUserChatEvent = (RelativeLayout)convertView.findViewById(R.id.user_chat_event);
			holder.mUserChatText = (TextView)convertView.findViewById(R.id.user_chat_text);
			holder.mUserChatTime = (TextView)convertView.findViewById(R.id.user_chat_time);

			holder.mMyChatEvent = (RelativeLayout)convertView.findViewById(R.id.my_chat_event);
			holder.mMyChatText = (TextView)convertView.findViewById(R.id.my_chat_text);
			holder.mMyChatTime = (TextView)convertView.findViewById(R.id.my_chat_time);

			holder.mEventElapsedTime = (Chronometer)convertView.findViewById(R.id.evt_elapsed_time);

			holder.mMyProgress1 = (ProgressBar)convertView.findViewById(R.id.my_attachment_progress1);
			holder.mMyProgress2 = (ProgressBar)convertView.findViewById(R.id.my_attachment_progress2);
			holder.mOtherProgress1 = (ProgressBar)convertView.findViewById(R.id.user_attachment_progress1);
			holder.mOtherProgress2 = (ProgressBar)convertView.findViewById(R.id.user_attachment_progress2);
			// Listeners are set only on API 16 and later; together they swallow the finger-up that
			// ends a long press, see onTouch.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			{
				holder.mMyChatText.setOnLongClickListener(this);
				holder.mMyChatText.setOnTouchListener(this);
				holder.mUserChatText.setOnTouchListener(this);
				holder.mUserChatText.setOnLongClickListener(this);
			}
			
			// The params of the first inflated row are kept; each chat text reapplies its own
			// params while a transfer is in progress.
			if (null == mMyChatTextLayoutParams)
			{
				mMyChatTextLayoutParams = (LayoutParams)holder.mMyChatText.getLayoutParams();
			}
			if (null == mUserChatTextLayoutParams)
			{
				mUserChatTextLayoutParams = (LayoutParams)holder.mUserChatText.getLayoutParams();
			}
			convertView.setTag(holder);
		}
		else
		{
			holder = (EventViewHolder)convertView.getTag();
			// A reused row still maps to the event it showed before; dropping that entry stops
			// callbacks for that event from drawing into a view now showing another one.
			mEventViewMappings.remove(holder.mEventId);
		}

		// Read per call so a change of the device setting shows on the next bind.
		boolean is24 = DateFormat.is24HourFormat(mContext);
		mTimeFormat = is24 ? "kk:mm" : "hh:mm a";
		
		// Must precede setEventRow, which reads mPosition to detect the last row.
		mPosition = position;
		Event event = mEvents.get(position);
		Timestamp timestamp = event.getTimestamp();
		holder.mEventId = event.getEventId();
		mEventViewMappings.put(event.getEventId(), holder);
		setEventRow(event, holder);
		// Reassigned on every call because rows are bound in any order as the list scrolls.
		if (position > 0)
		{
			Event prevEvent = mEvents.get(position - 1);
			mPreviousTimestamp = prevEvent.getTimestamp();
		}
		else if (position == 0)
		{
			mPreviousTimestamp = null;
		}

		// Header appears on the first row and whenever the day changes, e.g. events at 23:50 and
		// 00:10 the next day put a header above the second.
		if (mPreviousTimestamp == null || !mDateTimeUtils.isSameDay(timestamp.toDate(), mPreviousTimestamp.toDate()))
		{
			holder.mEventDate.setVisibility(View.VISIBLE);

			// after and before are strict, so a timestamp exactly on a boundary matches none of
			// the named days and falls through to the full date.
			if (timestamp.toDate().after(mDateTimeUtils.getDateBoundaryTomorrow())
			        && timestamp.toDate().before(mDateTimeUtils.getDateBoundaryDayAfterTomorrow()))
			{
				holder.mEventDate.setEventDate(mContext.getString(R.string.day_tomorrow));
			}
			else if (timestamp.toDate().after(mDateTimeUtils.getDateBoundaryToday())
			        && timestamp.toDate().before(mDateTimeUtils.getDateBoundaryTomorrow()))
			{
				holder.mEventDate.setEventDate(mContext.getString(R.string.day_today));
			}
			else if (timestamp.toDate().after(mDateTimeUtils.getDateBoundaryYesterday())
			        && timestamp.toDate().before(mDateTimeUtils.getDateBoundaryToday()))
			{
				holder.mEventDate.setEventDate(mContext.getString(R.string.day_yesterday));
			}
			else
			{
				// Day, full month name and four-digit year for dates outside yesterday, today and
				// tomorrow.
				holder.mEventDate.setEventDate(DateFormat.format("dd-MMMM-yyyy", event.getTimestamp().toDate()));
			}
		}
		else
		{
			holder.mEventDate.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Precondition: each event is a MessageEvent or a CallEvent, since anything else is cast to
	 * CallEvent.
	 */
	private void setEventRow(Event event, EventViewHolder holder)
	{
		if (event instanceof MessageEvent)
			setEventRow((MessageEvent)event, holder);
		else
			setEventRow((CallEvent)event, holder);

	}

	/**
	 * Hides both chat sections, aligns by direction, fills icon, result, duration and time, then
	 * for the last event only overrides them with the live call state.
	 */
	private void setEventRow(CallEvent callEvent, EventViewHolder holder)
	{
		holder.mCallEvent.setVisibility(View.VISIBLE);
		holder.mMyChatEvent.setVisibility(View.GONE);
		holder.mUserChatEvent.setVisibility(View.GONE);
		alignCallEventRow(callEvent, holder);

		holder.mCallIcon.setImageDrawable(DrawableUtils.getCallDrawable(callEvent.getDirection(),
				callEvent.getCallResult(), false, 3));

		String result = getCallResult(callEvent);
		// Placeholder kept when the duration is not positive.
		String duration = "---";
		if (callEvent.getDuration() > 0)
		{
			duration = mDateTimeUtils.formatDuration((long)callEvent.getDuration());
		}
		holder.mCallDurationText.setVisibility(View.VISIBLE);
		holder.mEventElapsedTime.setVisibility(View.GONE);
		holder.mCallDurationText.setText(duration);
		holder.mCallEventText.setText(result);
		holder.mCallTimeText.setText(DateFormat.format(mTimeFormat, callEvent.getTimestamp().toDate()));

		// Only the newest event can be the ongoing call, so the live state and timer are limited
		// to the last row.
		if (mPosition == mEvents.size() - 1)
		{
			if (mCallState != null
			        && (mCallState.equalsIgnoreCase(mContext.getString(R.string.call_state_trying))
			                || mCallState.equalsIgnoreCase(mContext.getString(R.string.call_state_ringing))
			                || mCallState.equalsIgnoreCase(mContext.getString(R.string.call_state_established)) || mCallState
			                    .equalsIgnoreCase(mContext.getString(R.string.on_hold))))
			{
				holder.mCallEventText.setText(mCallState);
				holder.mCallDurationText.setVisibility(View.GONE);
				if (mCallState.equalsIgnoreCase(mContext.getString(R.string.call_state_established)))
				{
					holder.mEventElapsedTime.setVisibility(View.VISIBLE);
					if (callEvent.getCallEstablishedDate() != null)
					{
						// Chronometer counts from an elapsedRealtime base; subtracting the
						// wall-clock time since establishment converts it, e.g. established 90 s
						// ago gives base = elapsedRealtime - 90000, shown as 01:30.
						long time = System.currentTimeMillis();
						time = SystemClock.elapsedRealtime() - time;
						time += callEvent.getCallEstablishedDate().toDate().getTime();
						holder.mEventElapsedTime.setBase(time);
					}
					// Started even without an established date, in which case the view keeps
					// whatever base it already had.
					holder.mEventElapsedTime.start();
				}
			}

		}
	}

	/**
	 * Only the first attachment is looked at, and only image or video types get a preview; an
	 * attachment counts as pending while its local path is empty.
	 */
	private void setEventRow(MessageEvent messageEvent, EventViewHolder holder)
	{
		holder.mCallEvent.setVisibility(View.GONE);
		String text = "";
		MessageAttachment attachment = null;
		Bitmap bitmap = null;
		boolean isPending = false;
		if (messageEvent.getAttachmentCount() > 0)
		{
			attachment = messageEvent.getAttachmentAt(0);
			if (attachment.contentType.startsWith("image") || attachment.contentType.startsWith("video"))
			{
				// decodeFile returns null when the preview cannot be read, which leaves the bubble
				// without a drawable.
				bitmap = BitmapFactory.decodeFile(attachment.previewPath);
				isPending = TextUtils.isEmpty(attachment.path);
			}
		}

		// Direction 2 fills the own-chat section; any other value fills the other user's section.
		if (messageEvent.getDirection() == 2)
		{
			holder.mMyChatEvent.setVisibility(View.VISIBLE);
			holder.mUserChatEvent.setVisibility(View.GONE);
			holder.mMyChatText.setText(messageEvent.getBody());
			// Result 4 shows the error text in red instead of the time and re-enables sending.
			if (messageEvent.getMessageResult() == 4)
			{
				holder.mMyChatTime.setText(getEventError(messageEvent));
				holder.mMyChatTime.setTextColor(Color.RED);
				mEventActionControlsView.enableSendMessageButton();
			}
			else
			{
				holder.mMyChatTime.setText(DateFormat.format(mTimeFormat, messageEvent.getTimestamp().toDate()));
				// Colour is reset because a reused view may still carry the red from a failed
				// message.
				holder.mMyChatTime.setTextColor(mContext.getResources().getColor(R.color.stream_time_text_color));
			}
			setChatViewWidth(holder.mMyChatText, mMyChatTextLayoutParams, messageEvent.getBody());

			if (bitmap != null)
			{
				BitmapDrawable drawable = null;
				if(attachment.contentType.startsWith("video")){
					//adding video overlay bitmap
					Bitmap mergedBitmap = DrawableUtils.mergeVideoOverlayImage(bitmap,mVideoOverlayBitmap);
					drawable = new BitmapDrawable(getContext().getResources(), mergedBitmap);
				}else{
					drawable = new BitmapDrawable(getContext().getResources(), bitmap);
				}

				// Preview is drawn left of the text at intrinsic size; the else branch clears it
				// so a reused view drops an old image.
				holder.mMyChatText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
			else
			{
				holder.mMyChatText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			// Both bars show while the attachment has no local path; onContentProgress later sets
			// the second bar's values.
			if (isPending)
			{
				holder.mMyProgress1.setVisibility(View.VISIBLE);
				holder.mMyProgress2.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.mMyProgress1.setVisibility(View.GONE);
				holder.mMyProgress2.setVisibility(View.GONE);
			}
		}
		else
		{
			holder.mMyChatEvent.setVisibility(View.GONE);
			holder.mUserChatEvent.setVisibility(View.VISIBLE);
			// Shown text comes from Utils.generateMessage, while the width check below measures
			// the raw body.
			text = Utils.generateMessage(messageEvent);
            SpannableString spanString = new SpannableString(text);
            // part of the message that is turned into a link opening the browser intent
            String replaceString = getContext().getString(R.string.url_to_replace);
            // indexOf gives -1 when the text is absent.
            int index = text.indexOf(replaceString);
            // Only the first occurrence becomes clickable, e.g. "see here" with replace string
            // "here" spans 4 to 8.
            if (index >= 0)
            {
            	spanString.setSpan(new ClickableSpan() {
				    @Override
				    public void onClick(View widget) {
				    	// Opens the intent the application object supplies.
				    	Intent i = ((AudienceApplication)mContext.getApplicationContext()).getBrowserIntent();
				    	mContext.startActivity(i);
				    }
				}, index , index + replaceString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            	// ClickableSpan only gets taps with LinkMovementMethod; it stays set on this view
            	// for later rows bound into it.
            	holder.mUserChatText.setMovementMethod(LinkMovementMethod.getInstance());
            }
			holder.mUserChatText.setText(spanString);
			holder.mUserChatTime.setText(DateFormat.format(mTimeFormat, messageEvent.getTimestamp().toDate()));
			setChatViewWidth(holder.mUserChatText, mUserChatTextLayoutParams, messageEvent.getBody());
			if (bitmap != null)
			{
				BitmapDrawable drawable = null;
				if(attachment.contentType.startsWith("video")){
					//adding video overlay bitmap
					Bitmap mergedBitmap = DrawableUtils.mergeVideoOverlayImage(bitmap,mVideoOverlayBitmap);
					drawable = new BitmapDrawable(getContext().getResources(), mergedBitmap);
				}else{
					drawable = new BitmapDrawable(getContext().getResources(), bitmap);
				}
				holder.mUserChatText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			}
			else
			{
				holder.mUserChatText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
			if (isPending)
			{
				holder.mOtherProgress1.setVisibility(View.VISIBLE);
				holder.mOtherProgress2.setVisibility(View.VISIBLE);
	            // canDownloadContent gates the request, so rebinding a pending row does not
	            // request the download again if the library refuses; progress then arrives in
	            // onContentProgress.
	            if (Instance.Events.canDownloadContent(messageEvent, attachment.getKey()))
	            {
	                // attachment content is not downloaded yet, request it
					     Instance.Events.downloadContent(messageEvent, attachment.getKey());	                
	            }
				
			}
			else
			{
				holder.mOtherProgress1.setVisibility(View.GONE);
				holder.mOtherProgress2.setVisibility(View.GONE);
			}
		}		

	}

	// need to align if call event is of remote or user.
	private void alignCallEventRow(Event event, EventViewHolder holder)
	{
		// getLayoutParams is typed ViewGroup.LayoutParams, so this constructor copies only width
		// and height and starts with no rules; a left or right rule from an earlier binding of the
		// view does not carry over.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(holder.mCallEvent.getLayoutParams());
		params.addRule(event.getDirection() == 1 ? RelativeLayout.ALIGN_PARENT_LEFT
		        : RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.BELOW, R.id.time_header);
		params.leftMargin = mItemSideMargin;
		params.rightMargin = mItemSideMargin;
		holder.mCallEvent.setLayoutParams(params);
	}

	/**
	 * Maps the call result value to a label; 128 defers to getEventError and any unlisted value,
	 * e.g. 32, gives an empty string.
	 */
	private String getCallResult(CallEvent event)
	{
		String result = "";
		int callResult = event.getCallResult();
		switch (callResult)
		{
			case 1:
				result = mContext.getString(R.string.call_result_accepted);
				break;
			case 2:
				result = mContext.getString(R.string.call_result_missed);
				break;
			case 4:
				result = mContext.getString(R.string.call_result_rejected);
				break;
			case 8:
				result = mContext.getString(R.string.call_result_busy);
				break;
			case 16:
				result = mContext.getString(R.string.call_result_answered);
				break;
			case 64:
				result = mContext.getString(R.string.call_result_canceled);
				break;
			case 128:
				result = getEventError(event);
				break;
			case 256:
				result = mContext.getString(R.string.call_result_forwarded);
				break;
			case 512:
				result = mContext.getString(R.string.call_result_initiated);
				break;
			case 1024:
				result = mContext.getString(R.string.call_result_answeredelsewhere);
				break;
			default:
				result = "";
		}
		return result;

	}
	
	/**
	 * returns sip error from the server. Works for both call and message event<br>
	 * (currently displays following error 402, 403, 408, 480)
	 */
	private String getEventError(Event event)
	{
		String retError = mContext.getString(R.string.call_result_error);
		// Stays -1 when the attribute is not a number, and also when it is null, since
		// parseInt(null) throws NumberFormatException; both reach the default branch.
		int errorCode = -1;
		try
		{
			// Call events carry the code themselves; message events read it from the first remote
			// user.
			if (event instanceof CallEvent)
				errorCode = Integer
				        .parseInt(event.getAttribute(SIP_HEADER_RESPONSE_CODE));
			else
				errorCode = Integer.parseInt(event.getRemoteUser(0).getAttribute(
				        SIP_HEADER_RESPONSE_CODE));
		}
		catch (NumberFormatException e)
		{
		}
		switch (errorCode)
		{
			case SIP_ERROR_402:
				retError = mContext.getString(R.string.sip_error_no_credit);
				break;
			case SIP_ERROR_403:
				retError = mContext.getString(R.string.sip_error_forbidden);
				break;
			case SIP_ERROR_408:
				retError = mContext.getString(R.string.sip_error_timeout);
				break;
			case SIP_ERROR_480:
				retError = mContext.getString(R.string.sip_error_not_available);
				break;
			default:// missing or unrecognized code
				// A message gets the uploader file-size text only for direction 2, a non-empty
				// attribute name, and the first remote user's value under that name equal to the
				// expected one; a null value fails equals and gives the generic failure text.
				if (event instanceof MessageEvent)
				{
					String uploaderAttrName = mContext.getString(R.string.x_uploader_attr_name);
					String uploaderAttrValue = mContext.getString(R.string.x_uploader_attr_val);
					if(event.getDirection() == 2
						&& !TextUtils.isEmpty(uploaderAttrName)
						&& uploaderAttrValue.equals(event.getRemoteUser(0).getAttribute(uploaderAttrName)))
						retError = mContext.getString(R.string.uploader_error_invalid_file_szie);
					else
						retError = mContext.getString(R.string.failed);
				}
				else
					retError = mContext.getString(R.string.call_result_error);
				break;
		}
		return retError;
	}

	/**
	 * Only stored; the last row shows it the next time getView binds it.
	 */
	public void setCallState(String callState)
	{
		mCallState = callState;
	}

	/**
	 * Caps the bubble at mRequiredWithForChat when the body, measured with the view's paint, is
	 * wider, else wraps content; e.g. a 900 px body under a 720 px cap gets 720 px and wraps. The
	 * text size is reset in pixels on every bind.
	 */
	private void setChatViewWidth(TextView text, LayoutParams params, String messageBody)
	{
		if (!TextUtils.isEmpty(messageBody)
		        && Utils.getTextWidth(text.getPaint(), messageBody) > mRequiredWithForChat)
		{
			text.getLayoutParams().width = mRequiredWithForChat;
		}
		else
		{
			text.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
		}
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.dimen_chat_text_size));		
	}

	/**
	 * Rows with no bound holder are ignored. Below total, the side's bars show the ratio, e.g. 300
	 * of 1000 sets max 1000 and progress 300, and direction 2 disables sending; reaching total
	 * hides the bars and, for direction 2, re-enables sending.
	 */
	@Override
	public void onContentProgress(AttachmentProgressInfo info)
	{
		EventViewHolder holder = mEventViewMappings.get(info.mMessage.getEventId());
		if (holder != null)
		{
			MessageEvent event = info.mMessage;
			if (event.getDirection() == 2)
			{
				if (info.mProgress < info.mTotal)
				{
					holder.mMyProgress1.setVisibility(View.VISIBLE);
					holder.mMyProgress2.setVisibility(View.VISIBLE);
					holder.mMyProgress2.setMax((int)info.mTotal);
					holder.mMyProgress2.setProgress((int)info.mProgress);
					// Setting the same params again requests a layout, so the bubble is remeasured
					// with the bars shown.
					holder.mMyChatText.setLayoutParams(holder.mMyChatText.getLayoutParams());
					mEventActionControlsView.disableSendMessageButton();
				}
				else
				{
					holder.mMyProgress1.setVisibility(View.GONE);
					holder.mMyProgress2.setVisibility(View.GONE);
					mEventActionControlsView.enableSendMessageButton();
				}
			}
			else
			{
				if (info.mProgress < info.mTotal)
				{
					holder.mOtherProgress1.setVisibility(View.VISIBLE);
					holder.mOtherProgress2.setVisibility(View.VISIBLE);
					holder.mOtherProgress2.setMax((int)info.mTotal);
					holder.mOtherProgress2.setProgress((int)info.mProgress);
					holder.mUserChatText.setLayoutParams(holder.mUserChatText.getLayoutParams());
				}
				else
				{
					holder.mOtherProgress1.setVisibility(View.GONE);
					holder.mOtherProgress2.setVisibility(View.GONE);
				}
			}
		}

	}

	/**
	 * Only a true status acts: it hides both sides' bars whichever side is shown and re-enables
	 * sending; a false status leaves the row as it is.
	 */
	@Override
	public void onContentStatus(AttachmentStatusInfo info)
	{
		EventViewHolder holder = mEventViewMappings.get(info.mMessage.getEventId());
		if (holder != null && info.mStatus == true){
			holder.mMyProgress1.setVisibility(View.GONE);
			holder.mMyProgress2.setVisibility(View.GONE);
			
			holder.mOtherProgress1.setVisibility(View.GONE);
			holder.mOtherProgress2.setVisibility(View.GONE);
			
			mEventActionControlsView.enableSendMessageButton();
		}
	}
	/**
	 * Shared by every row's chat text: set by onLongClick and cleared by the next finger-up seen
	 * in onTouch.
	 */
	private boolean isLongPressed;
	@SuppressLint("ClickableViewAccessibility")
    @Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Consuming the release after a long press keeps the view's own touch handling, such as a
		// link span's click, from seeing it; other events pass through.
		if(isLongPressed && event.getAction() == MotionEvent.ACTION_UP)
		{
			isLongPressed = false;
			return true;
		}
		return false;
		
	}
    
	@Override
	public boolean onLongClick(View v)
	{
		isLongPressed = true;
		// Returning false leaves the view's own long-click handling to run as well.
		return false;
	}

	/**
	 * Views of one inflated row plus the id of the event it shows; call, own-chat and other-chat
	 * sections share one layout and binding toggles their visibility.
	 */
	public static class EventViewHolder
	{
		Long mEventId;
		EventDate mEventDate;
		RelativeLayout mCallEvent;
		TextView mCallTimeText;
		TextView mCallEventText;
		TextView mCallDurationText;;
		ImageView mCallIcon;

		RelativeLayout mUserChatEvent;
		TextView mUserChatText;
		TextView mUserChatTime;

		RelativeLayout mMyChatEvent;
		TextView mMyChatText;
		TextView mMyChatTime;
		ProgressBar mMyProgress1;
		ProgressBar mMyProgress2;

		ProgressBar mOtherProgress1;
		ProgressBar mOtherProgress2;

		Chronometer mEventElapsedTime;

        {
            // Starts at -1 until getView assigns the bound event's id.
            mEventId = -1L;
        }
	}
}
