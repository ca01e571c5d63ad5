// Stand-in for the VoIP engine's Java API (its library cannot be had): streams changed in the history.
package cz.dorvezo.libsoftphone.event.history;

public class ChangedStreams {
    /** True for bulk changes; streamKeys is then not given. */
    public boolean many;
    public String[] streamKeys;

    public ChangedStreams(boolean many, String[] streamKeys) {
        this.many = many;
        this.streamKeys = streamKeys;
    }
}
