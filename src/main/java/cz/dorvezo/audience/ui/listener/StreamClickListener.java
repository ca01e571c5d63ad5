/*
 * Callbacks a stream list fires for item clicks and deletions, the left-icon and invite-friend
 * actions, and title changes.
 */
package cz.dorvezo.audience.ui.listener;

import cz.dorvezo.libsoftphone.event.StreamParty;

public interface StreamClickListener extends MainFragmentListener {

    void onItemClicked(String message, StreamParty party);

    void onItemDeleted(String message);

    void onShowLeftIconClicked();

    void onInviteFriendClicked();

}
