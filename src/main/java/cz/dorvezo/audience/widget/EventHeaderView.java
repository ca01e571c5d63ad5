/*
 * Inflates an event header and moves it between a normal look and a call look, hiding and
 * re-showing itself with in/out animations. A state change is stored in mCurrentHeaderState, and
 * mRunnable is posted to pick the out or in animation from the current visibility.
 * AnimationStateListener applies that state's background, icons and text colours whenever an
 * animation ends. After an out animation it reposts the runnable once if mShowAfterHideImmediate
 * is set, so hiding is followed by showing. Arrow and video clicks reach their listeners only when
 * a stream key is set or video mode is on.
 */
package cz.dorvezo.audience.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dorvezo.audience.util.DrawableUtils;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.libsoftphone.CanonizedPhoneNumber;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Callee;
import cz.dorvezo.libsoftphone.video.IncomingVideoCallView;

public class EventHeaderView extends RelativeLayout
{

	public static final int HEADER_NORMAL_TO_CALL = 0;
	public static final int HEADER_CALL_TO_NORMAL = 1;
	/**
	 * Starts as call-to-normal, so an animation that ends before any switch applies the normal
	 * background.
	 */
	private int mCurrentHeaderState = HEADER_CALL_TO_NORMAL;
	private Handler mHandler;
	private View mVideoContainer;
	private IncomingVideoCallView mIncomingVideoCallView;
	private MaskView mMaskView;
	private ImageView mPresenceView;
	private ImageView mArrowIcon;
	private View mCrossIcon;
	private ImageView mCountryIcon;
	private StreamIcon mEventIcon;
	private TextView mEventNameView;
	private TextView mEventStateView;
	private Chronometer mEventElapsedTime;
	private TextView mNumberLableView;
	private View mMainHeaderView;
	private ImageView mCallNetworkMeter;
	private TextView mSignalInfoBubble;
	private Animation mAnimationOut;
	private Animation mAnimationIn;
	/**
	 * Read and cleared in onAnimationEnd after an out animation: true chains an in animation,
	 * false leaves the header hidden.
	 */
	private boolean mShowAfterHideImmediate = false;
	private Drawable mCallMeterSignal1;
	private Drawable mCallMeterSignal3;
	private Drawable mCallMeterSignal5;
	private String mStreamKey;
	private int mNormalTitleColor;
	private StreamPartyDetailListener mStreamPartyDetailListener;
	private VideoViewListener mVideoViewListener;
	private boolean mRunningInVideoMode;
	private String mSelectedNumber;
	/**
	 * Toggles the header: a visible header animates out, and a hidden one animates in.
	 */
	private Runnable mRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			if(getVisibility() == View.VISIBLE) {
				startAnimation(mAnimationOut);

			}else {
				startAnimation(mAnimationIn);

			}
		}
	};

	public EventHeaderView( Context context,  AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every findViewById below relies on this inflation, and setPresene and the meter setup
		// further down need those views already found.
		inflater.inflate(R.layout.event_header, this);
		mHandler = new Handler();
		mVideoContainer = findViewById(R.id.event_icon_view);
		mIncomingVideoCallView = (IncomingVideoCallView) findViewById(R.id.video_incoming);
		mMaskView = (MaskView) findViewById(R.id.mask_icon);
		mPresenceView = (ImageView) findViewById(R.id.presence_indicator);
		mArrowIcon = (ImageView) findViewById(R.id.arrow_icon);
		mCrossIcon = findViewById(R.id.cross_icon);
		mCountryIcon = (ImageView) findViewById(R.id.icon_country);
		mEventIcon = (StreamIcon) findViewById(R.id.event_icon);
		mEventNameView = (TextView) findViewById(R.id.event_name);
		mEventStateView = (TextView) findViewById(R.id.event_state);
		mEventElapsedTime = (Chronometer) findViewById(R.id.event_elapsed_time);
		mNumberLableView = (TextView) findViewById(R.id.number_title);
		mMainHeaderView = findViewById(R.id.header_view);
		mCallNetworkMeter = (ImageView) findViewById(R.id.call_network_meter);
		mSignalInfoBubble = (TextView) findViewById(R.id.signal_info_bubble);
		mAnimationOut = AnimationUtils.loadAnimation(context, R.anim.out_animation);
		mAnimationIn = AnimationUtils.loadAnimation(context, R.anim.in_animation);
		// One listener class serves both animations and tells them apart by identity, so both
		// fields must be loaded before it runs.
		mAnimationIn.setAnimationListener(new AnimationStateListener());
		mAnimationOut.setAnimationListener(new AnimationStateListener());
		mMainHeaderView.setBackgroundResource(R.drawable.event_header_background);
		setPresene(Presence.AVAILABLE);
		mCallMeterSignal1 = StreamMenuItem.Theme.loadDrawable("theme:call_meter_signal1.png");
		mCallMeterSignal3 = StreamMenuItem.Theme.loadDrawable("theme:call_meter_signal3.png");
		mCallMeterSignal5 = StreamMenuItem.Theme.loadDrawable("theme:call_meter_signal5.png");
		// Starts at full strength, the same image updateSignalMeter uses for values of 4 and up.
		mCallNetworkMeter.setImageDrawable(mCallMeterSignal5);
		// The mask is a bitmap built from the call header colour at the stream icon size; showMask
		// swaps it in for the event icon.
		mMaskView.setImageBitmap(DrawableUtils.getColorBitmap(getResources().getColor(R.color.event_call_header_color), (int) getResources().getDimension(R.dimen.dimen_stream_icon)));
		//listener
		mArrowIcon.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// Detail clicks are dropped until setStreamKey has supplied a non-empty key, even
				// if a listener is set.
				if(!TextUtils.isEmpty(mStreamKey)){
					if(mStreamPartyDetailListener != null){
						mStreamPartyDetailListener.onStreamPartyDetailViewClicked();
					}
				}
			}
		});
		mVideoContainer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if(mRunningInVideoMode && mVideoViewListener != null){
					mVideoViewListener.onIncomingVideoViewClicked();
				}
			}
		});
	}

	/**
	 * Example with the header visible: the out animation runs, its end applies the call gradient,
	 * hides the view and reposts because the flag is true; the in animation then shows the view,
	 * and its end applies the call look again.
	 */
	public void switchHeaderNormalToCall()
	{
		mCurrentHeaderState = HEADER_NORMAL_TO_CALL;
		mNumberLableView.setVisibility(GONE);
		startHeaderAnimation();
	}

	/**
	 * startHeaderAnimation only posts the runnable, so the visibility changes after it are already
	 * in place when the animation actually starts.
	 */
	public void switchHeaderCallToNormal()
	{
		mCurrentHeaderState = HEADER_CALL_TO_NORMAL;
		mEventElapsedTime.stop();
		mEventElapsedTime.setOnChronometerTickListener(null);
		mEventElapsedTime.setVisibility(GONE);
		mNumberLableView.setVisibility(VISIBLE);
		mEventNameView.setTextColor(mNormalTitleColor);
		mEventNameView.setTextColor(mNormalTitleColor);
		startHeaderAnimation();
		mEventStateView.setVisibility(VISIBLE);
		mSignalInfoBubble.setVisibility(GONE);
		showOrHideCrossIcon(false);
	}

	/**
	 * Applies the call look at once, without waiting for an animation end.
	 */
	public void switchHeaderToCall(){
		mCurrentHeaderState = HEADER_NORMAL_TO_CALL;
		mNumberLableView.setVisibility(View.GONE);
		switchHeader(R.drawable.event_call_header_gradient, View.GONE, Color.WHITE);
		mShowAfterHideImmediate = true;
	}

	/**
	 * viewVisibility applies only to the presence, arrow and country icons; the background and
	 * three text colours are always set.
	 */
	private void switchHeader(int resId, int viewVisibility, int textColor){
		mPresenceView.setVisibility(viewVisibility);
		mArrowIcon.setVisibility(viewVisibility);
		mCountryIcon.setVisibility(viewVisibility);
		mMainHeaderView.setBackgroundResource(resId);
		mEventNameView.setTextColor(textColor);
		mEventStateView.setTextColor(textColor);
		mEventElapsedTime.setTextColor(textColor);
	}

	/**
	 * Posting defers the animation to the handler's thread queue, after the calling method has
	 * finished its other view changes.
	 */
	private void startHeaderAnimation(){
		mShowAfterHideImmediate = true;
		mHandler.post(mRunnable);
	}

	/**
	 * base uses the Chronometer time base (SystemClock.elapsedRealtime). The state text is hidden
	 * while the timer shows.
	 */
	public void startEventElapsedTime(long base)
	{
		mEventStateView.setVisibility(GONE);
		mEventElapsedTime.setVisibility(VISIBLE);
		mEventElapsedTime.setBase(base);
		mEventElapsedTime.start();
	}

	/**
	 * UNAVAILABLE and any unmatched value both get the offline colour.
	 */
	public void setPresene(Presence availablePresene)
	{
		switch (availablePresene)
		{
			case AVAILABLE:
				mPresenceView.setBackgroundColor(getResources().getColor(R.color.presence_available_color));
				break;
			case AWAY:
				mPresenceView.setBackgroundColor(getResources().getColor(R.color.presence_away_color));
				break;
			case UNAVAILABLE:
			default:
				mPresenceView.setBackgroundColor(getResources().getColor(R.color.presence_offline_color));
				break;
		}
	}

	public void setEventIcon(final Bitmap bitmap)
	{
		mEventIcon.setStreamIcon(bitmap);
	}

	public void setEventIconText(final String iconText){
		mEventIcon.setStreamText(iconText);
	}

	/**
	 * A smart contact gets the flash icon and its colour. Otherwise the flag comes from the area's
	 * alpha3 code in lower case, e.g. CZE gives "theme:flags/flag_cze.png". Without an area or
	 * code the icon is cleared. mNormalTitleColor is kept so later switches back to normal can
	 * restore it.
	 */
	public void setEventName(final String name)
	{
		mEventNameView.setText(name);
		final CanonizedPhoneNumber number = CanonizedPhoneNumber.create(name);
		if (Instance.Contacts.Smart.check(number))
		{
			mCountryIcon.setImageDrawable(StreamMenuItem.Theme.loadDrawable("theme:mflash_free.png"));
			mNormalTitleColor = getResources().getColor(R.color.smart_contact_color);
		}
		else
		{
			mNormalTitleColor = Color.WHITE;
			final Callee c = new Callee(name);
			Callee.Area area = c.getArea();
			if (area != null && area.alpha3 != null)
				mCountryIcon.setImageDrawable(StreamMenuItem.Theme.loadDrawable("theme:flags/flag_" + area.alpha3.toLowerCase() + ".png"));
			else mCountryIcon.setImageDrawable(null);
		}
		mEventNameView.setTextColor(mNormalTitleColor);
		mNumberLableView.setTextColor(mNormalTitleColor);
	}

	public void setEventState(final String state)
	{
		// State text is shown only while the elapsed timer is hidden, so the two never show
		// together.
		mEventStateView.setVisibility(mEventElapsedTime.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		mEventStateView.setText(state);
	}

	/**
	 * The on-hold text is always written, but it is visible only when onHold is true; otherwise
	 * the timer takes its place.
	 */
	public void setOnHold(boolean onHold)
	{
		mEventElapsedTime.setVisibility(onHold ? View.GONE : View.VISIBLE);
		mEventStateView.setVisibility(onHold ? View.VISIBLE : View.GONE);
		mEventStateView.setText(getResources().getString(R.string.on_hold));
	}

	public String getStreamKey()
	{
		return mStreamKey;
	}

	public void setStreamKey(String streamKey)
	{
		this.mStreamKey = streamKey;
	}

	public void setNumberLable(String numberLable)
	{
		mNumberLableView.setText(numberLable);
	}

	public void setSelectedNumber(String selectedNumber)
	{
		this.mSelectedNumber = selectedNumber;
	}

	public void toggleHeader()
	{
		mShowAfterHideImmediate = false; // toggle header; prevents the header from being shown again right after it hides
		mHandler.post(mRunnable);
	}

	/**
	 * Values of 4 or more show full strength with no bubble, and 3 shows the middle meter and
	 * bubble. Anything lower, including 0 or negative, shows the weakest meter and its bubble.
	 */
	public void updateSignalMeter(int signalStrenth)
	{
		if (signalStrenth >= 4)
		{
			mCallNetworkMeter.setImageDrawable(mCallMeterSignal5);
			mSignalInfoBubble.setVisibility(GONE);
		}
		else if (signalStrenth == 3)
		{
			mCallNetworkMeter.setImageDrawable(mCallMeterSignal3);
			mSignalInfoBubble.setVisibility(VISIBLE);
			mSignalInfoBubble.setBackgroundResource(R.drawable.signal_info_bubble_3);
			mSignalInfoBubble.setText(R.string.signal_info_3);
		}
		else
		{
			mCallNetworkMeter.setImageDrawable(mCallMeterSignal1);
			mSignalInfoBubble.setVisibility(VISIBLE);
			mSignalInfoBubble.setBackgroundResource(R.drawable.signal_info_bubble_1);
			mSignalInfoBubble.setText(R.string.signal_info_1);
		}
	}

	public void setOnChronometerTickListener(Chronometer.OnChronometerTickListener tickListener)
	{
		mEventElapsedTime.setOnChronometerTickListener(tickListener);
	}

	public void setCrossButtonClickListener(View.OnClickListener listener)
	{
		mCrossIcon.setOnClickListener(listener);
	}

	public void showOrHideSignalMeter(boolean show)
	{

		if (show)
			mCallNetworkMeter.setVisibility(View.VISIBLE);
		else mCallNetworkMeter.setVisibility(View.GONE);
	}

    public void showOrHideCrossIcon(boolean show)
    {

        if (show)
            mCrossIcon.setVisibility(View.VISIBLE);
        else mCrossIcon.setVisibility(View.GONE);
    }

    public enum Presence
	{
		/**
		 * value holds a lowercase string for each constant; nothing in this class reads it.
		 */
		AVAILABLE("available"), UNAVAILABLE("unavailable"), AWAY("away");
		public final String value;

		Presence(String value)
		{
			this.value = value;
		}
	}

	public IncomingVideoCallView getIncomingVideoCallView(){
		return mIncomingVideoCallView;
	}

	public void setRunningInVideoMode(boolean runningInVideoMode)
	{
		this.mRunningInVideoMode = runningInVideoMode;
	}

	public boolean isRunningInVideoMode(){
		return mRunningInVideoMode;
	}

	public void setVideoViewListener(VideoViewListener videoViewListener){
		this.mVideoViewListener = videoViewListener;
	}

	class AnimationStateListener implements Animation.AnimationListener{

		@Override
		public void onAnimationStart(Animation animation)
		{
			// The view is made visible when the in animation starts so the animation can be seen.
			// Hiding waits until the out animation has ended.
			if(animation == mAnimationIn){
				setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation)
		{

		}

		@Override
		public void onAnimationEnd(Animation animation)
		{
			// The look for the current state is reapplied after both in and out animations. For
			// normal, the title colour is then replaced with the colour chosen in setEventName.
			if(mCurrentHeaderState == HEADER_NORMAL_TO_CALL){
				switchHeader(R.drawable.event_call_header_gradient, View.GONE, Color.WHITE);
			}else{
				switchHeader(R.drawable.event_header_background, View.VISIBLE, Color.WHITE);
				mEventNameView.setTextColor(mNormalTitleColor);
				mEventNameView.setTextColor(mNormalTitleColor);
			}
			// Only the out animation hides the view. Clearing the flag right after reposting
			// limits the chain to one in animation.
			if(animation == mAnimationOut){
				setVisibility(View.GONE);
				if(mShowAfterHideImmediate){
					mHandler.post(mRunnable);
					mShowAfterHideImmediate = false;
				}
			}
		}

	}

	public static interface StreamPartyDetailListener{
		void onStreamPartyDetailViewClicked();
	}

	public static interface VideoViewListener
	{
		void onIncomingVideoViewClicked();
	}

	/**
	 * The mask and event icon share a slot; exactly one of them is visible after either call.
	 */
	public void showMask()
	{
		mEventIcon.setVisibility(View.GONE);
		mMaskView.setVisibility(View.VISIBLE);
	}

	public void hideMask()
	{
		mEventIcon.setVisibility(View.VISIBLE);
		mMaskView.setVisibility(View.GONE);
	}

	public void setStreamPartyDetailListener(
			StreamPartyDetailListener listener)
	{
		this.mStreamPartyDetailListener = listener;
	}

}
