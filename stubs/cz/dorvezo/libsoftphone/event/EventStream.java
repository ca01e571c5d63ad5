// Stand-in for the VoIP engine's Java API (its library cannot be had): a conversation stream (parties, last-seen stamp).
package cz.dorvezo.libsoftphone.event;

import cz.dorvezo.libsoftphone.event.history.ChangedEvents;
import cz.dorvezo.libsoftphone.event.history.ChangedStreams;
import cz.dorvezo.stubs.Engine;

import java.io.Serializable;
import java.util.ArrayList;

public class EventStream implements Serializable {
    public String streamKey;
    public final ArrayList<StreamParty> mParties = new ArrayList<StreamParty>();
    public long mLastSeen;
    public boolean mAttention;

    /** Null when there is no such stream. */
    public static EventStream load(String streamKey) {
        return streamKey == null ? null : Engine.state.streams.get(streamKey);
    }

    /** The stream of this one party, created when missing; its key is the party's address. */
    public static EventStream getSingle(StreamParty party) {
        EventStream stream = load(party.currentTransportUri);
        if (stream == null) {
            stream = new EventStream();
            stream.streamKey = party.currentTransportUri;
            stream.mParties.add(party);
            Engine.state.streams.put(stream.streamKey, stream);
        }
        return stream;
    }

    public StreamParty getStreamParty(int index) { return index < mParties.size() ? mParties.get(index) : null; }

    public int getStreamPartyCount() { return mParties.size(); }

    /** Replaces the party with the same address (or adds it) and saves. */
    public void updateStreamParty(StreamParty party) {
        for (int i = 0; i < mParties.size(); i++) {
            StreamParty p = mParties.get(i);
            if (p == party || p.currentTransportUri.equals(party.currentTransportUri)) {
                mParties.set(i, party);
                save();
                return;
            }
        }
        mParties.add(party);
        save();
    }

    public Timestamp getLastSeenTimestamp() { return new Timestamp(mLastSeen); }

    public void setLastSeenTimestamp(Timestamp timestamp) { mLastSeen = timestamp.value; }

    /** Persists the stream and tells the app it changed. */
    public void save() {
        Engine.save();
        ChangedStreams streams = new ChangedStreams(false, new String[] {streamKey});
        Engine.post(o -> o.onEventsChanged(new ChangedEvents(false, new long[0]), streams));
    }

    public boolean isAttentionNeeded() { return mAttention; }

    public void setAttentionFree() { mAttention = false; }
}
