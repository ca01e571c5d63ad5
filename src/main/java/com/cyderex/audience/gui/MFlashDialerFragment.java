/*
 * Extends the base dialer with a call menu offering internet call, local call, video call and
 * message, and decides which call type the call button starts. A SIP flag derived from network
 * state and the dial method from DialMethodUtils together decide which call items show and which
 * one is highlighted; rates and the smart flag from the base fill the items' extra text.
 * mIsDialable gates the call button: it resets when a view is built or the number changes and is
 * set when the base delivers extra info, and while it is false a press restores the last dialed
 * URI instead of calling.
 */
package com.cyderex.audience.gui;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cyderex.audience.android.R;
import com.cyderex.audience.content.MFlashContext;
import com.cyderex.audience.widget.KeypadCallButton;

import cz.dorvezo.audience.ui.DialerFragment;
import cz.dorvezo.audience.ui.StreamFragment;
import cz.dorvezo.audience.util.DialMethodUtils;
import cz.dorvezo.audience.widget.StreamMenuItem;
import cz.dorvezo.components.WeightedLayout;
import cz.dorvezo.content.AudienceGuiContext;
import cz.dorvezo.content.GuiContext;
import cz.dorvezo.gui.theme.Theme;
import cz.dorvezo.libsoftphone.CanonizedPhoneNumber;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.data.DialAction;
import cz.dorvezo.libsoftphone.data.Network;
import cz.dorvezo.libsoftphone.data.Rate;
import cz.dorvezo.libsoftphone.event.EventStream;
import cz.dorvezo.softphone.Softphone;

public class MFlashDialerFragment extends DialerFragment implements KeypadCallButton.CallMenuListener,
    StreamMenuItem.OnStreamMenuItemClickListener, Softphone.NetworkStateListener {
  /**
   * Item ids passed to onMenuItemClicked, each mapped to one DialAction or to opening a message
   * stream.
   */
  public static final int ITEM_INTERTNET_CALL = 1;
  public static final int ITEM_LOCAL_CALL = 2;
  public static final int ITEM_LOCAL_VIDEO = 3;
  public static final int ITEM_MESSAGE = 4;
  private boolean mIsDialable;
  private KeypadCallButton mButtonCall;
  private StreamMenuItem mCallItem;
  private StreamMenuItem mCallItemLocal;
  private StreamMenuItem mCallItemVideo;
  private StreamMenuItem mMessageItem;
  private boolean mSip;
  /**
   * Canonized form of the app_info_cli string; a dialed number equal to it hides the message item.
   */
  private CanonizedPhoneNumber mAppCliInfoCanonizedPhoneNumber;
  private StreamFragment.OnStreamClickListener mOnStreamClickListener;
  /**
   * Set from updateExtraInfo and cleared on every number change; when true the call button keeps
   * VoiceCall in LOCAL mode with switching enabled, and the menu shows the smart texts.
   */
  private boolean isSmart;

  /**
   * Returns false so touches still reach the children; it only hides the menu icon for touches
   * outside the menu area.
   */
  WeightedLayout.OnInterceptTouchEventListener mOnInterceptTouchEventListener = new WeightedLayout.OnInterceptTouchEventListener() {

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
      hideCallMenu(ev);
      return false;
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Removed again in onDetach.
    Softphone.addNetworkStateListener(this);
    mAppCliInfoCanonizedPhoneNumber = CanonizedPhoneNumber.create(getString(R.string.app_info_cli));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = super.onCreateView(inflater, container, savedInstanceState);
    // A new view starts with an empty field, also when the fragment comes back from the back stack.
    mIsDialable = false;
    mButtonCall = (KeypadCallButton) v.findViewById(cz.dorvezo.gui.audience.R.id.dial_button_call);
    mCallItem = (StreamMenuItem) v.findViewById(cz.dorvezo.gui.audience.R.id.call_item);
    mCallItemLocal = (StreamMenuItem) v.findViewById(R.id.call_item_local);
    mCallItemVideo = (StreamMenuItem) v.findViewById(R.id.call_item_video);
    mMessageItem = (StreamMenuItem) v.findViewById(cz.dorvezo.gui.audience.R.id.message_item);

    mMessageItem.setItemText(getString(R.string.menu_message, ""));

    mCallItem.setOnStreamMenuItemClickListener(this);
    mCallItemLocal.setOnStreamMenuItemClickListener(this);
    mCallItemVideo.setOnStreamMenuItemClickListener(this);
    mMessageItem.setOnStreamMenuItemClickListener(this);
    mCallItem.setItemText(getString(R.string.lbl_internet_call));
    mButtonCall.setCallMenuListener(this);

    mButtonCall.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mIsDialable) {
          matchContact();
          // matchContact must leave a party with a transport URI; without one nothing is dialed or
          // stored.
          if (mStreamParty == null || TextUtils.isEmpty(mStreamParty.currentTransportUri)) {
            return;
          }

          // Stored before dialing so an empty field can later be refilled by checkRedialScenario.
          MFlashContext.instance().lastDialedUri.set(mStreamParty.currentTransportUri);
          Network.Type type = Instance.System.getCurrentNetworkType();
          // With switching disabled the dial method alone decides: LOCAL gives CallThrough,
          // anything else VoiceCall.
          if (!AudienceGuiContext.instance().accessTypeSwitchEnabled.get()) {
            // handle when network switch is disabled
            throughCall(DialMethodUtils.getInstance().getCurrentDialMethod() == DialMethodUtils.DialMethod.LOCAL ? DialAction.CallThrough
                : DialAction.VoiceCall);
          } else {
            // With switching enabled, no network, or LOCAL without the smart flag, gives
            // CallThrough; e.g. LOCAL with a network and isSmart true gives VoiceCall.
            DialAction action = (type == Network.Type.NoneAvailable)
                || (DialMethodUtils.getInstance().getCurrentDialMethod() == DialMethodUtils.DialMethod.LOCAL && !isSmart) ? DialAction.CallThrough
                : DialAction.VoiceCall;
            throughCall(action);
          }
        } else {
          // While not dialable, an empty field is filled with the last dialed URI instead of
          // placing a call.
          checkRedialScenario();
        }
      }
    });

    ((WeightedLayout) v).setOnInterceptTouchEventListener(mOnInterceptTouchEventListener);

    onNetworkStateChanged();
    return v;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    DialMethodUtils.getInstance().addDialMethodChangeListener(this);
    // The host activity must implement StreamFragment.OnStreamClickListener, or this cast throws
    // ClassCastException.
    mOnStreamClickListener = (StreamFragment.OnStreamClickListener) activity;
  }

  @Override
  public void onDetach() {
    super.onDetach();
    DialMethodUtils.getInstance().removeDialMethodChangeListener(this);
    Softphone.removeNetworkStateListener(this);
  }

  @Override
  public void onNumberChanged(boolean valid, String textDial, String numberDial) {
    mIsDialable = false;
    mButtonCall.setDialable(mIsDialable);
    isSmart = false;
    // The menu shows only for non-empty text with no "*" or "#", so a code like "*100#" hides both
    // menu and icon.
    if (!TextUtils.isEmpty(textDial) && !textDial.contains("*") && !textDial.contains("#")) {
      mButtonCall.showMenu();
    } else {
      mButtonCall.hideMenu();
      mButtonCall.hideMenuIcon();
    }
    super.onNumberChanged(valid, textDial, numberDial);
  }

  @Override
  public void onRateReceived(Rate.Record rateRecord) {
    String callTimeRate = "";
    String smsTimeRate = "";
    if (isAdded()) {
      // A missing record or missing part clears that item's text rather than leaving an old value;
      // e.g. a record with only a call rate fills both call items and empties the message item.
      if (rateRecord != null) {
        if (rateRecord.call != null) {
          mCallItem.setExtraInfo(rateRecord.call.formatted);
          callTimeRate = rateRecord.call.formatted;
        }
        if (rateRecord.message != null) {
          smsTimeRate = rateRecord.message.formatted;
        }
      }
      mCallItemLocal.setExtraInfo(callTimeRate);
      mMessageItem.setExtraInfo(smsTimeRate);
      mCallItem.setExtraInfo(callTimeRate);
      adjustMenuItems();
    }
    super.onRateReceived(rateRecord);
  }

  @Override
  protected void updateExtraInfo(boolean isSmart) {
    if (isAdded()) {
      // This first value only decides the message item's visibility; dialing is then enabled for
      // any number, including the app_info_cli one.
      mIsDialable = !mAppCliInfoCanonizedPhoneNumber.getNumber().equals(mDialedCanonizedPhoneNumber.getNumber());
      mMessageItem.setVisibility(mIsDialable ? View.VISIBLE : View.GONE);
      mIsDialable = true;
      mButtonCall.setDialable(mIsDialable);
      this.isSmart = isSmart;
      adjustMenuItems();
      setDefaultSettingsBackground(DialMethodUtils.getInstance().getCurrentDialMethod());
    }
  }

  @Override
  protected boolean needToShowNetwokMeter() {
    return false;
  }

  @Override
  protected boolean needToShowRate() {
    return false;
  }

  @Override
  public void onDialMethodChanged(DialMethodUtils.DialMethod method) {
    super.onDialMethodChanged(method);
    setDefaultSettingsBackground(method);

  }

  @Override
  public void onMenuClicked() {
    matchContact();
    toggleCallMenu();
  }

  @Override
  public void onMenuItemClicked(int itemId) {
    switch (itemId) {
      case ITEM_INTERTNET_CALL:
        throughCall(DialAction.VoiceCall);
        break;
      case ITEM_LOCAL_CALL:
        throughCall(DialAction.CallThrough);
        break;
      case ITEM_LOCAL_VIDEO:
        throughCall(DialAction.VideoCall);
        break;
      case ITEM_MESSAGE:
        // The party is matched with no contact before the single stream for it is fetched and
        // updated, then opened through the host activity's listener.
        mStreamParty.match(null);
        EventStream stream = EventStream.getSingle(mStreamParty);
        stream.updateStreamParty(mStreamParty);
        mOnStreamClickListener.onStreamClicked(null, stream.streamKey, -1, true, false);
        break;
      default:
        break;
    }
  }

  protected void showSmartInfo() {
    mCallItemVideo.setVisibility(View.GONE);
    mCallItemVideo.setExtraInfo(getString(R.string.lbl_free_cap));
    mMessageItem.setExtraInfo(getString(R.string.lbl_free_cap));
    mMessageItem.setItemText(getString(R.string.menu_message, getString(R.string.app_name_init_cap)));
  }

  @Override
  public String getDialingNumber() {
    // Returns the raw field text, not the canonized number.
    return mTextDial.getText();
  }

  private void setDefaultSettingsBackground(DialMethodUtils.DialMethod method) {
    // Highlights the internet item only when the method is INTERNET and SIP is usable; otherwise
    // the local item gets the default background.
    if (method == DialMethodUtils.DialMethod.INTERNET && mSip) {
      mCallItem.setItemBackground(getResources().getDrawable(R.drawable.default_menu_item_background));
      mCallItemLocal.setItemBackground(getResources().getDrawable(cz.dorvezo.gui.R.drawable.stream_background_gradient));
    } else {
      mCallItemLocal.setItemBackground(getResources().getDrawable(R.drawable.default_menu_item_background));
      mCallItem.setItemBackground(getResources().getDrawable(cz.dorvezo.gui.R.drawable.stream_background_gradient));
    }
  }

  @Override
  public void checkRedialScenario() {
    if (!TextUtils.isEmpty(mTextDial.getText())) {
      return;
    }
    String lastDialUri = MFlashContext.instance().lastDialedUri.get();
    if (TextUtils.isEmpty(lastDialUri)) {
      return;
    }
    mTextDial.setText(lastDialUri);
    matchContact(lastDialUri);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      hideCallMenu(event);
    }
    return super.onTouch(v, event);
  }

  private void hideCallMenu(MotionEvent ev) {
    int[] location = new int[2];
    mCallMenu.getLocationOnScreen(location);
    // The hit area starts at the menu's top-left on screen and spans its width and twice its
    // height, in the same raw screen coordinates as getRawX and getRawY.
    Rect rect = new Rect(location[0], location[1], location[0] + mCallMenu.getWidth(), location[1] + mCallMenu.getHeight()
        * 2);
    if (!rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
      mButtonCall.hideMenuIcon();
    }
  }

  @Override
  public void onNetworkStateChanged() {
    handleCallItem();
    // The video item is hidden here and on both paths through adjustMenuItems.
    mCallItemVideo.setVisibility(View.GONE);
    setDefaultSettingsBackground(DialMethodUtils.getInstance().getCurrentDialMethod());
  }

  private void adjustMenuItems() {
    handleCallItem();
    if (isSmart) {
      showSmartInfo();
    } else {
      mCallItemVideo.setVisibility(View.GONE);
      mMessageItem.setItemText(getString(R.string.menu_message, ""));
      mCallItem.setLeftDrawable(Theme.loadDrawable("theme:icon_wifi.png"));
    }
  }

  private void handleCallItem() {
    // SIP counts as usable unless there is no network, or the network is 3G and the networkUse
    // setting is "on".
    mSip = true;
    Network.Type type = Instance.System.getCurrentNetworkType();

    if (type == Network.Type.NoneAvailable) {
      mSip = false;
    }

    if (type == Network.Type.ThreeG && GuiContext.instance().networkUse.get().equalsIgnoreCase("on")) {
      mSip = false;
    }

    // With switching disabled only one call item shows, chosen by dial method, and the internet
    // one also needs SIP; with it enabled the local item is shown and the internet item appears
    // when SIP is usable.
    if (!MFlashContext.instance().accessTypeSwitchEnabled.get()) {
      if (DialMethodUtils.getInstance().getCurrentDialMethod() == DialMethodUtils.DialMethod.LOCAL) {
        mCallItem.setVisibility(View.GONE);
        mCallItemLocal.setVisibility(View.VISIBLE);
      } else {
        mCallItemLocal.setVisibility(View.GONE);
        mCallItem.setVisibility(mSip ? View.VISIBLE : View.GONE);
      }
    } else {
      mCallItemLocal.setVisibility(View.VISIBLE);
      mCallItem.setVisibility(mSip ? View.VISIBLE : View.GONE);
    }

  }
}
