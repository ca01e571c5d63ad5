/*
 * Builds the bottom action bar of an event stream from a layout. It has a main action button, a
 * compose button that opens a message editor, two pop-up menus (call and message) of
 * StreamMenuItem entries, and a pair of retry buttons. The buttons and menu items registered in
 * the constructor all go to the single onClick, which closes the relevant menu and forwards the
 * action to an EventActionListener; when no listener is set, those clicks do nothing. Which call
 * and share items show depends on mSip and mSmartContact, which setDefaultCallOption sets and
 * handleCallItem reads, so setDefaultCallOption should run before inCall for the flags to match
 * the current number. A parent can pass touches to handleTouchIntercept so that a touch outside
 * the editor or an open menu closes it.
 */
package cz.dorvezo.audience.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cz.dorvezo.audience.util.DialMethodUtils;
import cz.dorvezo.content.AudienceGuiContext;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.libsoftphone.CanonizedPhoneNumber;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.DialAction;
import cz.dorvezo.libsoftphone.data.Network;

public class EventActionControlsView extends RelativeLayout implements View.OnClickListener {

    /**
     * Receives every forwarded action; while it is null, onClick ignores all clicks, and
     * openSendMessageControls changes visibility without notifying anyone.
     */
    private EventActionListener mEventActionListener;

    private RelativeLayout mMessageComposeContainer;

    private LinearLayout mActionButtonContainer;

    private ActionButton mStreamActionButton;

    private ActionButton mComposeActionButton;

    private EditText mComposeTextView;

    private TextView mSendMessageButton;

    private ImageView mCallMenuButton;

    private ImageView mMessageMenuButton;

    /**
     * Time in milliseconds of the previous outside-touch check on the compose editor; starts at 0,
     * so the first check always passes the 150 ms debounce.
     */
    private long mLastTimeStamp;

    // call stream menu
    private View mCallMenu;

    // message stream menu
    private View mMessageMenu;

    private View mMainActionButtonsContainer;

    private View mRetryActionButtonsContainer;

    private StreamMenuItem mInternetCallItem;

    private StreamMenuItem mLocalCallItem;

    private StreamMenuItem mEndCallItem;

    private StreamMenuItem mVideoCallItem;

    private StreamMenuItem mSwitchCameraItem;

    private StreamMenuItem mStartVideoItem;

    private StreamMenuItem mStopVideoItem;

    private StreamMenuItem mComposeMessageItem;

    private StreamMenuItem mShareImageItem;

    private StreamMenuItem mShareVideoItem;

    private ActionButton mRetryCallButton;

    private ActionButton mCancelRetryCallButton;

    /**
     * Whether internet call and share options are offered; setDefaultCallOption sets it, and it is
     * false with no network, or on 3G when the networkUse setting is "on".
     */
    private boolean mSip;

    /**
     * Result of the smart-contact check for the number last given to setDefaultCallOption;
     * together with mSip it gates the share items.
     */
    private boolean mSmartContact;

    /**
     * Inflates the layout into this view itself, so the children can be found by id; each cast
     * requires the layout's id to hold a view of that type.
     */
    public EventActionControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.event_action_controls, this);
        mMessageComposeContainer = (RelativeLayout) this.findViewById(R.id.message_compose_container);
        mActionButtonContainer = (LinearLayout) this.findViewById(R.id.action_button_panel);
        mStreamActionButton = (ActionButton) this.findViewById(R.id.stream_action_btn);
        mComposeActionButton = (ActionButton) this.findViewById(R.id.compose_action_view);
        mComposeTextView = (EditText) this.findViewById(R.id.message_text);
        mSendMessageButton = (TextView) this.findViewById(R.id.send_message_view);
        mCallMenuButton = (ImageView) this.findViewById(R.id.call_menu_button);
        mMessageMenuButton = (ImageView) this.findViewById(R.id.message_menu_button);
        mCallMenu = this.findViewById(R.id.call_stream_menu_detail);
        mMessageMenu = this.findViewById(R.id.message_stream_menu_detail);
        mMainActionButtonsContainer = this.findViewById(R.id.main_action_buttons);
        mRetryActionButtonsContainer = this.findViewById(R.id.retry_action_buttons);

        mInternetCallItem = (StreamMenuItem) this.findViewById(R.id.internet_call_item);
        mLocalCallItem = (StreamMenuItem) this.findViewById(R.id.voice_call_item);
        mEndCallItem = (StreamMenuItem) this.findViewById(R.id.end_call_item);
        mVideoCallItem = (StreamMenuItem) this.findViewById(R.id.video_call_item);
        mSwitchCameraItem = (StreamMenuItem) this.findViewById(R.id.switch_camera_item);
        mStartVideoItem = (StreamMenuItem) this.findViewById(R.id.start_video_item);
        mStopVideoItem = (StreamMenuItem) this.findViewById(R.id.stop_video_item);
        mComposeMessageItem = (StreamMenuItem) this.findViewById(R.id.compose_menu_item);
        mShareImageItem = (StreamMenuItem) this.findViewById(R.id.share_image_item);
        mShareVideoItem = (StreamMenuItem) this.findViewById(R.id.share_video_item);

        mRetryCallButton = (ActionButton) this.findViewById(R.id.retry_call_action_button);
        mCancelRetryCallButton = (ActionButton) this.findViewById(R.id.cancel_retry_action_button);

        // Both menu buttons use the same drawable; the rotate animations in onClick turn it 180
        // degrees to show whether the menu is open.
        mCallMenuButton.setImageDrawable(ActionButton.Theme.loadDrawable(
                "theme:call_button_menu_blue.png"));
        mMessageMenuButton.setImageDrawable(ActionButton.Theme.loadDrawable(
                "theme:call_button_menu_blue.png"));

        // Set controls to bold
        mStreamActionButton.setActionTextBold(true);
        mComposeActionButton.setActionTextBold(true);

        // Set focus change behavior for menu
        mMessageMenu.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    // close menu
                    RotateAnimation ra = new RotateAnimation(
                            180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    ra.setFillAfter(true);
                    mMessageMenuButton.startAnimation(ra);
                    mMessageMenu.setVisibility(View.GONE);
                }
            }
        });

        // Set focus change behavior for call menu
        mCallMenu.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus == false) {
                    // close menu
                    RotateAnimation ra = new RotateAnimation(
                            180, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    ra.setFillAfter(true);
                    mCallMenuButton.startAnimation(ra);
                    mCallMenu.setVisibility(View.GONE);
                }
            }
        });

        // The send button listener is also removed and re-added by disableSendMessageButton and
        // enableSendMessageButton.
        mStreamActionButton.setOnClickListener(this);
        mComposeActionButton.setOnClickListener(this);
        mSendMessageButton.setOnClickListener(this);
        mRetryCallButton.setOnClickListener(this);
        mCallMenuButton.setOnClickListener(this);
        mMessageMenuButton.setOnClickListener(this);
        mInternetCallItem.setOnClickListener(this);
        mVideoCallItem.setOnClickListener(this);
        mLocalCallItem.setOnClickListener(this);
        mComposeMessageItem.setOnClickListener(this);
        mShareImageItem.setOnClickListener(this);
        mShareVideoItem.setOnClickListener(this);
        mCancelRetryCallButton.setOnClickListener(this);
        mEndCallItem.setOnClickListener(this);
        mSwitchCameraItem.setOnClickListener(this);
        mStopVideoItem.setOnClickListener(this);
        mStartVideoItem.setOnClickListener(this);
    }

    /**
     * Dispatches by comparing the clicked view by reference against the stored children; a view
     * that matches none of them is ignored.
     */
    @Override
    public void onClick(final View v) {

        if (mEventActionListener != null) {

            // Each call item closes the call menu before forwarding its DialAction: the internet
            // item sends AutoCall, the local item CallThrough, the video item VideoCall.
            if (v == mInternetCallItem) {
                mCallMenu.setVisibility(View.GONE);
                mEventActionListener.onCallClicked(DialAction.AutoCall);
            } else if (v == mLocalCallItem) {
                mCallMenu.setVisibility(View.GONE);
                mEventActionListener.onCallClicked(DialAction.CallThrough);
            } else if (v == mVideoCallItem) {
                mCallMenu.setVisibility(View.GONE);
                mEventActionListener.onCallClicked(DialAction.VideoCall);
            } else if (v == mComposeMessageItem) {
                openSendMessageControls();
            } else if (v == mShareImageItem) {
                mMessageMenu.setVisibility(View.GONE);
                mEventActionListener.onShareImageClicked();
            } else if (v == mShareVideoItem) {
                mMessageMenu.setVisibility(View.GONE);
                mEventActionListener.onShareVideoClicked();
            } else if (v == mCancelRetryCallButton) {
                // Restores the main buttons before telling the listener, so the bar is already
                // back in normal mode when the listener runs.
                hideRetryControls();
                mEventActionListener.onCancelRetryClicked();
            } else if (v == mEndCallItem) {
                mCallMenu.setVisibility(View.GONE);
                mEventActionListener.onEndCallClicked();
            } else if (v == mSwitchCameraItem) {
                mCallMenu.setVisibility(View.GONE);
                mEventActionListener.onSwitchCameraClicked();
            } else if (v == mStartVideoItem) {
                mCallMenu.setVisibility(View.GONE);
                mEventActionListener.onStartVideoClicked();
            } else if (v == mStopVideoItem) {
                mCallMenu.setVisibility(View.GONE);
                mEventActionListener.onStopVideoClicked();
            } else if (v == mMessageMenuButton) {
                // Closes the other menu first, so at most one menu is open after this branch.
                mCallMenu.setVisibility(View.GONE);

                // The current visibility decides the direction. A hidden menu slides in with
                // bottom_up while the button turns 360 to 180; a visible menu slides out with
                // bottom_down while the button turns 180 to 360.
                final View menuView = mMessageMenu;
                // animate menu pop in/out
                int animationId = R.anim.bottom_up;
                int rotateFromDegrees = 360;
                int rotateToDegrees = 180;
                if (menuView.getVisibility() == View.VISIBLE) {
                    animationId = R.anim.bottom_down;
                    rotateFromDegrees = 180;
                    rotateToDegrees = 360;
                }

                Animation anim = AnimationUtils.loadAnimation(mMessageMenuButton.getContext(),
                        animationId);
                menuView.startAnimation(anim);
                menuView.startAnimation(anim);
                if (menuView.getVisibility() != View.VISIBLE) {
                    menuView.setVisibility(View.VISIBLE);
                    // Giving the open menu focus is what lets its focus listener close it later,
                    // when focus moves elsewhere.
                    if (!mMessageMenu.hasFocus())
                        mMessageMenu.requestFocus();
                } else {
                    menuView.setVisibility(View.GONE);
                }
                anim.setDuration(300);
                anim.setFillAfter(false);

                // rotate button
                RotateAnimation ra = new RotateAnimation(
                        rotateFromDegrees, rotateToDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                // Each 300 ms rotation uses fill-after so the arrow keeps its new angle until the
                // next toggle.
                ra.setDuration(300);
                ra.setFillAfter(true);
                mMessageMenuButton.startAnimation(ra);
            } else if (v == mCallMenuButton) {
                // Opening the call menu first hides the message menu, mirroring the message-menu
                // branch.
                mMessageMenu.setVisibility(View.GONE);

                final View menuView = mCallMenu;
                // animate menu pop in/out
                int animationId = R.anim.bottom_up;
                int rotateFromDegrees = 360;
                int rotateToDegrees = 180;
                if (menuView.getVisibility() == View.VISIBLE) {
                    animationId = R.anim.bottom_down;
                    rotateFromDegrees = 180;
                    rotateToDegrees = 360;
                }

                Animation anim = AnimationUtils.loadAnimation(mCallMenuButton.getContext(),
                        animationId);
                menuView.startAnimation(anim);
                if (menuView.getVisibility() != View.VISIBLE) {
                    menuView.setVisibility(View.VISIBLE);
                    mCallMenu.requestFocus();
                } else {
                    menuView.setVisibility(View.GONE);
                }
                anim.setDuration(300);
                anim.setFillAfter(false);

                // rotate button
                RotateAnimation ra = new RotateAnimation(
                        rotateFromDegrees, rotateToDegrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                ra.setDuration(300);
                ra.setFillAfter(true);
                mCallMenuButton.startAnimation(ra);
            } else if (v == mStreamActionButton || v == mRetryCallButton) {

                hideRetryControls();
                if (!AudienceGuiContext.instance().accessTypeSwitchEnabled.get().booleanValue()) {
                    mEventActionListener
                            .onCallClicked(DialMethodUtils.getInstance().getCurrentDialMethod() == DialMethodUtils.DialMethod.LOCAL ? DialAction.CallThrough
                                    : DialAction.VoiceCall);
                } else {
                    mEventActionListener.onCallActionClick();
                }

            } else if (v == mSendMessageButton) {
                // TextUtils.isEmpty is true for both null and empty text, so a blank editor sends
                // nothing.
                if (!TextUtils.isEmpty(mComposeTextView.getText())) {
                    mEventActionListener.onSendMessageClick(mComposeTextView.getText().toString());
                }
            } else if (v == mComposeActionButton) {
                openSendMessageControls();
            }

        }

    }

    /**
     * Swaps the action bar for the editor and focuses the text field. The listener gets
     * onComposeClick(true), and the visibility swap happens even when no listener is set.
     */
    public void openSendMessageControls() {
        mMessageComposeContainer.setVisibility(View.VISIBLE);
        mActionButtonContainer.setVisibility(View.GONE);
        mComposeTextView.requestFocus();
        if (mEventActionListener != null) {
            mEventActionListener.onComposeClick(true);
        }

    }

    /**
     * Reverse swap that does not notify the listener; handleTouchIntercept sends
     * onComposeClick(false) itself before calling this.
     */
    public void toggleToActionViews() {
        mMessageComposeContainer.setVisibility(View.GONE);
        mActionButtonContainer.setVisibility(View.VISIBLE);
    }

    /**
     * x and y are screen coordinates, compared with rectangles built from getLocationOnScreen.
     * parentView selects which area is tested, and a null or unmatched view does nothing.
     */
    public void handleTouchIntercept(View parentView, int x, int y) {
        long currentTimeStamp = System.currentTimeMillis();
        if (parentView != null) {
            int[] location = new int[2];
            if (parentView.equals(mComposeTextView)) {
                mMessageComposeContainer.getLocationOnScreen(location);

                // Example: an editor container at screen (0,1000) sized 720x200 gives the rect
                // (0,1000,720,1200). A touch at (300,500) is outside it, so the editor closes if
                // the debounce allows.
                if (!new Rect(location[0], location[1], location[0]
                        + mMessageComposeContainer.getWidth(),
                        location[1] + mMessageComposeContainer.getHeight()).contains(x, y)) {
                    // Debounce: mLastTimeStamp is updated on every check in this branch, inside or
                    // outside. For checks at 1000 ms and 1100 ms, the second is only 100 ms later
                    // and closes nothing.
                    if (currentTimeStamp - mLastTimeStamp > 150) {
                        if (mEventActionListener != null) {
                            mEventActionListener.onComposeClick(false);
                        }
                        toggleToActionViews();
                    }
                }

                mLastTimeStamp = currentTimeStamp;
            } else if (parentView.equals(mCallMenu)) {
                mCallMenu.getLocationOnScreen(location);
                Rect menuRect = new Rect(location[0], location[1], location[0]
                        + mCallMenu.getWidth(), location[1] + mCallMenu.getHeight());
                mCallMenuButton.getLocationOnScreen(location);
                Rect menuButtonRect = new Rect(location[0], location[1],
                        location[0] + mCallMenuButton.getWidth(),
                        location[1] + mCallMenuButton.getHeight());
                // A touch on the menu button is also excluded, leaving that tap to onClick's
                // toggle rather than closing the menu here first.
                if (!menuRect.contains(x, y) && !menuButtonRect.contains(x, y)) {
                    mCallMenu.setVisibility(View.GONE);
                }
            } else if (parentView.equals(mMessageMenu)) {
                mMessageMenu.getLocationOnScreen(location);
                Rect menuRect = new Rect(location[0], location[1], location[0]
                        + mMessageMenu.getWidth(), location[1] + mMessageMenu.getHeight());
                mMessageMenuButton.getLocationOnScreen(location);
                Rect menuButtonRect = new Rect(location[0], location[1],
                        location[0] + mMessageMenuButton.getWidth(),
                        location[1] + mMessageMenuButton.getHeight());
                if (!menuRect.contains(x, y) && !menuButtonRect.contains(x, y)) {
                    mMessageMenu.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Recomputes the call items for the held state, then hides the video items; the end-call item
     * is shown only when isHeld is true.
     */
    public void inCall(boolean isHeld, boolean autoCall) {

        handleCallItem(isHeld);

        mVideoCallItem.setVisibility(View.GONE);
        mEndCallItem.setVisibility(isHeld ? View.VISIBLE : View.GONE);
        mSwitchCameraItem.setVisibility(View.GONE);
        mStopVideoItem.setVisibility(View.GONE);
        mStartVideoItem.setVisibility(View.GONE);
    }

    /**
     * Puts the same rate text on both the local and the internet call items.
     */
    public void setCallRate(String callRate, int minimumCallLength) {
        mLocalCallItem.setExtraInfo(callRate);
        mInternetCallItem.setExtraInfo(callRate);
    }

    public void setMessageRate(String messageRate) {
        // Only the compose item shows the message rate; setDefaultCallOption may later overwrite
        // it with the free label for smart contacts.
        mComposeMessageItem.setExtraInfo(messageRate);
    }

    public boolean isComposeContainerVisible() {
        return mMessageComposeContainer.getVisibility() == View.VISIBLE;
    }

    public void setEventActionListener(EventActionListener eventActionListener) {
        this.mEventActionListener = eventActionListener;
    }

    public String getCurrentMessageText() {
        return mComposeTextView.getText().toString();
    }

    public void setCurrentMessageText(final String text) {
        mComposeTextView.setText("");
        mComposeTextView.append(text);
    }

    /**
     * Resets mSip to true, then clears it when no network is available, or on 3G when the
     * networkUse setting equals "on" in any letter case. Example: on ThreeG with "ON", mSip
     * becomes false, so the internet call item and both share items end up hidden.
     */
    public void setDefaultCallOption(String number) {
        Network.Type networkType = Instance.System.getCurrentNetworkType();

        mSip = true;

        // The video and share items always show the free label here, and the compose item gets it
        // only for a smart contact.
        mComposeMessageItem.setItemBackground(getResources().getDrawable(
                R.drawable.default_menu_item_background));
        mVideoCallItem.setExtraInfo(getContext().getString(R.string.free));
        mShareVideoItem.setExtraInfo(getContext().getString(R.string.free));
        mShareImageItem.setExtraInfo(getContext().getString(R.string.free));

        if (networkType == Network.Type.NoneAvailable) {
            mSip = false;
        }

        if (networkType == Network.Type.ThreeG
                && GuiContext.instance().networkUse.get().equalsIgnoreCase("on")) {
            mSip = false;
        }

        mVideoCallItem.setVisibility(View.GONE);

        // The number is canonized before the smart-contact lookup, and the result is kept for
        // handleCallItem.
        CanonizedPhoneNumber canNumber = CanonizedPhoneNumber.create(number);
        mSmartContact = Instance.Contacts.Smart.check(canNumber);

        if (mSmartContact) {
            mComposeMessageItem.setExtraInfo(getContext().getString(R.string.free));
        }

        // Finishes by laying out the call items for a call that is not held.
        handleCallItem(false);
    }

    /**
     * Covers three cases. With the switch off and dial method LOCAL, only the local item can show,
     * and it is hidden while held. With the switch off and another method, only the internet item
     * can show, hidden while held or without SIP. With the switch on, the local item always shows
     * and the internet item follows the same held and SIP rule.
     */
    private void handleCallItem(boolean isHeld) {
        if (!AudienceGuiContext.instance().accessTypeSwitchEnabled.get().booleanValue()) {
            if (DialMethodUtils.getInstance().getCurrentDialMethod() == DialMethodUtils.DialMethod.LOCAL) {
                mInternetCallItem.setVisibility(View.GONE);
                mLocalCallItem
                        .setVisibility(isHeld ? View.GONE
                                : View.VISIBLE);
                mLocalCallItem.setItemBackground(getResources().getDrawable(
                        R.drawable.default_menu_item_background));
            } else {
                mLocalCallItem.setVisibility(View.GONE);
                mInternetCallItem
                        .setVisibility(isHeld || !mSip ? View.GONE
                                : View.VISIBLE);
            }

        } else {
            mLocalCallItem.setVisibility(View.VISIBLE);
            mInternetCallItem
                    .setVisibility(isHeld || !mSip ? View.GONE
                            : View.VISIBLE);
        }

        // SIP messaging containers
        if (mSip && mSmartContact) {
            mShareImageItem.setVisibility(View.VISIBLE);
            mShareVideoItem.setVisibility(View.VISIBLE);
        } else {
            mShareImageItem.setVisibility(View.GONE);
            mShareVideoItem.setVisibility(View.GONE);
        }

        // set gradient default backgrounds
        setDefaultSettingsBackground(mInternetCallItem, mLocalCallItem, mSip);
    }

    /**
     * Exactly one of the two items gets the gradient background. The voice item gets it when sip
     * is true and the dial method is INTERNET; in every other case the auto-call item gets it.
     */
    private void setDefaultSettingsBackground(StreamMenuItem autoCallItem,
            StreamMenuItem voiceCallItem, boolean sip) {

        if (sip && DialMethodUtils.getInstance().getCurrentDialMethod() == DialMethodUtils.DialMethod.INTERNET) {
            autoCallItem.setItemBackground(getResources().getDrawable(
                    R.drawable.default_menu_item_background));
            voiceCallItem.setItemBackground(getResources().getDrawable(
                    R.drawable.stream_background_gradient));
        } else {
            autoCallItem.setItemBackground(getResources().getDrawable(
                    R.drawable.stream_background_gradient));
            voiceCallItem.setItemBackground(getResources().getDrawable(
                    R.drawable.default_menu_item_background));
        }
    }

    /**
     * Acts only when the button is disabled, re-attaching the click listener that
     * disableSendMessageButton removed; a disabled button therefore never reaches onClick.
     */
    public void enableSendMessageButton() {
        if (!mSendMessageButton.isEnabled()) {
            mSendMessageButton.setEnabled(true);
            mSendMessageButton.setOnClickListener(this);
        }
    }

    /**
     * Disable the send message button
     */
    public void disableSendMessageButton() {
        if (mSendMessageButton.isEnabled()) {
            mSendMessageButton.setEnabled(false);
            mSendMessageButton.setOnClickListener(null);
        }
    }

    /**
     * Retry mode replaces the main buttons with the retry pair; clicking retry or cancel calls
     * hideRetryControls to switch back.
     */
    public void showRetryControls() {
        mMainActionButtonsContainer.setVisibility(View.GONE);
        mRetryActionButtonsContainer.setVisibility(View.VISIBLE);
    }

    public void hideRetryControls() {
        mRetryActionButtonsContainer.setVisibility(View.GONE);
        mMainActionButtonsContainer.setVisibility(View.VISIBLE);
    }

    public void prepareActionButton(Drawable icon, String actionText) {
        mStreamActionButton.setActionIcon(icon);
        mStreamActionButton.setActionText(actionText);
    }

    /**
     * Applies the icon and text through the shorter overload first, then the colour, and passes
     * the visibility value to setActionExtraTextVisibility unchanged.
     */
    public void prepareActionButton(Drawable icon, String actionText, int textColor, int extraTextVisibility) {
        prepareActionButton(icon, actionText);
        mStreamActionButton.setActionTextColor(textColor);
        mStreamActionButton.setActionExtraTextVisibility(extraTextVisibility);
    }

    /**
     * The same angles as the opening rotation that onClick writes inline.
     */
    static final int FROM_DEGREES = 360;
    static final int TO_DEGREES = 180;

    /**
     * Callbacks for the user actions this view forwards; they run on the click or touch path that
     * triggered them.
     */
    public interface EventActionListener {

        /**
         * Gets true when the editor opens and false when an outside touch closes it.
         */
        public void onComposeClick(boolean isClick);

        /**
         * Receives the editor text as a string, and only when it is not empty.
         */
        public void onSendMessageClick(String message);

        public void onCallActionClick();

        public void onCallClicked(DialAction type);

        public void onShareImageClicked();

        public void onShareVideoClicked();

        public void onCancelRetryClicked();

        public void onEndCallClicked();

        public void onSwitchCameraClicked();

        public void onStartVideoClicked();

        public void onStopVideoClicked();
    }

}
