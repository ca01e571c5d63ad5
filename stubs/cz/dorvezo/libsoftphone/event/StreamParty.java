// Stand-in for the VoIP engine's Java API (its library cannot be had): a party of a conversation stream.
package cz.dorvezo.libsoftphone.event;

import android.text.TextUtils;

import cz.dorvezo.libsoftphone.internal.ContactMatcher;

import java.io.Serializable;

public class StreamParty implements Serializable {
    public String currentTransportUri = "";
    public String displayName = "";
    public String contactLabel = "";
    /** 0 = no contact. */
    public long contactId;

    public StreamParty() {
    }

    public StreamParty(String number) {
        currentTransportUri = number;
    }

    /** Fills the contact fields from the address book (the account does not matter here). */
    public void match(String accountId) {
        if (TextUtils.isEmpty(currentTransportUri))
            return;
        StreamParty found = ContactMatcher.match(currentTransportUri);
        contactId = found.contactId;
        displayName = found.displayName;
        contactLabel = found.contactLabel;
    }

    public RemoteUser toRemoteUser() {
        RemoteUser user = new RemoteUser();
        user.mTransportUri = currentTransportUri;
        user.mDisplayName = displayName;
        return user;
    }
}
