// Stand-in for the VoIP engine's Java API (its library cannot be had): the other party of an event.
package cz.dorvezo.libsoftphone.event;

import java.io.Serializable;
import java.util.HashMap;

public class RemoteUser implements Serializable {
    public String mTransportUri = "";
    public String mDisplayName = "";
    public final HashMap<String, String> mAttributes = new HashMap<String, String>();

    public String getTransportUri() { return mTransportUri; }

    public void setTransportUri(String uri) { mTransportUri = uri; }

    public String getDisplayName() { return mDisplayName; }

    public String getAttribute(String name) { return mAttributes.get(name); }

    public StreamParty toStreamParty() {
        StreamParty party = new StreamParty(mTransportUri);
        party.displayName = mDisplayName;
        return party;
    }
}
