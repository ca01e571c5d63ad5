// Stand-in for the VoIP engine's Java API (its library cannot be had): a call; the engine keeps its state in the m* fields.
package cz.dorvezo.libsoftphone.event;

import cz.dorvezo.libsoftphone.data.Call;

public class CallEvent extends Event {
    public Call.State mState = Call.State.Unknown;
    public Call.HoldStates mHold = new Call.HoldStates();
    public Call.DesiredMedia mMedia = Call.DesiredMedia.voiceOnly();
    public String mConference;
    /** 0 in progress, 1 accepted, 2 missed, 4 rejected, 8 busy, 16 answered, 64 canceled, 128 error. */
    public int mResult;
    public long mEstablished;
    public long mEnded;
    /** The far end sends video (offers it while it rings the app). */
    public boolean mRemoteVideo;

    public static CallEvent create() { return new CallEvent(); }

    public void setAccount(String accountId) { mAccountId = accountId; }

    public int getCallResult() { return mResult; }

    public Timestamp getCallEstablishedDate() { return mEstablished == 0 ? null : new Timestamp(mEstablished); }

    /** Seconds since the call was established, up to its end. */
    public int getDuration() {
        return mEstablished == 0 ? 0 : (int) (((mEnded != 0 ? mEnded : System.currentTimeMillis()) - mEstablished) / 1000);
    }
}
