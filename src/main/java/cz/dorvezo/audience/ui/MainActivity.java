/*
 * Runs the softphone's main screen. The screen is a slider with a left stream menu, a right
 * contacts panel and a central stream_frame that shows one content fragment at a time, plus an
 * outgoing video preview for a running call. Menu and list callbacks lead into replaceFragment,
 * which swaps fragments in stream_frame and builds the back stack that onBackPressed checks.
 * onCreate picks the first fragment from the first-run flag, then restores outgoing video for a
 * call whose stream key onDestroy saved in private settings. Softphone media status changes drive
 * the preview's start, stop and visibility, and camera switching uses the front/back map filled
 * once in onCreate.
 */
package cz.dorvezo.audience.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.ali.Log;
import cz.dorvezo.audience.AudienceApplication;
import cz.dorvezo.audience.util.CallUtils;
import cz.dorvezo.audience.util.DialMethodUtils;
import cz.dorvezo.audience.util.Utils;
import cz.dorvezo.audience.widget.SliderView;
import cz.dorvezo.audience.widget.StreamMenuItem;
import cz.dorvezo.content.AudienceGuiContext;
import cz.dorvezo.gui.audience.R;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.data.CameraInfo;
import cz.dorvezo.libsoftphone.data.DialAction;
import cz.dorvezo.libsoftphone.data.Network;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.event.Event;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.libsoftphone.event.MessageEvent;
import cz.dorvezo.libsoftphone.event.StreamParty;
import cz.dorvezo.libsoftphone.event.history.ChangedEvents;
import cz.dorvezo.libsoftphone.event.history.ChangedStreams;
import cz.dorvezo.libsoftphone.event.history.FetchConstraint;
import cz.dorvezo.libsoftphone.event.history.FetchResult;
import cz.dorvezo.libsoftphone.hardware.InCallSensorsListener;
import cz.dorvezo.libsoftphone.video.OutgoingVideoCallView;
import cz.dorvezo.softphone.Softphone;

import java.util.HashMap;
import java.util.Map;

/**
 * Each callback from the slider, stream lists, menu, dialer, video preview or softphone media
 * status either navigates through replaceFragment and showPageView or updates the header and video
 * views.
 */
public class MainActivity extends MenuActivity
        implements SliderView.OnSlideOpenedListener, StreamFragment.OnStreamClickListener,
        StreamDetailFragment.OnStreamDetailClickListener, MenuFragment.MenuFragmentListener,
        DialerFragment.DialerFragmentListener, OutgoingVideoCallView.OutgoingVideoListener,
        Softphone.MediaStatusListener {

    private static final Log.Tag TAG = new Log.Tag(MainActivity.class);

    public static final String EXTRA_NUMBER_TO_DIAL = "extraNumberTodial";

    /**
     * Page codes accepted by showPageView(int); any other value moves no panel but still hides the
     * keyboard.
     */
    public static final int SHOW_MENUE = 0;
    public static final int SHOW_CONTENT = 1;
    public static final int SHOW_RIGHT_MENU = 2;

    /**
     * Request code that onActivityResult matches to recognise the result of the incoming-call
     * screen.
     */
    public static final int INCOMING_CALL_REQUEST_CODE = 1001;

    /** top title */
    private TextView mTxtTitle;

    private FragmentManager mFragmentManager;

    private View mTabBarLayout;

    private View mLineDivider;

    /** Current fragment. */
    protected Fragment mCurrentFragment;

    /**
     * Reset to false once an incoming-call result has been handled in onActivityResult.
     */
    protected boolean isAlreadyReceivedCall;

    /**
     * Key of the stream whose detail fragment was last shown. It lets onStreamClicked reuse that
     * fragment and lets onItemDeleted tell whether the shown stream was deleted; it becomes null
     * after that deletion.
     */
    private String mSelectedStreamKey;

    /**
     * Right-panel contacts fragment, found by tag or created in loadContacts; it can stay null
     * when instance state was already saved, which is why onClosed checks it.
     */
    protected ContactsFragment mContactsFragment;

    private ImageView mNetwokMeterIcon;

    private ImageView mDialMethodIcon;

    /**
     * True while the app runs for the first time; onCreate then opens the dialer instead of the
     * stream list, and showLeftMenu clears it.
     */
    private boolean isFirstRun;

    //video call views
    private OutgoingVideoCallView mOutgoingVideoCallView;
    /**
     * Frame around the outgoing preview; onMediaStatusChanged shows it whenever outgoing video is
     * available, even on a device with no camera.
     */
    private View mVideoBorderFrame;
    /**
     * Hive and key under which onDestroy stores the stream key of a call that had outgoing video,
     * so the next onCreate can restore video for that call.
     */
    public static final String KEY_STREAM_KEY_RUNNING_CALL_WITH_VIDEO =
            "streamKeyRunningCallWithVideo";
    public static final String HIVE_STREAM_KEY_RUNNING_CALL_WITH_VIDEO =
            "hiveStreamKeyRunningCallWithVideo";
    public static final String EXTRA_STREAM_KEY_FOR_MESSAGE = "extraStreamKeyForMessage";
    public static final String HIVE_OPENED_COUNTRIES = "hiveOpenedCountries";
    public static final String KEY_OPENED_COUNTRIES = "keyOpenedCountries";
    protected boolean isNeedToFinish;
    private InputMethodManager mInputMethodManager;
    /**
     * Callback that hands a query's token and result cursor back to the caller.
     */
    public interface OnQueryComplete{
        public void cursorOnQueryComplete(int token, Cursor cursor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndroidUtil.setContext(this);
        setContentView(R.layout.main_screen);



        // The right slide panel is inflated from the contacts layout; loadContacts later fills its
        // contacts_frame.
        getSliderView().setRightMenu(R.layout.right_slide_contacts);

        getSliderView().setRightShadowDrawable(R.drawable.menu_shadow_right);

        mTabBarLayout = findViewById(R.id.tabBar);
        mLineDivider = findViewById(R.id.divider_diff_contact);
        mTxtTitle = (TextView) findViewById(R.id.txtTitle);
        mNetwokMeterIcon = (ImageView) findViewById(R.id.network_meter_icon);
        mDialMethodIcon = (ImageView) findViewById(R.id.dial_method_icon);
        // The video views are looked up through the slider view, not through the activity content.
        mOutgoingVideoCallView = (OutgoingVideoCallView) getSliderView().findViewById(R.id.video_outgoing);
        mVideoBorderFrame = getSliderView().findViewById(R.id.video_border_frame);
        mOutgoingVideoCallView.setOutgoingVideoListener(this);
        mInCallSensorsListener = new InCallSensorsListener(this);
        mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mFragmentManager = getSupportFragmentManager();

        // Read once here; the choice between stream list and dialer below depends on it.
        isFirstRun = AudienceGuiContext.instance().runningFirstTime.get().booleanValue();
        getSliderView().setOnSlideOpenedListener(this);

        loadContacts();

        if (!isFirstRun){
            // Reuses a fragment the manager restored under this tag, so a recreated activity does
            // not stack a second instance.
            StreamFragment fragment = (StreamFragment) getSupportFragmentManager()
                    .findFragmentByTag(StreamFragment.TAG.name);
            replaceFragment(fragment == null ? new StreamFragment() : fragment, StreamFragment.TAG.name);
        }else {
            DialerFragment fragment = (DialerFragment) getSupportFragmentManager()
                    .findFragmentByTag(DialerFragment.TAG.name);
            replaceFragment(fragment == null ? createDialerFragment() : fragment, DialerFragment.TAG.name);
        }

        // Passes the launching intent through onNewIntent so it is processed like an intent
        // delivered later.
        onNewIntent(getIntent());

        // Registered here and removed in onDestroy, so onMediaStatusChanged follows the running
        // call only while this activity lives.
        Softphone.addMediaStatusListener(this);
        // Must run before switchCameraId, which reads the camera map filled here.
        getCameraInfo();
        CallEvent e = CallUtils.getRunningCallEvent();
        if (e != null) {
            // Stream key that onDestroy stored when the previous instance ended with outgoing
            // video on a running call.
            String streamKeyRunningCallWithVideo = Instance.Settings
                    .getPrivateValue(HIVE_STREAM_KEY_RUNNING_CALL_WITH_VIDEO,
                            KEY_STREAM_KEY_RUNNING_CALL_WITH_VIDEO);
            // Video is restored only when the running call belongs to that stream and is not held
            // locally. It requests desired media (false, true) and applies the view state at once
            // instead of waiting for a media callback.
            if (e.getStreamKey().equals(streamKeyRunningCallWithVideo) &&
                    Instance.Calls.isHeld(e).local == Call.HoldState.Active) {
                Call.DesiredMedia dm = new Call.DesiredMedia(false, true);
                Instance.Calls.setDesiredMedia(e, dm);
                onMediaStatusChanged(e);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the incoming-call screen is handled; other request codes
        // or results are ignored here.
        if (resultCode == RESULT_OK && requestCode == INCOMING_CALL_REQUEST_CODE) {
            // A missing extra yields 4, which takes the callEnded branch.
            int decision = data.getIntExtra("call_decision", 4);

            // Decisions 0 and 2 open the call's stream; any other value, for example 1 or the
            // default 4, is treated as the call having ended.
            if (decision != 2 && decision != 0) {
                callEnded();
            } else {
                showPageView();
                // Opens the stream named by the stream_key extra with no dial action and no
                // specific event (-1).
                onStreamClicked(null, data.getStringExtra("stream_key"),
                        -1, false,
                        false);
            }
            isAlreadyReceivedCall = false;
        }

    }

    private InCallSensorsListener mInCallSensorsListener;

    /**
     * Enables the sensor listener only when it exists and is off, so repeated calls do not enable
     * it twice; disableInCallSensorsListener mirrors this.
     */
    public void enableInCallSensorsListener() {
        if (mInCallSensorsListener != null && !mInCallSensorsListener.isEnabled()) {
            mInCallSensorsListener.enable();
        }
    }

    public void disableInCallSensorsListener() {
        if (mInCallSensorsListener != null && mInCallSensorsListener.isEnabled()) {
            mInCallSensorsListener.disable();
        }
    }

    /**
     * Clears the app's call notification and stops in-call sensors; the activity finishes only if
     * isNeedToFinish was set beforehand.
     */
    public void callEnded() {
        ((AudienceApplication) getApplication()).clearCallNotification();
        disableInCallSensorsListener();
        if (isNeedToFinish) {
            finish();
        }
    }

    /**
     * Toggles the left menu: back to the content when it is showing, otherwise open.
     */
    public void onLeftMenuClick(View view) {
        showPageView(getSliderView().isMenuShowing() ? SHOW_CONTENT : SHOW_MENUE);

    }

    /**
     * Toggles the right contacts panel in the same way.
     */
    public void onRightMenuClick(View view) {

        showPageView(!getSliderView().isRightMenuShowing() ? SHOW_RIGHT_MENU : SHOW_CONTENT);
    }

    /**
     * Returns to the content only when the left menu is open; a showing right menu is left as it
     * is.
     */
    protected void showPageView() {
        if (getSliderView().isMenuShowing()) {
            showPageView(SHOW_CONTENT);
        }
    }

    /**
     * Moves the slider to the page for the code, then hides the soft keyboard; the boolean given
     * to showSoftInput does not change that step.
     */
    private void showPageView(int pageConst) {
        switch (pageConst) {
            case SHOW_MENUE:
                showMenu();
                break;
            case SHOW_CONTENT:
                showContent();
                break;
            case SHOW_RIGHT_MENU:
                showRightMenu();
                break;
            default:
                break;
        }
        showSoftInput(pageConst == SHOW_CONTENT);
    }

    /**
     * Hides the keyboard from the focused view's window; with nothing focused there is no window
     * token and nothing is done.
     */
    private void showSoftInput(boolean isShow) {
        if (getCurrentFocus() != null) {
            mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Refreshes whichever side panel just opened: contacts on the right, the stream list in the
     * left menu.
     */
    @Override
    public void onOpened() {
        if (getSliderView().isRightMenuShowing()) {
            mContactsFragment.refreshContacts();
        } else if (getSliderView().isMenuShowing()) {

            menuFragment.refreshStreams();
        }

    }

    /**
     * On close, hides the keyboard and, if the contacts panel exists, puts it back in favorites
     * mode with its search text cleared.
     */
    @Override
    public void onClosed() {
        showSoftInput(false);
        if (mContactsFragment != null) {
            mContactsFragment.favoritesEditMode();
            mContactsFragment.hideSoftInput();
            mContactsFragment.clearText();
        }

    }

    /**
     * Opens a stream's detail fragment, tagged with the stream key. An existing fragment is reused
     * only when the key equals mSelectedStreamKey and one is found under that tag; it then
     * receives the new action and data through updateData. Otherwise a new fragment is built from
     * the action and flags. Example: clicking stream "a" twice reuses one fragment, which
     * replaceFragment then only fades. A null or empty key always gets a new fragment.
     */
    @Override
    public void onStreamClicked(DialAction action, String streamKey, long eventId,
            boolean intraNetwork, boolean forceNewDialScreen) {
        StreamDetailFragment fragment = null;
        if (!TextUtils.isEmpty(streamKey) && streamKey.equals(mSelectedStreamKey)) {
            fragment = (StreamDetailFragment) getSupportFragmentManager()
                    .findFragmentByTag(streamKey);
        }
        if (fragment == null) {
            fragment = new StreamDetailFragment(action, intraNetwork, forceNewDialScreen);
        } else {
            fragment.setDialAction(action);
            fragment.updateData(true, streamKey, eventId, intraNetwork, forceNewDialScreen);
        }
        fragment.setStreamKey(streamKey);
        fragment.setEventIdToUse(eventId);
        // The detail fragment takes its stream name from whatever the header title shows at this
        // moment.
        fragment.setStreamName(mTxtTitle.getText().toString());
        replaceFragment(fragment, streamKey);

        mSelectedStreamKey = streamKey;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        disableInCallSensorsListener();
        Softphone.removeMediaStatusListener(this);
        // If a running call has outgoing video, this saves its stream key for the next onCreate
        // and requests desired media (true, false) before the preview is stopped.
        CallEvent e = CallUtils.getRunningCallEvent();
        if (e != null && Instance.Calls.isVideoAvailable(e).outgoing) {
            Instance.Settings.setPrivateValue(HIVE_STREAM_KEY_RUNNING_CALL_WITH_VIDEO,
                    KEY_STREAM_KEY_RUNNING_CALL_WITH_VIDEO, e.getStreamKey());
            Call.DesiredMedia dm = new Call.DesiredMedia(true, false);
            Instance.Calls.setDesiredMedia(e, dm);
        }
        onOutgoingVideoStopped();
    }

    /**
     * This and the other menu entries below show the content and put their fragment into
     * stream_frame, reusing a fragment found by tag.
     */
    @Override
    public void onKeyPadClicked() {
        showContent();
        DialerFragment fragment = (DialerFragment) getSupportFragmentManager()
                .findFragmentByTag(DialerFragment.TAG.name);
        replaceFragment(fragment == null ? createDialerFragment() : fragment, DialerFragment.TAG.name);
    }

    @Override
    public void onHistoryClicked() {
        showContent();
        StreamFragment fragment = (StreamFragment) getSupportFragmentManager()
                .findFragmentByTag(StreamFragment.TAG.name);
        replaceFragment(fragment == null ? new StreamFragment() : fragment, StreamFragment.TAG.name);
    }

    @Override
    public void onSettingsClicked() {
        showContent();
        SettingsFragment fragment = (SettingsFragment) getSupportFragmentManager()
                .findFragmentByTag(SettingsFragment.TAG);
        replaceFragment(fragment == null ? new SettingsFragment() : fragment, SettingsFragment.TAG);

    }

    @Override
    public void onInviteFriendClicked() {
        showContent();
        SelectContactsForInviteScreen selectContacts =
                (SelectContactsForInviteScreen) getSupportFragmentManager()
                        .findFragmentByTag(SelectContactsForInviteScreen.TAG);
        replaceFragment(
                selectContacts == null ? SelectContactsForInviteScreen.newInstance(true) : selectContacts,
                SelectContactsForInviteScreen.TAG);

    }

    @Override
    public void setMainTitle(String name) {
        mTxtTitle.setText(name);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public String getTrackingTag() {
        return TAG.name;

    }

    /**
     * The second argument is used as the stream key; the detail opens with forceNewDialScreen true
     * and no event id.
     */
    @Override
    public void onCallThrough(DialAction action, String forceNewDialScreen) {
        onStreamClicked(action, forceNewDialScreen, -1, false, true);
    }

    public void updateNotification() {
    }

    @Override
    public void onItemClicked(String streamKey, StreamParty contact) {
        showContent();
        onStreamClicked(null, streamKey, -1, false, false);
    }

    /**
     * Acts only when the deleted stream is the one shown: it removes that detail fragment by tag
     * and returns to the stream list. streamKey must not be null.
     */
    @Override
    public void onItemDeleted(String streamKey) {
        updateNotification();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (streamKey.equals(mSelectedStreamKey)) {
            mSelectedStreamKey = null;
            transaction.remove((StreamDetailFragment) getSupportFragmentManager()
                    .findFragmentByTag(streamKey));
            transaction.commit();
            onHistoryClicked();
        }
    }

    @Override
    public void onEventsChanged(ChangedEvents events, ChangedStreams streams) {
        super.onEventsChanged(events, streams);
        if (!streams.many && !events.many) {
            boolean showToast = false;
            for (String streamKey : streams.streamKeys) {
                EventStream stream = EventStream.load(streamKey);
                if (stream.isAttentionNeeded()) {
                    // Mark each changed message of this stream as toasted once
                    FetchConstraint constraint = new FetchConstraint();
                    constraint.eventType = MessageEvent.class;
                    constraint.streamKey = streamKey;
                    for (long eventId : events.eventIds) {
                        constraint.eventId = eventId;
                        FetchResult result = Instance.Events.fetch(constraint);
                        if (result.events.length > 0) {
                            Event event = result.events[0];
                            // Checks that the fetched event belongs to the current stream before
                            // casting it to a message.
                            if (event.getStreamKey().equals(stream.streamKey)) {
                                MessageEvent messageEvent = (MessageEvent) event;
                                if (!Utils.isToastShown(messageEvent)) {
                                    Utils.setToastShown(messageEvent, eventId + "");
                                    showToast = true;
                                }
                            }
                        }
                    }

                }
            }
            if (showToast) {
                Toast.makeText(this, getString(R.string.failed_to_send_msg), Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * Creates the contacts fragment only when none was restored under its tag and instance state
     * has not been saved, because a plain commit after saving would throw. It also hides the
     * loading progress bar.
     */
    @Override
    protected void loadContacts() {
        mContactsFragment = (ContactsFragment) getSupportFragmentManager()
                .findFragmentByTag(ContactsFragment.TAG.name);
        if (mContactsFragment == null) {
            if (!isOnSavedInstanceStateIsCalld()) {
                ((ProgressBar) findViewById(R.id.load_progress)).setVisibility(View.GONE);
                mContactsFragment = createRightFragment();
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.contacts_frame, mContactsFragment, ContactsFragment.TAG.name);
                transaction.commit();
            }
        }
    }

    /**
     * Clears the first-run flag before opening the left menu.
     */
    public void showLeftMenu() {
        isFirstRun = false;
        showMenu();
    }

    public boolean isFirstRun() {
        return isFirstRun;
    }

    @Override
    protected MenuFragment createLeftFragment() {
        return new MenuFragment();
    }

    protected ContactsFragment createRightFragment() {
        return new ContactsFragment(false);
    }

    protected DialerFragment createDialerFragment() {
        return new DialerFragment();
    }

    /**
     * Shows the content first, then opens the right menu 600 ms later through a Handler on the
     * current thread's looper.
     */
    @Override
    public void onContactsClicked() {
        showContent();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showRightMenu();
            }
        }, 600);
    }

    /**
     * With isShowFromError the icons are made visible first; in every case both icon images are
     * then refreshed from the current network state and dial method.
     */
    @Override
    public void showNetWorkMeterAndDialMethod(boolean isShowFromError) {
        if (isShowFromError) {
            mNetwokMeterIcon.setVisibility(View.VISIBLE);
            mDialMethodIcon.setVisibility(View.VISIBLE);
        }
        checkNetworkState();
        checkDialMethod();
    }

    @Override
    public void hideNetworkMeterAndDialMethod() {
        mNetwokMeterIcon.setVisibility(View.GONE);
        mDialMethodIcon.setVisibility(View.GONE);
    }

    /**
     * Red with no network; otherwise red if packet loss is above 15% or mean round trip above
     * 1500, orange if loss is above 5% or round trip above 500, and green otherwise. Example: 3%
     * loss with a 700 round trip gives orange, and 20% loss gives red whatever the round trip.
     * With no conditions available the icon keeps its previous image.
     */
    @Override
    public void checkNetworkState() {
        Network.Type type = Instance.System.getCurrentNetworkType();
        if (type == Network.Type.NoneAvailable) {
            mNetwokMeterIcon.setImageResource(R.drawable.network_state_red);
        } else {
            Network.Conditions cond = Instance.System.getCurrentNetworkConditions();
            if (cond != null) {
                if (cond.packetLossPercentage > 15 || cond.roundTrip.timeMean > 1500) {
                    mNetwokMeterIcon.setImageResource(R.drawable.network_state_red);
                } else if (cond.packetLossPercentage > 5 || cond.roundTrip.timeMean > 500) {
                    mNetwokMeterIcon.setImageResource(R.drawable.network_state_orange);
                } else {
                    mNetwokMeterIcon.setImageResource(R.drawable.network_state_green);
                }
            }
        }
    }

    /**
     * Shows the call icon for the LOCAL dial method and the internet-call-off icon for any other
     * method.
     */
    @Override
    public void checkDialMethod() {
        DialMethodUtils.DialMethod method = DialMethodUtils.getInstance().getCurrentDialMethod();
        if (method == DialMethodUtils.DialMethod.LOCAL) {
            mDialMethodIcon.setImageDrawable(StreamMenuItem.Theme.loadDrawable("theme:icon_call.png"));
        } else {
            mDialMethodIcon.setImageDrawable(
                    StreamMenuItem.Theme.loadDrawable("theme:internetcall_off.png"));
        }
    }

    @Override
    public void onShowLeftIconClicked() {
        showPageView(SHOW_MENUE);
    }

    @Override
    public void setMainTitleClickListener(View.OnClickListener listener) {
        mTxtTitle.setOnClickListener(listener);
    }

    /**
     * Records the fragment as current, then swaps it into stream_frame and pushes a back-stack
     * entry named after its class. If it is already the fragment there, only a fade transition is
     * set and no entry is added. commitAllowingStateLoss lets navigation run after instance state
     * is saved, though such a change may be lost on restore.
     */
    protected void replaceFragment(Fragment fragment, String tag) {
        mCurrentFragment = fragment;
        Fragment oldFragment = mFragmentManager.findFragmentById(R.id.stream_frame);
        FragmentTransaction ft = mFragmentManager.beginTransaction();

        if (fragment != oldFragment) {
            ft.replace(R.id.stream_frame, fragment, tag);
            ft.addToBackStack(fragment.getClass().getName());
        } else {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // With the menu closed and exactly one back-stack entry, the activity finishes instead of
        // popping that entry. Example: opening history, then settings, leaves two entries; the
        // first back returns to history and the second finishes.
        if (getSliderView().isMenuShowing() || mFragmentManager.getBackStackEntryCount() != 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    public MenuFragment getMenuFragment() {
        return menuFragment;
    }

    /**
     * Shows or hides the tab bar and its divider together.
     */
    public void setMainHeaderVisibility(int visibility) {
        mTabBarLayout.setVisibility(visibility);
        mLineDivider.setVisibility(visibility);
    }

    /**
     * Without outgoing video the preview is stopped and hidden along with its frame. With outgoing
     * video the preview starts only if the device reports a camera, and the frame is shown either
     * way; this branch does not itself make the preview view visible.
     */
    @Override
    public void onMediaStatusChanged(CallEvent e) {
        if (!Instance.Calls.isVideoAvailable(e).outgoing) {
            mOutgoingVideoCallView.stop();
            mVideoBorderFrame.setVisibility(View.GONE);
            mOutgoingVideoCallView.setVisibility(View.GONE);
        } else {
            if (Camera.getNumberOfCameras() > 0) {
                mOutgoingVideoCallView.start(e);
            }
            mVideoBorderFrame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the frame and the preview, and stops the preview only if it is still running.
     */
    @Override
    public void onOutgoingVideoStopped() {
        mVideoBorderFrame.setVisibility(View.GONE);
        mOutgoingVideoCallView.setVisibility(View.GONE);
        if (mOutgoingVideoCallView.isRunning()) {
            mOutgoingVideoCallView.stop();
        }
    }

    @Override
    public void onOutgingVideoStarted() {

    }

    /**
     * Requests desired media (true, false) for the call, the same pair onDestroy sets.
     */
    public void updateOutgoingDesiredMedia(CallEvent e) {
        Call.DesiredMedia dm = new Call.DesiredMedia(true, false);
        Instance.Calls.setDesiredMedia(e, dm);
    }

    /**
     * Requests desired media (true, true) for the call.
     */
    public void startOutgoingVideo(CallEvent e) {
        Call.DesiredMedia dm = new Call.DesiredMedia(true, true);
        Instance.Calls.setDesiredMedia(e, dm);
    }

    /**
     * Front and Back camera infos keyed by position name; stays null on devices reporting fewer
     * than two cameras.
     */
    private Map<String, CameraInfo> mAvailableCameras = null;
    /**
     * Id of the camera last chosen; it starts as the front camera's id when one is found.
     */
    private String mCameraIdToSwitch = "";

    /**
     * If the last id is the back camera's, this picks the front camera, otherwise the back one.
     * Example: starting from the front id, the first call picks the back camera and the next picks
     * the front. It needs getCameraInfo to have stored both positions, and it then refreshes the
     * preview for the running call.
     */
    public void switchCameraId() {
        if (mAvailableCameras.get(CameraInfo.Position.Back.toString()).id.equals(
                mCameraIdToSwitch)) {
            mCameraIdToSwitch = mAvailableCameras.get(CameraInfo.Position.Front.toString()).id;
        } else {
            mCameraIdToSwitch = mAvailableCameras.get(CameraInfo.Position.Back.toString()).id;
        }
        Instance.Video.switchCamera(mCameraIdToSwitch);
        onMediaStatusChanged(CallUtils.getRunningCallEvent());
    }

    /**
     * Fills the map only when the device reports more than one camera; a later camera with the
     * same position overwrites the earlier entry.
     */
    private void getCameraInfo() {
        if (Camera.getNumberOfCameras() > 1) {
            mAvailableCameras = new HashMap<String, CameraInfo>(2);
            CameraInfo[] cams = Instance.Video.enumerateCameras();
            for (int i = 0; i < cams.length; i++) {
                if (cams[i].position == CameraInfo.Position.Front) {
                    mAvailableCameras.put(CameraInfo.Position.Front.toString(), cams[i]);
                    mCameraIdToSwitch = cams[i].id;
                } else if (cams[i].position == CameraInfo.Position.Back) {
                    mAvailableCameras.put(CameraInfo.Position.Back.toString(), cams[i]);
                }
            }
        }
    }

    /**
     * Shows the preview only while it is running; hideOutgoingCallVideo hides it in every case.
     */
    public void showOutgoingCallVideo() {
        if (mOutgoingVideoCallView != null && mOutgoingVideoCallView.isRunning()) {
            mOutgoingVideoCallView.setVisibility(View.VISIBLE);
        }
    }

    public void hideOutgoingCallVideo() {
        if (mOutgoingVideoCallView != null) {
            mOutgoingVideoCallView.setVisibility(View.GONE);
        }
    }

    public void onAboutClicked() {
        showContent();
        AboutFragment fragment = (AboutFragment) getSupportFragmentManager().findFragmentByTag(AboutFragment.TAG);
        replaceFragment(fragment == null ? new AboutFragment() : fragment, AboutFragment.TAG);
    }

    @Override
    public void onHelpClicked(){

    }

    public void onAccessTypeClicked() {
        showContent();
        AccessTypeFragment fragment = (AccessTypeFragment) getSupportFragmentManager().findFragmentByTag(AccessTypeFragment.TAG);
        replaceFragment(fragment == null ? new AccessTypeFragment() : fragment, AccessTypeFragment.TAG);
    }

    @Override
    public void onRechargeClicked(){

    }

    @Override
    public void onStreamActionClicked(){

    }
}
