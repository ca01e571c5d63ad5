// Stand-in for the VoIP engine's Java API (its library cannot be had): a history event (call or message); the engine sets its m* fields.
package cz.dorvezo.libsoftphone.event;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Event implements Serializable {
    public final Map<String, Object> transients = new HashMap<String, Object>();
    public long mId;
    public long mTime;
    /** 1 incoming, 2 outgoing. */
    public int mDirection;
    public String mStreamKey;
    public String mAccountId;
    public final ArrayList<RemoteUser> mRemoteUsers = new ArrayList<RemoteUser>();
    public final HashMap<String, String> mAttributes = new HashMap<String, String>();

    public EventStream getStream() { return EventStream.load(mStreamKey); }

    public String getStreamKey() { return mStreamKey; }

    public long getEventId() { return mId; }

    public Timestamp getTimestamp() { return new Timestamp(mTime); }

    public int getDirection() { return mDirection; }

    public RemoteUser getRemoteUser(int index) { return index < mRemoteUsers.size() ? mRemoteUsers.get(index) : null; }

    public String getAttribute(String name) { return mAttributes.get(name); }

    public String getAccountId() { return mAccountId; }

    public void addRemoteUser(RemoteUser user) { mRemoteUsers.add(user); }
}
