/*
 * Wires the side menu's contacts, help and recharge entries to the menu listener inherited from
 * MenuFragment. It keeps the history entry's unread badge in step with the event store, refreshing
 * it when the view is built and again whenever the base reports an event state change.
 */
package com.cyderex.audience.gui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyderex.audience.android.R;
import com.cyderex.audience.widget.MenuButton;

import cz.dorvezo.audience.ui.MenuFragment;
import cz.dorvezo.libsoftphone.Instance;
import cz.dorvezo.libsoftphone.event.history.StreamFetchConstraint;

public class LeftMenuFragment extends MenuFragment {
  private View mContactsView;
  private View mHelpItem;
  private View mRechargeButton;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    mContactsView = view.findViewById(R.id.contactsViewId);
    mHelpItem = view.findViewById(R.id.helpViewId);
    mRechargeButton = view.findViewById(R.id.recharge_btn);

    // Clicks are forwarded to mMenuFragmentListener from the base class, which is dereferenced on
    // every click.
    mRechargeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mMenuFragmentListener.onRechargeClicked();
      }
    });

    mHelpItem.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mMenuFragmentListener.onHelpClicked();
      }
    });

    mContactsView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mMenuFragmentListener.onContactsClicked();
      }
    });

    // Fills the badge once at creation; later changes arrive through onEventStateChanged.
    setUnreadCount();

    return view;
  }

  @Override
  public void onEventStateChanged() {
    super.onEventStateChanged();
    setUnreadCount();
  }

  /**
   * mHistoryView comes from the base class and must be a MenuButton for this cast; the total is
   * counted with a StreamFetchConstraint built by its no-argument constructor.
   */
  private void setUnreadCount() {
    ((MenuButton) mHistoryView).setUnreadCountText(Instance.Events.getTotalUnreadCount(new StreamFetchConstraint()));
  }
}
