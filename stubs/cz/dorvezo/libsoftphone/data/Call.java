// Stand-in for the VoIP engine's Java API (its library cannot be had): call states and media.
package cz.dorvezo.libsoftphone.data;

public class Call {
    public enum State {
        Unknown, Trying, Ringing, Established, Busy, Error, Terminated, Unauthorized, IncomingTrying,
        IncomingRinging, IncomingIgnored, IncomingRejected, IncomingMissed, IncomingForwarded, IncomingAnsweredElsewhere
    }

    public enum HoldState { Active, Held }

    public static class HoldStates implements java.io.Serializable {
        public HoldState local = HoldState.Active;
        public HoldState remote = HoldState.Active;
    }

    public static class DesiredMedia implements java.io.Serializable {
        public boolean incomingVideoEnabled;
        public boolean outgoingVideoEnabled;

        public DesiredMedia(boolean incomingVideoEnabled, boolean outgoingVideoEnabled) {
            this.incomingVideoEnabled = incomingVideoEnabled;
            this.outgoingVideoEnabled = outgoingVideoEnabled;
        }

        public static DesiredMedia videoBothWays() { return new DesiredMedia(true, true); }

        public static DesiredMedia voiceOnly() { return new DesiredMedia(false, false); }
    }

    public static class Statistics {
        public int jitterBufferPacketLossPercentage;
        public long meteredNetworkJitter;
    }
}
